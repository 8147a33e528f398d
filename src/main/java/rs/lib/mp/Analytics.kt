package rs.lib.mp

import lib.core.Logger

/**
 * The app's analytics events; each is written to the log.
 */
object Analytics {
    @JvmStatic
    fun logEvent(name: String, params: Map<String, String>?) {
        Logger.log("Analytics", "$name ${params ?: ""}")
    }
}
