package yo.host

import yo.lib.mp.gl.landscape.model.LandscapeResolver
import yo.lib.mp.model.landscape.LandscapeContext
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationManager

/**
 * The app's model: places, the selected one (home at start) and what the landscape shows.
 */
class HostModel {
    val locationManager = LocationManager()
    val landscapeResolver = LandscapeResolver(locationManager)
    val selectedLocation = Location(locationManager).apply { select(LocationManager.HOME) }
    val landscapeContext = LandscapeContext(selectedLocation)
}
