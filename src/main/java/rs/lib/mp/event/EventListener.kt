/*
 * A single-method listener that a Signal calls with each dispatched value.
 */
package rs.lib.mp.event

fun interface EventListener<in T> {
    fun onEvent(value: T)
}
