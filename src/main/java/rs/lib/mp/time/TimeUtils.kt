package rs.lib.mp.time

import java.util.Calendar
import java.util.TimeZone

/**
 * UTC calendar fields, and the app's clock, which a debug time can pin.
 */
object TimeUtils {
    private var debugTime = 0L

    private fun utc(ms: Long): Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = ms }

    @JvmStatic
    fun getYear(ms: Long) = utc(ms).get(Calendar.YEAR)

    /** 0-based: January is 0. */
    @JvmStatic
    fun getMonth(ms: Long) = utc(ms).get(Calendar.MONTH)

    @JvmStatic
    fun getDayOfMonth(ms: Long) = utc(ms).get(Calendar.DAY_OF_MONTH)

    /** 0 turns the debug time off. */
    @JvmStatic
    fun setDebugTime(ms: Long) {
        debugTime = ms
    }

    @JvmStatic
    fun now() = if (debugTime != 0L) debugTime else System.currentTimeMillis()

    /** The time of the given UTC fields; month is 1-based. */
    @JvmStatic
    fun timeOf(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int): Long {
        val c = utc(0)
        c.set(year, month - 1, day, hour, minute, second)
        return c.timeInMillis
    }
}
