package lib.android

import android.content.Context

/**
 * Holds the application context; set by the app at start.
 */
class ContextHolder {
    lateinit var context: Context

    companion object {
        private val instance = ContextHolder()

        @JvmStatic
        fun getInstance() = instance
    }
}
