package yo.host.stats.events

import lib.android.ContextHolder

object Statistics {
    private val prefs
        get() = ContextHolder.getInstance().context.getSharedPreferences("statistics", 0)

    val isRated: Boolean
        get() = prefs.getBoolean("rated", false)

    /** The user has rated the app. */
    @JvmStatic
    fun markRated() {
        prefs.edit().putBoolean("rated", true).apply()
    }
}
