/*
 * Throws IllegalStateException when called off the main thread's looper.
 */
package rs.lib.mp.thread

import android.os.Looper

object ThreadCheck {
    fun assertMainThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "Not the main thread" }
    }
}
