// Example: does the host's part. It starts MooMod from fabric.mod.json as a single-player game
// does, then fires what a player's clicks fire and prints what the mod made of them.
package com.ixtador.moomod.example

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.party
import com.google.gson.JsonParser
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback
import net.fabricmc.fabric.api.event.player.UseEntityCallback
import net.fabricmc.fabric.api.event.player.UseItemCallback
import net.minecraft.class_1268
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1937
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_7923

/** Registers Cobblemon's moomoo milk, then starts each entrypoint through its object's INSTANCE. */
fun startGame(): class_1792 {
    // The milk item is registered before any entrypoint runs, since the registry gives null for an
    // id that was never registered. It is returned so that main can put it in a hand.
    val milk = class_7923.field_41178.register(class_1792(class_2960.method_60655("cobblemon", "moomoo_milk")))
    // If fabric.mod.json is not on the classpath, the stream is null and the !! throws before
    // anything starts.
    val json = Thread.currentThread().contextClassLoader.getResourceAsStream("fabric.mod.json")!!.reader().use { JsonParser.parseReader(it) }
    val entrypoints = json.asJsonObject["entrypoints"].asJsonObject
    // Every main entrypoint runs before any client one, each side in the order of its JSON array.
    for ((side, method) in listOf("main" to "onInitialize", "client" to "onInitializeClient")) {
        for (entry in entrypoints[side].asJsonArray) {
            // Each value must name a class with a public static INSTANCE field, as a Kotlin object
            // has. Otherwise getField throws and the start stops there.
            val instance = Class.forName(entry.asJsonObject["value"].asString).getField("INSTANCE").get(null)
            instance.javaClass.getMethod(method).invoke(instance)
        }
    }
    return milk
}

fun main() {
    val milk = startGame()
    val world = class_1937(false)
    val player = class_3222(world, class_243(0.0, 64.0, 0.0))
    val miltank = PokemonEntity(world, class_243(2.0, 64.0, 0.0), Pokemon(Species("Miltank"), 120))
    val own = Pokemon(Species("Pikachu"), 60, currentHealth = 10, friendship = 120, ownerUUID = player.method_5667())
    val ownEntity = PokemonEntity(world, class_243(1.0, 64.0, 1.0), own)
    // The Eevee is in the party only and never placed in the world, so only the air click can
    // reach it.
    val member = Pokemon(Species("Eevee"), 150, currentHealth = 20, friendship = 210, ownerUUID = player.method_5667())
    player.party().add(member)

    // Messages and sounds are cleared after each print so each line shows only its own click. The
    // inventory is not cleared, so it keeps growing.
    fun show(click: String, result: Any) {
        println("$click -> $result; messages: ${player.messages}; sounds: ${world.sounds}; inventory: ${player.method_31548().stacks}")
        player.messages.clear()
        world.sounds.clear()
    }
    // Each click gets a fresh one-item stack, so a stack that the click before used up does not
    // carry over.
    fun hold(item: class_1792) {
        player.hands[class_1268.MAIN_HAND] = class_1799(item, 1)
    }
    val useEntity = UseEntityCallback.EVENT.invoker()

    hold(class_1802.field_8550)
    show("bucket on Miltank", useEntity.interact(player, world, class_1268.MAIN_HAND, miltank, null))
    hold(class_1802.field_8469)
    show("bottle on Miltank", useEntity.interact(player, world, class_1268.MAIN_HAND, miltank, null))
    hold(milk)
    show("milk on own Pikachu", useEntity.interact(player, world, class_1268.MAIN_HAND, ownEntity, null))
    println("Pikachu: ${own.currentHealth}/${own.maxHealth} HP, friendship ${own.friendship}")
    // The Pikachu leaves the world first. With one's own Pokémon nearby, an air click returns
    // PASS, as MooModTest shows, and the Eevee would stay unhealed.
    world.entities.remove(ownEntity)
    hold(milk)
    show("milk in the air", UseItemCallback.EVENT.invoker().interact(player, world, class_1268.MAIN_HAND).result)
    println("Eevee: ${member.currentHealth}/${member.maxHealth} HP, friendship ${member.friendship}")

    // The listeners edit this list in place: MooModTest shows the title kept and the placeholder
    // line replaced.
    val lines = mutableListOf(class_2561.method_43470("Moomoo Milk"), class_2561.method_43470("?"))
    ItemTooltipCallback.EVENT.invoker().getTooltip(class_1799(milk, 1), null, null, lines)
    println("moomoo milk tooltip: ${lines.map { it.getString() }}")
}
