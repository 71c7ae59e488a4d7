// Stand-in for Fabric API's client tooltip callback: every listener edits the same list of lines.
package net.fabricmc.fabric.api.client.item.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_1799
import net.minecraft.class_2561

fun interface ItemTooltipCallback {
    fun getTooltip(stack: class_1799, context: Any?, type: Any?, lines: MutableList<class_2561>)

    companion object {
        @JvmField
        val EVENT = Event<ItemTooltipCallback> { listeners ->
            ItemTooltipCallback { stack, context, type, lines ->
                listeners.forEach { it.getTooltip(stack, context, type, lines) }
            }
        }
    }
}
