// Stand-in for Fabric API's player callbacks: the first listener result that is not PASS wins.
package net.fabricmc.fabric.api.event.player

import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1271
import net.minecraft.class_1297
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_3966

fun interface UseEntityCallback {
    fun interact(player: class_1657, world: class_1937, hand: class_1268, entity: class_1297, hitResult: class_3966?): class_1269

    companion object {
        @JvmField
        val EVENT = Event<UseEntityCallback> { listeners ->
            UseEntityCallback { player, world, hand, entity, hitResult ->
                listeners.asSequence().map { it.interact(player, world, hand, entity, hitResult) }
                    .firstOrNull { it != class_1269.field_5811 } ?: class_1269.field_5811
            }
        }
    }
}

fun interface UseItemCallback {
    fun interact(player: class_1657, world: class_1937, hand: class_1268): class_1271<class_1799>

    companion object {
        // When every listener passes, this invoker returns PASS with the stack in the player's
        // hand, where Fabric API returns PASS with an empty stack.
        @JvmField
        val EVENT = Event<UseItemCallback> { listeners ->
            UseItemCallback { player, world, hand ->
                listeners.asSequence().map { it.interact(player, world, hand) }
                    .firstOrNull { it.result != class_1269.field_5811 } ?: class_1271.method_22430(player.method_5998(hand))
            }
        }
    }
}
