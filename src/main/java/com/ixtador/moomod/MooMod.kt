/*
 * Runs once at mod start-up: it registers the milking and moomoo milk event handlers through
 * MilkingHandler.register(), then logs a ready message.
 */
package com.ixtador.moomod

import com.ixtador.moomod.handler.MilkingHandler
import net.fabricmc.api.ModInitializer
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object MooMod : ModInitializer {

    const val MOD_ID = "moomod"
    val LOGGER: Logger = LoggerFactory.getLogger(MOD_ID)

    override fun onInitialize() {
        MilkingHandler.register()
        LOGGER.info("[MooMod] Initialized – moomoo milk craft & milking cooldown active.")
    }
}
