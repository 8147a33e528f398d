package common.lib.android.util.weather

object WeatherProviderUtil {
    private val names = mapOf("metar" to "METAR", "openmeteo" to "Open-Meteo", "nws" to "NWS")

    /** The display name of a weather provider; an unknown id is shown as it is. */
    @JvmStatic
    fun getProviderName(kind: String, providerId: String?) = names[providerId] ?: providerId.orEmpty()
}
