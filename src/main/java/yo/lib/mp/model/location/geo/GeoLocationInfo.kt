package yo.lib.mp.model.location.geo

import android.content.Context
import lib.android.ContextHolder

/**
 * The user's settings for the place found by geolocation, kept in the app's preferences.
 */
class GeoLocationInfo {
    private val prefs
        get() = ContextHolder.getInstance().context.getSharedPreferences("geo_location", Context.MODE_PRIVATE)

    var seasonId: String? = prefs.getString("season", null)

    fun apply() {
        prefs.edit().putString("season", seasonId).apply()
    }
}
