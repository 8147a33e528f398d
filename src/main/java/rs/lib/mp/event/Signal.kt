package rs.lib.mp.event

/**
 * Hands a value to its listeners. A listener added with once() is removed before it runs.
 */
open class Signal<T> {
    private val listeners = ArrayList<EventListener<T>>()
    private val onceListeners = HashSet<EventListener<T>>()

    fun add(listener: EventListener<T>) {
        listeners.add(listener)
    }

    fun once(listener: EventListener<T>) {
        onceListeners.add(listener)
        add(listener)
    }

    fun remove(listener: EventListener<T>) {
        listeners.remove(listener)
        onceListeners.remove(listener)
    }

    fun removeAll() {
        listeners.clear()
        onceListeners.clear()
    }

    fun dispatch(value: T) {
        // A copy, so listeners may add or remove listeners while being called.
        for (listener in ArrayList(listeners)) {
            if (onceListeners.remove(listener)) {
                listeners.remove(listener)
            }
            listener.onEvent(value)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun dispatch() = dispatch(null as T)
}
