/*
 * Server-side interaction logic for milking and moomoo milk, wired by register() into the Fabric
 * entity-use and item-use callbacks. onUseEntity handles clicks on a Pokémon entity. For Miltank
 * or Gogoat, a field_8550 or field_8469 item is swapped for milk and the Pokémon's uuid gets an
 * end time in milkingCooldowns. Holding moomoo milk on one's own injured Pokémon calls
 * applyMoomooMilk instead. onUseItem handles moomoo milk used with no owned Pokémon close by: it
 * heals the first injured party member through the same applyMoomooMilk. Access to Cobblemon
 * entities and the party goes through class names and reflection, and failures become null or are
 * ignored.
 */
package com.ixtador.moomod.handler

import com.cobblemon.mod.common.pokemon.Pokemon
import net.fabricmc.fabric.api.event.player.UseEntityCallback
import net.fabricmc.fabric.api.event.player.UseItemCallback
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1271
import net.minecraft.class_1297
import net.minecraft.class_1657
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1937
import net.minecraft.class_238
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_3966
import net.minecraft.class_7923
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * MilkingHandler — gère tout le flow via les events Fabric.
 *
 * ─── Cooldown ────────────────────────────────────────────────────────────────
 *  • Seau vide + Miltank/Gogoat → seau de lait.
 *  • Fiole vide + Miltank/Gogoat → moomoo milk.
 *    Cooldown de 20 min réelles (un jour de jeu Minecraft) par Pokémon.
 *
 * ─── Guérison via moomoo milk ────────────────────────────────────────────────
 *  • Clic sur son propre Pokémon → immédiat si blessé
 *  • Clic dans le vide → soigne le premier Pokémon de l'équipe blessé et non K.O.
 *
 * ─── Bonheur ─────────────────────────────────────────────────────────────────
 *  • < 100 bonheur  → +5
 *  • 100–199 bonheur → +3
 *  • ≥ 200 bonheur  → +2
 */
object MilkingHandler {

    /**
     * This is 1,200,000 ms, and the stored end time is now plus this value. A Pokémon milked at
     * time T can be milked again from T + 1,200,000.
     */
    private const val COOLDOWN_MS = 20L * 60L * 1_000L // 20 min réelles = 24h Minecraft
    private const val POKEMON_ENTITY_CLASS = "com.cobblemon.mod.common.entity.pokemon.PokemonEntity"
    /**
     * Maps a Pokémon's uuid to the epoch millisecond its cooldown ends. Each milking overwrites
     * the entry, and an expired entry stays in the map but reads as off cooldown.
     */
    private val milkingCooldowns: ConcurrentHashMap<UUID, Long> = ConcurrentHashMap()

    /**
     * Thresholds are checked in order, so 99 gives 5, both 100 and 199 give 3, and 200 or more
     * gives 2.
     */
    private fun friendshipGain(current: Int): Int = when {
        current < 100 -> 5
        current < 200 -> 3
        else          -> 2
    }

    private val MILKABLE_SPECIES = setOf("miltank", "gogoat")

    /**
     * Resolved by registry lookup on first access, not when the object is created.
     */
    private val moomooMilkItem: class_1792 by lazy {
        class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", "moomoo_milk")) as class_1792
    }

    /**
     * Accepts only the exact class or a direct subclass. A class two levels below the Cobblemon
     * entity would not match.
     */
    private fun isPokemonEntity(entity: class_1297): Boolean {
        return entity.javaClass.name == POKEMON_ENTITY_CLASS ||
                entity.javaClass.superclass?.name == POKEMON_ENTITY_CLASS
    }

    /**
     * Calls getPokemon by reflection. Any thrown exception, or a result that is not a Pokemon,
     * yields null.
     */
    private fun class_1297.getPokemonSafe(): Pokemon? = runCatching {
        this.javaClass.getMethod("getPokemon").invoke(this) as? Pokemon
    }.getOrNull()

    /**
     * Null when no Pokemon can be read or its ownerUUID is null. Callers compare it with a
     * player's UUID, so null never matches.
     */
    private fun class_1297.getOwnerUUIDSafe(): UUID? = runCatching {
        getPokemonSafe()?.ownerUUID
    }.getOrNull()

    private fun isOnCooldown(pokemon: Pokemon): Boolean {
        val until = milkingCooldowns[pokemon.uuid] ?: return false
        // The comparison is strict, so at exactly the stored end time the Pokémon is off cooldown.
        return System.currentTimeMillis() < until
    }

    private fun remainingMs(pokemon: Pokemon): Long {
        val until = milkingCooldowns[pokemon.uuid] ?: return 0L
        // Clamped, so an expired entry reports 0 instead of a negative value.
        return maxOf(0L, until - System.currentTimeMillis())
    }

    private fun setCooldown(pokemon: Pokemon) {
        milkingCooldowns[pokemon.uuid] = System.currentTimeMillis() + COOLDOWN_MS
    }

