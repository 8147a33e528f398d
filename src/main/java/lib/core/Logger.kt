/*
 * Writes messages to the Android log under the fixed tag or a caller's tag: log and i at info
 * level, debug at debug level, error at error level. The Format variants fill a String.format
 * pattern first.
 */
package lib.core

import android.util.Log

/**
 * The app's one logger, over android.util.Log.
 */
object Logger {
    private const val TAG = "app"

    @JvmStatic
    fun log(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun log(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun i(tag: String, message: String) = log(tag, message)

    @JvmStatic
    fun logFormat(tag: String, format: String, vararg args: Any?) = log(tag, String.format(format, *args))

    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun debugFormat(tag: String, format: String, vararg args: Any?) = debug(tag, String.format(format, *args))

    @JvmStatic
    fun error(message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun error(e: Throwable) {
        // Passing the throwable logs its stack trace as well.
        Log.e(TAG, e.message, e)
    }
}
