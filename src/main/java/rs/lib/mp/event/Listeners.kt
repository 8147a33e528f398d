/*
 * Wraps a Kotlin function as an EventListener, callable statically from Java.
 */
package rs.lib.mp.event

object Listeners {
    @JvmStatic
    fun <T> create(block: (T) -> Unit): EventListener<T> = EventListener { block(it) }
}
