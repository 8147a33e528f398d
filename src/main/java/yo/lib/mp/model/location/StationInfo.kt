package yo.lib.mp.model.location

/**
 * The weather station that reports a location's current weather.
 */
class StationInfo(val name: String, val isPrivate: Boolean)
