package rs.lib.mp.time

import android.os.Handler
import android.os.Looper
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * Dispatches onTick every delay ms on the main looper, from start() until stop().
 */
class Timer(private val delay: Long) {
    val onTick = Signal<Event>()
    private val handler = Handler(Looper.getMainLooper())
    private val tick: Runnable = object : Runnable {
        override fun run() {
            handler.postDelayed(this, delay)
            onTick.dispatch(Event())
        }
    }

    fun start() {
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, delay)
    }

    fun stop() {
        handler.removeCallbacks(tick)
    }
}
