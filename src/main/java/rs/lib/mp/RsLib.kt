/*
 * Shares one controller that runs blocks on the main thread's looper.
 */
package rs.lib.mp

import android.os.Looper
import rs.lib.mp.thread.ThreadController

object RsLib {
    @JvmField
    val mainThreadController = ThreadController(Looper.getMainLooper())
}
