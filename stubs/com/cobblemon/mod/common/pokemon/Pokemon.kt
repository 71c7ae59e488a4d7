// Stand-in for Cobblemon's Pokémon: a species, an owner, HP and friendship.
package com.cobblemon.mod.common.pokemon

import java.util.UUID

class Species(val name: String)

class Pokemon(
    val species: Species,
    val maxHealth: Int,
    var currentHealth: Int = maxHealth,
    var friendship: Int = 0,
    var ownerUUID: UUID? = null,
) {
    val uuid: UUID = UUID.randomUUID()

    fun isFainted() = currentHealth <= 0
    fun isFullHealth() = currentHealth >= maxHealth

    fun incrementFriendship(amount: Int) {
        friendship += amount
    }
}
