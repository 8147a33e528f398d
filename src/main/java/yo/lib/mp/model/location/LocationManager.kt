package yo.lib.mp.model.location

import android.content.Context
import lib.android.ContextHolder
import yo.lib.mp.model.location.geo.GeoLocationInfo

/**
 * Home, geolocation and weather providers. Changes are kept in the app's preferences by apply()
 * after invalidate().
 */
class LocationManager {
    private val prefs = ContextHolder.getInstance().context.getSharedPreferences("location_manager", Context.MODE_PRIVATE)
    private var invalid = false

    var isGeoLocationEnabled: Boolean = prefs.getBoolean("geo_enabled", false)
    var fixedHomeId: String? = prefs.getString("home_id", "2640729")
    var geoLocationId: String? = prefs.getString("geo_id", null)
    val geoLocationInfo = GeoLocationInfo()

    /** The place an id stands for: "#home" is the geolocation's place when it is on and known. */
    fun resolveId(id: String?): String? {
        if (id != HOME) {
            return normalizeId(id)
        }
        val geoId = geoLocationId
        return if (isGeoLocationEnabled && geoId != null) geoId else fixedHomeId
    }

    /** Drops the "gn:" (GeoNames) prefix of an id. */
    fun normalizeId(id: String?) = id?.removePrefix("gn:")

    /** The provider chosen in the weather settings for a kind ("current", "forecast"). */
    fun resolveProviderId(locationId: String?, kind: String): String =
        prefs.getString("provider_$kind", null) ?: DEFAULT_PROVIDERS.getValue(kind)

    fun invalidate() {
        invalid = true
    }

    fun apply() {
        if (!invalid) {
            return
        }
        invalid = false
        prefs.edit().putBoolean("geo_enabled", isGeoLocationEnabled).putString("home_id", fixedHomeId)
            .putString("geo_id", geoLocationId).apply()
    }

    companion object {
        const val HOME = "#home"
        private val DEFAULT_PROVIDERS = mapOf("current" to "metar", "forecast" to "openmeteo")
    }
}
