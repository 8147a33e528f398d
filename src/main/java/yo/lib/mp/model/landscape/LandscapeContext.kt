package yo.lib.mp.model.landscape

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.long
import kotlinx.serialization.json.jsonPrimitive
import rs.lib.mp.event.Signal
import yo.lib.mp.model.location.Location

/**
 * What the landscape shows: a place, a moment and the weather at that moment.
 */
class LandscapeContext(val location: Location) {
    val moment = Moment()
    var weather: JsonObject? = null
        private set
    val onChange = Signal<Any?>()

    /**
     * The weather at the moment: the current weather while it is fresh (2 hours from its time),
     * then the forecast interval holding the moment.
     */
    fun meteo() {
        val time = moment.getGmt()
        val current = location.weather.current.data
        val currentTime = current?.get("time")?.jsonPrimitive?.long
        val intervals = location.weather.forecast.data?.get("intervals")?.jsonArray.orEmpty().map { it.jsonObject }
        val interval = intervals.lastOrNull { it.getValue("start").jsonPrimitive.long <= time }
        weather = if (currentTime != null && time < currentTime + CURRENT_WEATHER_LIFETIME) current else interval ?: current
    }

    fun invalidate() = onChange.dispatch()

    companion object {
        /** Current weather is good for 2 hours from its time. */
        const val CURRENT_WEATHER_LIFETIME = 2 * 3600 * 1000L
    }
}
