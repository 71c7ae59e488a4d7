// Stand-in for Cobblemon's player extensions: each player's party, kept in memory.
package com.cobblemon.mod.common.util

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_3222
import java.util.UUID

class PartyStore {
    private val members = mutableListOf<Pokemon>()

    fun add(pokemon: Pokemon) {
        members.add(pokemon)
    }

    fun toList(): List<Pokemon> = members.toList()
}

private val parties = HashMap<UUID, PartyStore>()

fun class_3222.party(): PartyStore = parties.getOrPut(method_5667()) { PartyStore() }
