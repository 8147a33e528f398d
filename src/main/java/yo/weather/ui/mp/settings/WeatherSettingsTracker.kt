/*
 * start must run first. Otherwise the empty list differs from any reading, and the first
 * onSettingsChanged reports a change.
 */
package yo.weather.ui.mp.settings

import rs.lib.mp.Analytics
import yo.host.Host

/**
 * Remembers the selected place's weather providers at start and reports a change of them.
 */
class WeatherSettingsTracker {
    private var providers: List<String> = emptyList()

    private fun readProviders(): List<String> {
        val location = Host.getInstance().model.selectedLocation
        // Gives providers in KINDS order, for example [metar, openmeteo] when no choice is saved.
        return KINDS.map { location.manager.resolveProviderId(location.id, it) }
    }

    fun start() {
        providers = readProviders()
    }

    fun onSettingsChanged() {
        val now = readProviders()
        if (now != providers) {
            // The event maps each kind to its new provider, for example current to metar.
            Analytics.logEvent("weather_provider_changed", KINDS.zip(now).toMap())
            providers = now
        }
    }

    companion object {
        private val KINDS = listOf("current", "forecast")
    }
}
