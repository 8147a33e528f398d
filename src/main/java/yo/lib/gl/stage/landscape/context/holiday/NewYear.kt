package yo.lib.gl.stage.landscape.context.holiday

import rs.lib.mp.time.TimeUtils

/**
 * The New Year season: December 20 to January 13, by the app's clock.
 */
object NewYear {
    val isActive: Boolean
        get() {
            val now = TimeUtils.now()
            val month = TimeUtils.getMonth(now)
            val day = TimeUtils.getDayOfMonth(now)
            return month == 11 && day >= 20 || month == 0 && day <= 13
        }
}
