// Stand-in for Cobblemon's Pokémon entity: a Pokémon out in the world.
package com.cobblemon.mod.common.entity.pokemon

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_1297
import net.minecraft.class_1937
import net.minecraft.class_243

class PokemonEntity(world: class_1937, pos: class_243, val pokemon: Pokemon) : class_1297(world, pos)
