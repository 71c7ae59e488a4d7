// Stand-in for Fabric API's Event: listeners are kept in order, and the invoker calls them.
package net.fabricmc.fabric.api.event

class Event<T>(private val makeInvoker: (List<T>) -> T) {
    private val listeners = mutableListOf<T>()

    fun register(listener: T) {
        listeners.add(listener)
    }

    fun invoker(): T = makeInvoker(listeners)
}
