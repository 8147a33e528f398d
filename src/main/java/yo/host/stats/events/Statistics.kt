/*
 * Records whether the user has rated the app as the "rated" flag in the private "statistics"
 * preferences. It reads false until markRated stores true.
 */
package yo.host.stats.events

import android.content.Context
import lib.android.ContextHolder

object Statistics {
    private val prefs
        get() = ContextHolder.getInstance().context.getSharedPreferences("statistics", Context.MODE_PRIVATE)

    val isRated: Boolean
        get() = prefs.getBoolean("rated", false)

    /** The user has rated the app. */
    @JvmStatic
    fun markRated() {
        prefs.edit().putBoolean("rated", true).apply()
    }
}
