package yo.lib.debug

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import rs.lib.mp.time.TimeUtils

/**
 * Moves recorded weather to the app's (debug) time, so a recording always reads as fresh.
 */
object DebugWeatherUtil {
    private const val DAY = 24 * 3600 * 1000L

    /** The current weather, observed at time. */
    fun adjustCurrentDomStartTime(json: JsonObject, time: Long) = JsonObject(json + ("time" to JsonPrimitive(time)))

    /**
     * The forecast, shifted so that its first interval starts at the place's local midnight of
     * the app's day; timeZone is the place's offset in ms. One without intervals comes back unchanged.
     */
    fun adjustForecastDomStartTime(json: JsonObject, timeZone: Int): JsonObject {
        val intervals = json["intervals"]?.jsonArray?.map { it.jsonObject }.orEmpty()
        if (intervals.isEmpty()) {
            return json
        }
        val dayStart = Math.floorDiv(TimeUtils.now() + timeZone, DAY) * DAY - timeZone
        val shift = dayStart - intervals[0].getValue("start").jsonPrimitive.long
        val moved = intervals.map { JsonObject(it + ("start" to JsonPrimitive(it.getValue("start").jsonPrimitive.long + shift))) }
        return JsonObject(json + ("intervals" to JsonArray(moved)))
    }
}