    /**
     * Reads the name through getDisplayName and then getString. Any failure falls back to the
     * species name.
     */
    private fun Pokemon.getNameSafe(): String = runCatching {
        val nameComp = this.javaClass.getMethod("getDisplayName").invoke(this)
        nameComp.javaClass.getMethod("getString").invoke(nameComp) as String
    }.getOrNull() ?: this.species.name

    private fun giveItem(player: class_3222, stack: class_1799) {
        player.method_31548().method_7398(stack)
    }

    /**
     * Heals the first party member that is neither fainted nor at full health. When none
     * qualifies, it returns without touching the stack, and any reflection or cast failure is
     * swallowed the same way. entity is passed as null, so the sound is played at the player.
     */
    private fun trySendPartySelect(player: class_3222, stack: class_1799) {
        try {
            // party() est une extension Kotlin sur ServerPlayerEntity dans PlayerExtensionsKt
            val extClass = Class.forName("com.cobblemon.mod.common.util.PlayerExtensionsKt")
            // The Kotlin top-level extension compiles to a static method that takes the player,
            // hence invoke with a null receiver.
            val partyMethod = extClass.getMethod("party", class_3222::class.java)
            val partyStore = partyMethod.invoke(null, player)

            val toList = partyStore.javaClass.getMethod("toList")
            @Suppress("UNCHECKED_CAST")
            val party = toList.invoke(partyStore) as List<Pokemon>

            val injured = party.firstOrNull { !it.isFainted() && !it.isFullHealth() } ?: return
            applyMoomooMilk(player, stack, injured, null)
        } catch (_: Exception) { }
    }

    /**
     * Must run once at start-up, which MooMod.onInitialize does. Each extra call would register
     * both handlers again and process every click once more.
     */
    fun register() {
        UseEntityCallback.EVENT.register(this::onUseEntity)
        UseItemCallback.EVENT.register(this::onUseItem)
    }

    /**
     * Exposes the cooldown check as a static method for Java callers. It reads the same map the
     * milking branches write.
     */
    @JvmStatic
    fun isOnMilkingCooldown(pokemon: Pokemon): Boolean = isOnCooldown(pokemon)

    private fun onUseEntity(
        player: class_1657,
        world: class_1937,
        hand: class_1268,
        entity: class_1297,
        hitResult: class_3966?,
    ): class_1269 {
        // The guards run from cheapest to costliest: the world flag and class-name test come
        // first, then the player cast and the reflective Pokémon lookup. Each miss returns
        // field_5811, so the click is not handled here.
        if (world.field_9236) return class_1269.field_5811
        if (!isPokemonEntity(entity)) return class_1269.field_5811

        val stack = player.method_5998(hand)
        val serverPlayer = player as? class_3222 ?: return class_1269.field_5811
        val pokemon = entity.getPokemonSafe() ?: return class_1269.field_5811

        // Only milking needs Miltank or Gogoat; moomoo milk goes on to heal any species. The name
        // is lowercased so casing never blocks a match.
        if (pokemon.species.name.lowercase() !in MILKABLE_SPECIES && !stack.method_31574(moomooMilkItem)) return class_1269.field_5811

        // A Pokémon still on cooldown gets a message and field_5812, with the held item kept.
        // Otherwise one item is taken from the stack before the milk is given.
        if (stack.method_7909() == class_1802.field_8550) {
            if (isOnCooldown(pokemon)) {
                sendCooldownMessage(serverPlayer, world, entity, pokemon.species.name, remainingMs(pokemon))
                return class_1269.field_5812
            }
            stack.method_7934(1)
            giveItem(serverPlayer, class_1799(class_1802.field_8103, 1))
            // The map is keyed by Pokémon uuid, so milking with this item also blocks the
            // field_8469 branch below for the whole cooldown, and vice versa.
            setCooldown(pokemon)
            world.method_43128(null, entity.method_23317(), entity.method_23318(), entity.method_23321(), class_3417.field_14691, class_3419.field_15254, 1.0f, 1.0f)
            serverPlayer.method_43496(class_2561.method_43470("§a[MooMod] §fVous avez trait·e §b${pokemon.species.name}§f avec un seau ! Prochain trait dans §e24h§f de jeu Minecraft."))
            return class_1269.field_5812
        }

        // field_8469 is also the item applyMoomooMilk hands back. A player can therefore cycle it
        // to milk, heal, and get it back.
        if (stack.method_7909() == class_1802.field_8469) {
            if (isOnCooldown(pokemon)) {
                sendCooldownMessage(serverPlayer, world, entity, pokemon.species.name, remainingMs(pokemon))
                return class_1269.field_5812
            }
            stack.method_7934(1)
            giveItem(serverPlayer, class_1799(moomooMilkItem, 1))
            setCooldown(pokemon)
            world.method_43128(null, entity.method_23317(), entity.method_23318(), entity.method_23321(), class_3417.field_14691, class_3419.field_15254, 1.0f, 1.0f)
            serverPlayer.method_43496(class_2561.method_43470("§a[MooMod] §fVous avez trait·e §b${pokemon.species.name}§f avec une fiole ! Prochain trait dans §e24h§f de jeu Minecraft."))
            return class_1269.field_5812
        }

        // Reached only with a stack that is neither milking item. From here any species can be
        // healed, as long as the clicker owns it and it has not fainted.
        if (!stack.method_31574(moomooMilkItem)) return class_1269.field_5811
        if (entity.getOwnerUUIDSafe() != player.method_5667()) return class_1269.field_5811
        if (pokemon.isFainted()) return class_1269.field_5811

        // A full-health Pokémon gets a message and field_5814, and the milk stays in the stack.
        if (pokemon.isFullHealth()) {
            serverPlayer.method_43496(class_2561.method_43470("§e[MooMod] §f${pokemon.getNameSafe()} a déjà tous ses PV !"))
            return class_1269.field_5814
        }

        applyMoomooMilk(serverPlayer, stack, pokemon, entity)
        return class_1269.field_5812
    }


