package rs.lib.mp.thread

import android.os.Handler
import android.os.Looper

/**
 * Runs code on one thread's looper. post() always goes through the queue; queue() runs at once
 * when called on that thread.
 */
class ThreadController(looper: Looper) {
    private val handler = Handler(looper)

    fun post(block: () -> Unit) {
        handler.post(block)
    }

    fun queue(block: () -> Unit) {
        if (Looper.myLooper() == handler.looper) block() else post(block)
    }
}
