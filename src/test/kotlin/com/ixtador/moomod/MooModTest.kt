/*
 * Starts the game once, through startGame in a @BeforeAll that swaps System.err for a buffer, so
 * the listeners the entrypoints register and the registered milk item serve every test. Each test
 * builds a Scene, a fresh world with one server-side player, spawns Pokémon entities through it
 * and fires the use-entity or use-item invoker with a newly held one-item stack. The assertions
 * then read back the returned action result, the held stack's count, the inventory, the sounds
 * recorded in the world and the player's messages. The tooltip test calls the tooltip invoker
 * directly on a prepared list of lines.
 */
package com.ixtador.moomod

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.party
import com.ixtador.moomod.example.startGame
import com.ixtador.moomod.handler.MilkingHandler
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback
import net.fabricmc.fabric.api.event.player.UseEntityCallback
import net.fabricmc.fabric.api.event.player.UseItemCallback
import net.minecraft.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/**
 * field_5811 is PASS and field_5812 is SUCCESS; FAIL (field_5814) is written out where it is
 * expected.
 */
private val PASS = class_1269.field_5811
private val SUCCESS = class_1269.field_5812
private val BUCKET = class_1802.field_8550
private val BOTTLE = class_1802.field_8469

/** Drives the mod, started as the host starts it, through the events that a player's clicks fire. */
class MooModTest {

    /** A world with one player in it; each test takes a new one, since cooldowns last the whole run. */
    private class Scene(clientSide: Boolean = false) {
        val world = class_1937(clientSide)
        val player = class_3222(world, class_243(0.0, 64.0, 0.0))
        /**
         * getValue throws while the main hand is empty, so this is read only after useOn or
         * useInAir has put a stack there.
         */
        val stack get() = player.method_5998(class_1268.MAIN_HAND)
        val inventory get() = player.method_31548().stacks.map { it.method_7909() }

        /**
         * Arguments go to Pokemon in order: maxHealth, currentHealth, friendship, owner. With own
         * = false the owner is null. The default x = 2.0 puts the Pokémon two blocks from the
         * player.
         */
        fun pokemon(species: String, maxHp: Int = 100, hp: Int = maxHp, friendship: Int = 0, own: Boolean = true, x: Double = 2.0) =
            PokemonEntity(world, class_243(x, 64.0, 0.0), Pokemon(Species(species), maxHp, hp, friendship, player.method_5667().takeIf { own }))

        fun useOn(entity: PokemonEntity, item: class_1792) =
            hold(item).let { UseEntityCallback.EVENT.invoker().interact(player, world, class_1268.MAIN_HAND, entity, null) }

        fun useInAir(item: class_1792) = hold(item).let { UseItemCallback.EVENT.invoker().interact(player, world, class_1268.MAIN_HAND).result }

        /**
         * Putting a new stack replaces the last one, so every click starts from a count of 1
         * whatever the click before used up.
         */
        private fun hold(item: class_1792) = player.hands.put(class_1268.MAIN_HAND, class_1799(item, 1))
    }

    @Test
    fun `the host's start logs the mod's line`() {
        assertTrue("[MooMod] Initialized" in startLog, startLog)
    }

    @Test
    fun `a bucket milks a Miltank`() {
        val scene = Scene()
        // The upper-case "MILTANK" here and the lower-case "gogoat" below make these tests need a
        // species match that ignores case.
        val miltank = scene.pokemon("MILTANK", own = false)
        assertEquals(SUCCESS, scene.useOn(miltank, BUCKET))
        // The bucket is used up (1 → 0) and the milk bucket goes to the inventory instead.
        assertEquals(0, scene.stack.count)
        assertEquals(listOf(class_1802.field_8103), scene.inventory)
        assertEquals(listOf(class_3417.field_14691 to miltank.pos), scene.world.sounds)
        assertTrue("avec un seau !" in scene.player.messages.single())
    }

    @Test
    fun `a glass bottle milks a Gogoat into moomoo milk`() {
        val scene = Scene()
        assertEquals(SUCCESS, scene.useOn(scene.pokemon("gogoat"), BOTTLE))
        assertEquals(listOf(milk), scene.inventory)
        assertTrue("avec une fiole !" in scene.player.messages.single())
    }

