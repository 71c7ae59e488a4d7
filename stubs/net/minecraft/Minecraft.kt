// Stand-in for Minecraft 1.21 (the host's own class_NNNN names): a plain world of entities,
// players, items and texts, with only the members that MooMod calls and a scene needs.
package net.minecraft

import java.util.UUID

/** A point. */
data class class_243(val x: Double, val y: Double, val z: Double)

/** A box between two corners. */
class class_238(private val min: class_243, private val max: class_243) {
    fun contains(p: class_243) = p.x in min.x..max.x && p.y in min.y..max.y && p.z in min.z..max.z

    companion object {
        /** A box of the given size centred on a point. */
        @JvmStatic
        fun method_30048(center: class_243, dx: Double, dy: Double, dz: Double) = class_238(
            class_243(center.x - dx / 2, center.y - dy / 2, center.z - dz / 2),
            class_243(center.x + dx / 2, center.y + dy / 2, center.z + dz / 2),
        )
    }
}

/** Sound events. */
enum class class_3417 { field_14691, field_14833, field_20613 }

/** Sound categories. */
enum class class_3419 { field_15248, field_15254 }

/** A world; field_9236 is true on the client side. It keeps the sounds played in it. */
class class_1937(@JvmField val field_9236: Boolean) {
    val entities = mutableListOf<class_1297>()
    val sounds = mutableListOf<Pair<class_3417, class_243>>()

    /** The entities inside the box, but for the one left out. */
    fun method_8335(except: class_1297?, box: class_238): List<class_1297> =
        entities.filter { it !== except && box.contains(it.method_19538()) }

    fun method_43128(player: class_1657?, x: Double, y: Double, z: Double, sound: class_3417, category: class_3419, volume: Float, pitch: Float) {
        sounds.add(sound to class_243(x, y, z))
    }
}

/** An entity, standing in a world. */
open class class_1297(val world: class_1937, val pos: class_243, private val uuid: UUID = UUID.randomUUID()) {
    init {
        world.entities.add(this)
    }

    fun method_23317() = pos.x
    fun method_23318() = pos.y
    fun method_23321() = pos.z
    fun method_19538() = pos
    fun method_5667() = uuid
}

/** A hand. */
enum class class_1268 { MAIN_HAND, OFF_HAND }

/** An action's result: field_5811 PASS, field_5812 SUCCESS, field_5814 FAIL. */
enum class class_1269 { field_5811, field_5812, field_5814 }

/** An action's result with a value. */
class class_1271<T>(val result: class_1269, val value: T) {
    companion object {
        @JvmStatic
        fun <T> method_22430(value: T) = class_1271(class_1269.field_5811, value)

        @JvmStatic
        fun <T> method_22427(value: T) = class_1271(class_1269.field_5812, value)
    }
}

/** An entity that a click hit. */
class class_3966(val entity: class_1297)

/** An identifier, "namespace:path". */
data class class_2960(val namespace: String, val path: String) {
    override fun toString() = "$namespace:$path"

    companion object {
        @JvmStatic
        fun method_60655(namespace: String, path: String) = class_2960(namespace, path)
    }
}

/** An item, written as its registry id. */
class class_1792(val id: class_2960) {
    override fun toString() = id.toString()
}

/** A stack of one item. */
class class_1799(private val item: class_1792, var count: Int) {
    fun method_7909() = item
    fun method_7934(amount: Int) {
        count -= amount
    }
    fun method_31574(other: class_1792) = item == other
    override fun toString() = "$count $item"
}

/** The vanilla items that MooMod hands out or takes. */
object class_1802 {
    @JvmField val field_8550 = class_1792(class_2960("minecraft", "bucket"))
    @JvmField val field_8103 = class_1792(class_2960("minecraft", "milk_bucket"))
    @JvmField val field_8469 = class_1792(class_2960("minecraft", "glass_bottle"))
}

/** A registry: what is not registered is not found. */
class ItemRegistry {
    private val items = HashMap<class_2960, class_1792>()

    fun register(item: class_1792) = item.also { items[it.id] = it }

    fun method_10223(id: class_2960): class_1792? = items[id]
}

/** The registries; field_41178 holds the items. */
object class_7923 {
    @JvmField val field_41178 = ItemRegistry()
}

/** A player's inventory: what it is offered, it keeps. */
class class_1661 {
    val stacks = mutableListOf<class_1799>()

    fun method_7398(stack: class_1799) {
        stacks.add(stack)
    }
}

/** A player, with a stack in each hand. */
open class class_1657(world: class_1937, pos: class_243) : class_1297(world, pos) {
    val hands = mutableMapOf<class_1268, class_1799>()
    var creative = false
    private val inventory = class_1661()

    fun method_5998(hand: class_1268) = hands.getValue(hand)
    fun method_31548() = inventory
    fun method_7337() = creative
}

/** A player on the server, who keeps the messages sent to them. */
class class_3222(world: class_1937, pos: class_243) : class_1657(world, pos) {
    val messages = mutableListOf<String>()

    fun method_43496(message: class_2561) {
        messages.add(message.getString())
    }

    fun method_51469() = world
}

/** Text formattings. */
enum class class_124 { field_1060, field_1076, field_1080 }

/** A text: a literal in one formatting, followed by the texts appended to it. */
class class_2561 private constructor(val literal: String) {
    var formatting: class_124? = null
    val siblings = mutableListOf<class_2561>()

    fun method_27692(formatting: class_124) = apply { this.formatting = formatting }
    fun method_10852(text: class_2561) = apply { siblings.add(text) }
    fun getString(): String = literal + siblings.joinToString("") { it.getString() }

    companion object {
        @JvmStatic
        fun method_43470(literal: String) = class_2561(literal)
    }
}
