// Stand-in for Fabric Loader's entrypoint API (net.fabricmc.api): only what MooMod uses.
package net.fabricmc.api

interface ModInitializer {
    fun onInitialize()
}

interface ClientModInitializer {
    fun onInitializeClient()
}

enum class EnvType { CLIENT, SERVER }

/** Marks a class that only one side loads. */
annotation class Environment(val value: EnvType)