    @Test
    fun `bucket and bottle share one cooldown`() {
        val scene = Scene()
        val miltank = scene.pokemon("Miltank")
        scene.useOn(miltank, BUCKET)
        // The bottle click still returns SUCCESS, but it uses nothing: the count stays 1 and the
        // inventory holds only the first milk bucket.
        assertEquals(SUCCESS, scene.useOn(miltank, BOTTLE))
        assertEquals(1, scene.stack.count)
        assertEquals(listOf(class_1802.field_8103), scene.inventory)
        // Either reading is accepted, because a second boundary may pass between the two clicks of
        // a 20-minute cooldown.
        assertTrue(Regex("Reviens dans §e(19m 59s|20m 0s)§f\\.$").containsMatchIn(scene.player.messages.last()))
        assertEquals(class_3417.field_14833 to miltank.pos, scene.world.sounds.last())
    }

    @Test
    fun `moomoo milk heals one's own injured Pokémon of any species`() {
        val scene = Scene()
        // 10 of 60 HP, so the heal is 50. Friendship 120 lies in the 100–199 tier and rises by 3.
        val pikachu = scene.pokemon("Pikachu", maxHp = 60, hp = 10, friendship = 120)
        assertEquals(SUCCESS, scene.useOn(pikachu, milk))
        assertEquals(60, pikachu.pokemon.currentHealth)
        assertEquals(0, scene.stack.count)
        assertEquals(listOf(BOTTLE), scene.inventory)
        assertEquals(listOf(class_3417.field_20613 to pikachu.pos), scene.world.sounds)
        assertTrue("récupère §e50 PV§f et gagne §d+3 bonheur§f (120 → 123) !" in scene.player.messages.single())
    }

    @Test
    fun `moomoo milk refuses full health, and passes a fainted or someone else's Pokémon`() {
        val scene = Scene()
        // A full-health Pokémon gets FAIL and a message. A fainted one, or one with no owner, gets
        // PASS and no message.
        assertEquals(class_1269.field_5814, scene.useOn(scene.pokemon("Eevee"), milk))
        assertTrue("a déjà tous ses PV !" in scene.player.messages.single())
        assertEquals(PASS, scene.useOn(scene.pokemon("Eevee", hp = 0), milk))
        assertEquals(PASS, scene.useOn(scene.pokemon("Eevee", hp = 50, own = false), milk))
        assertEquals(1, scene.stack.count)
        assertEquals(emptyList<class_1792>(), scene.inventory)
    }

    @Test
    fun `friendship rises by tier, and the heal is capped by the HP missing`() {
        val scene = Scene()
        // Each pair is friendship before and after. 99 → 104 is +5, 100 → 103 and 199 → 202 are
        // +3, and 200 → 202 is +2. HP goes from 150 to 250 of 300, so one use heals at most 100.
        for ((before, after) in listOf(99 to 104, 100 to 103, 199 to 202, 200 to 202)) {
            val eevee = scene.pokemon("Eevee", maxHp = 300, hp = 150, friendship = before)
            scene.useOn(eevee, milk)
            assertEquals(after to 250, eevee.pokemon.friendship to eevee.pokemon.currentHealth)
        }
        // 120 of 150 HP, so only the 30 missing HP are restored.
        val nearlyFull = scene.pokemon("Eevee", maxHp = 150, hp = 120)
        scene.useOn(nearlyFull, milk)
        assertEquals(150, nearlyFull.pokemon.currentHealth)
        assertTrue("récupère §e30 PV" in scene.player.messages.last())
    }

    @Test
    fun `in creative the milk is kept and no bottle given`() {
        val scene = Scene()
        scene.player.creative = true
        assertEquals(SUCCESS, scene.useOn(scene.pokemon("Eevee", hp = 1), milk))
        assertEquals(1, scene.stack.count)
        assertEquals(emptyList<class_1792>(), scene.inventory)
    }

