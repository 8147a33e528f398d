package rs.lib.mp.event

/**
 * A value whose changes are dispatched by onChange.
 */
class ObservableProperty<T>(initial: T) {
    val onChange = Signal<T>()

    var value: T = initial
        set(value) {
            field = value
            onChange.dispatch(value)
        }

    fun removeAll() = onChange.removeAll()
}
