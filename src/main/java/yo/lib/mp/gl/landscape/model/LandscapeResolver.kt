package yo.lib.mp.gl.landscape.model

import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationManager

/**
 * The landscape a place shows: the one the user chose for it, else the default.
 */
class LandscapeResolver(private val locationManager: LocationManager) {
    fun findLandscapeId(locationId: String?): String {
        val id = locationManager.resolveId(locationId) ?: return LandscapeInfoCollection.DEFAULT_ID
        return LocationInfoCollection.get(id)?.landscapeId ?: LandscapeInfoCollection.DEFAULT_ID
    }
}