    @Test
    fun `moomoo milk in the air heals the first party member that needs it`() {
        val scene = Scene()
        // Three Eevees at 100, 0 and 40 of 100 HP, all with friendship 250. The full one and the
        // fainted one are skipped, and the third is healed and gains the +2 of the top tier.
        val party = listOf(100, 0, 40).map { Pokemon(Species("Eevee"), 100, it, 250) }
        party.forEach(scene.player.party()::add)
        assertEquals(SUCCESS, scene.useInAir(milk))
        assertEquals(listOf(100, 0, 100), party.map { it.currentHealth })
        assertEquals(252, party[2].friendship)
        assertEquals(listOf(class_3417.field_20613 to scene.player.pos), scene.world.sounds)
        // Nobody needs healing now: still SUCCESS, and nothing is used.
        assertEquals(SUCCESS, scene.useInAir(milk))
        assertEquals(1, scene.stack.count)
    }

    @Test
    fun `moomoo milk in the air leaves one's own Pokémon nearby to the use-entity click`() {
        val scene = Scene()
        // The party member needs healing, but the owned Eevee one block away makes the air click
        // pass and leaves the party untouched.
        val injured = Pokemon(Species("Eevee"), 100, 40)
        scene.player.party().add(injured)
        scene.pokemon("Eevee", hp = 40, x = 1.0)
        scene.pokemon("Eevee", hp = 40, x = 2.0, own = false)
        assertEquals(PASS, scene.useInAir(milk))
        assertEquals(40, injured.currentHealth)
        // Someone standing nearer does not hide one's own Pokémon.
        class_3222(scene.world, class_243(0.5, 64.0, 0.0))
        assertEquals(PASS, scene.useInAir(milk))
        assertEquals(40, injured.currentHealth)
    }

    @Test
    fun `other items, other species and the client side pass and change nothing`() {
        val server = Scene()
        val client = Scene(clientSide = true)
        // In turn: an item other than bucket, bottle or milk; a species that is not milked; and a
        // bucket used in the air.
        assertEquals(PASS, server.useOn(server.pokemon("Miltank"), class_1802.field_8103))
        assertEquals(PASS, server.useOn(server.pokemon("Pikachu"), BUCKET))
        assertEquals(PASS, server.useInAir(BUCKET))
        assertEquals(PASS, client.useOn(client.pokemon("Miltank"), BUCKET))
        assertEquals(PASS, client.useInAir(milk))
        for (scene in listOf(server, client)) {
            assertEquals(1, scene.stack.count)
            assertTrue(scene.inventory.isEmpty() && scene.player.messages.isEmpty())
        }
    }

    @Test
    fun `the moomoo milk tooltip keeps its title and describes the milk, others are unchanged`() {
        val tooltip = { item: class_1792 ->
            listOf("Title", "old").map { class_2561.method_43470(it) }.toMutableList()
                .also { ItemTooltipCallback.EVENT.invoker().getTooltip(class_1799(item, 1), null, null, it) }
        }
        val lines = tooltip(milk)
        assertEquals(listOf("Title", "Restaure 100 PV à un Pokémon.", "Augmente le bonheur (+5 / +3 / +2 selon l'affinité)."), lines.map { it.getString() })
        // The formatting is checked on the first new line itself and on the first text appended to
        // each of the two new lines.
        assertEquals(listOf(class_124.field_1080, class_124.field_1060, class_124.field_1076), listOf(lines[1], lines[1].siblings[0], lines[2].siblings[0]).map { it.formatting })
        assertEquals(listOf("Title", "old"), tooltip(BUCKET).map { it.getString() })
    }

    @Test
    fun `isOnMilkingCooldown tells whether a Pokémon was milked`() {
        val scene = Scene()
        val gogoat = scene.pokemon("Gogoat")
        assertFalse(MilkingHandler.isOnMilkingCooldown(gogoat.pokemon))
        scene.useOn(gogoat, BUCKET)
        assertTrue(MilkingHandler.isOnMilkingCooldown(gogoat.pokemon))
    }

    companion object {
        private lateinit var milk: class_1792
        private lateinit var startLog: String

        /** Starts the game once for the whole run, keeping what it logs. */
        @BeforeAll
        @JvmStatic
        fun startTheGame() {
            // The mod's start line is written to System.err, so the stream is captured while the
            // game starts, and finally puts the old stream back even when startGame throws.
            val err = System.err
            val log = ByteArrayOutputStream()
            System.setErr(PrintStream(log, true))
            milk = try { startGame() } finally { System.setErr(err) }
            startLog = log.toString()
        }
    }
}
