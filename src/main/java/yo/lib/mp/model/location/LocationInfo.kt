package yo.lib.mp.model.location

/**
 * A place the app knows. name, seasonId and landscapeId are the user's; apply() keeps them.
 */
class LocationInfo(val id: String, private val placeName: String, val country: String, val station: StationInfo?) {
    private var name: String = placeName
    var seasonId: String? = null
    var landscapeId: String? = null

    val shortName: String
        get() = placeName

    val formattedName: String
        get() = "$name, $country"

    fun getName() = name

    fun setName(value: String) {
        name = value
    }

    fun clearName() {
        name = placeName
    }

    fun apply() = LocationInfoCollection.save(this)
}