    /**
     * Both early exits and the nearby-Pokémon case return method_22430 with the stack unchanged.
     */
    private fun onUseItem(player: class_1657, world: class_1937, hand: class_1268): class_1271<class_1799> {
        val stack = player.method_5998(hand)

        if (world.field_9236) {
            return class_1271.method_22430(stack)
        }

        if (!stack.method_31574(moomooMilkItem)) return class_1271.method_22430(stack)
        val serverPlayer = player as? class_3222 ?: return class_1271.method_22430(stack)

        // This searches a 5-block box around the player. Any of the player's own Pokémon there
        // counts as looked at, whatever stands nearer, not necessarily the one aimed at.
        val lookRange = 5.0
        val nearbyEntities = world.method_8335(serverPlayer, class_238.method_30048(serverPlayer.method_19538(), lookRange, lookRange, lookRange))
        val lookedAt = nearbyEntities.firstOrNull { isPokemonEntity(it) && it.getOwnerUUIDSafe() == serverPlayer.method_5667() }

        // Clicking the air while standing near one's own sent-out Pokémon therefore heals nobody.
        if (lookedAt != null) {
            return class_1271.method_22430(stack)
        }

        trySendPartySelect(serverPlayer, stack)
        // method_22427 is returned even when trySendPartySelect found no one to heal.
        return class_1271.method_22427(stack)
    }

    private fun applyMoomooMilk(
        player: class_3222,
        stack: class_1799,
        pokemon: Pokemon,
        entity: class_1297?,
    ) {
        // Computed before health is written. With max 150 and current 90, healAmount is 60 and the
        // new health is min(190, 150) = 150.
        val healAmount = minOf(100, pokemon.maxHealth - pokemon.currentHealth)
        pokemon.currentHealth = minOf(pokemon.currentHealth + 100, pokemon.maxHealth)
        val friendshipBefore = pokemon.friendship
        val gain = friendshipGain(friendshipBefore)
        // The gain is picked from friendship before the increase, so 150 gives +3. The message
        // reads friendship after the call, so it shows what incrementFriendship actually stored.
        pokemon.incrementFriendship(gain)

        // When method_7337() is true, the stack is left as it is and no field_8469 item is given.
        if (!player.method_7337()) {
            stack.method_7934(1)
            giveItem(player, class_1799(class_1802.field_8469, 1))
        }

        val x = entity?.method_23317() ?: player.method_23317()
        val y = entity?.method_23318() ?: player.method_23318()
        val z = entity?.method_23321() ?: player.method_23321()

        player.method_51469().method_43128(null, x, y, z, class_3417.field_20613, class_3419.field_15248, 0.5f, 1.0f)
        player.method_43496(class_2561.method_43470("§a[MooMod] §b${pokemon.getNameSafe()}§f récupère §e${healAmount} PV§f et gagne §d+${gain} bonheur§f (${friendshipBefore} → ${pokemon.friendship}) !"))
    }

    private fun sendCooldownMessage(
        player: class_3222,
        world: class_1937,
        entity: class_1297,
        name: String,
        remainingMs: Long,
    ) {
        // Integer division truncates: 754,321 ms gives 754 s, shown as 12m 34s. Anything under one
        // second shows as 0m 0s.
        val totalSec = remainingMs / 1_000L
        val minutes  = totalSec / 60L
        val seconds  = totalSec % 60L
        player.method_43496(class_2561.method_43470("§c[MooMod] §f$name a déjà été trait·e ! Reviens dans §e${minutes}m ${seconds}s§f."))
        world.method_43128(null, entity.method_23317(), entity.method_23318(), entity.method_23321(), class_3417.field_14833, class_3419.field_15254, 0.4f, 1.8f)
    }
}
