package yo.location.ui.mp.properties.location

/**
 * What the properties screen opens: a place by id, or home ("#home").
 */
class LocationParams(val isHome: Boolean, val locationId: String)
