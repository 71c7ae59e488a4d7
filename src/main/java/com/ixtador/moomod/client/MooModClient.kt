/*
 * On the client, rewrites the tooltip of the item whose id string is cobblemon:moomoo_milk. It
 * keeps only the first tooltip line and appends two coloured French lines about healing and
 * friendship. Every other item's tooltip is left as it was.
 */
package com.ixtador.moomod.client

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback
import net.minecraft.class_124
import net.minecraft.class_2561

@Environment(EnvType.CLIENT)
object MooModClient : ClientModInitializer {

    override fun onInitializeClient() {
        // The match needs the string form of stack.method_7909() to equal cobblemon:moomoo_milk
        // exactly. The texts restate the 100-point heal and the +5/+3/+2 gains that MilkingHandler
        // applies on the server, so both places must change together. With a single-line tooltip,
        // the clear step removes nothing.
        ItemTooltipCallback.EVENT.register(ItemTooltipCallback { stack, _, _, lines ->
            if (stack.method_7909().toString() != "cobblemon:moomoo_milk") return@ItemTooltipCallback

            // Garde uniquement la ligne titre et remplace le reste de la description
            if (lines.size > 1) lines.subList(1, lines.size).clear()

            // Ligne 1 : restauration — "100 PV" en vert
            lines.add(
                class_2561.method_43470("Restaure ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470("100 PV").method_27692(class_124.field_1060))
                    .method_10852(class_2561.method_43470(" à un Pokémon.").method_27692(class_124.field_1080))
            )

            // Ligne 2 : bonheur — "bonheur" en violet clair
            lines.add(
                class_2561.method_43470("Augmente le ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470("bonheur").method_27692(class_124.field_1076))
                    .method_10852(class_2561.method_43470(" (+5 / +3 / +2 selon l'affinité).").method_27692(class_124.field_1080))
            )
        })
    }
}
