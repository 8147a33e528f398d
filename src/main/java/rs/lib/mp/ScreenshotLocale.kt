package rs.lib.mp

import java.util.Locale

/**
 * The country the app works for: the device's, unless a screenshot locale is applied.
 */
object ScreenshotLocale {
    var country: String = Locale.getDefault().country
}
