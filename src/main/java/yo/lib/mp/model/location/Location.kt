/*
 * Holds the selected place's id and info, its current and forecast weather records, and a change
 * signal. State.reset clears both records and marks the change as total.
 */
package yo.lib.mp.model.location

import kotlinx.serialization.json.JsonObject
import rs.lib.mp.event.Signal

/**
 * The selected place, with its weather.
 */
class Location(val manager: LocationManager) {
    var id: String? = null
        private set
    var info: LocationInfo? = null
        private set
    val change = Change()
    val weather = LocationWeather()
    val state = State()

    fun select(id: String) {
        // "#home" resolves to the geolocated or the fixed home id.
        this.id = manager.resolveId(id)
        // info stays null when the resolved id is null or unknown to the collection.
        info = this.id?.let { LocationInfoCollection.get(it) }
    }

    class Change : Signal<Any?>() {
        var isAll = false

        fun markAll() {
            isAll = true
        }
    }

    /**
     * It is inner, so reset reaches this Location's weather and change.
     */
    inner class State {
        /** Forgets the loaded weather. */
        fun reset() {
            weather.current.setJson(null)
            weather.forecast.setJson(null)
            // This only sets the flag and does not dispatch the signal.
            change.markAll()
        }
    }
}

class LocationWeather {
    val current = WeatherRecord()
    val forecast = WeatherRecord()
}

class WeatherRecord {
    var data: JsonObject? = null
        private set

    fun setJson(json: JsonObject?) {
        data = json
    }
}
