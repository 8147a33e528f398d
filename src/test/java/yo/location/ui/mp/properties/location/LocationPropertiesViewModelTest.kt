/*
 * Tests LocationPropertiesViewModel against the app model of a Robolectric MainActivity.
 * onViewCreated picks a location by id and whether it is home. UI callbacks then change state
 * holders, which the test reads through .value, while event lists report saves, messages and
 * permission requests. Location services are toggled through the LocationManager shadow, and
 * permission answers are fed through the captured request callback. The last test serves a
 * landscape manifest from a local HTTP server and polls until its name arrives.
 */
package yo.location.ui.mp.properties.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import core.host.ui.PermissionRequest
import core.host.ui.UiAction
import core.host.ui.UseLocationRequest
import core.ui.res.icons.LocationIcons
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yo.activity.MainActivity
import yo.lib.mp.model.location.LocationInfoCollection
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class LocationPropertiesViewModelTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * The model's location manager, whose geolocation flag and fixed home id are checked after
     * view-model calls that change them.
     */
    private val manager = activity.fragment.app.model.locationManager
    private val viewModel = LocationPropertiesViewModel()

    /**
     * Flips whether location services are on in the shadowed system LocationManager.
     */
    private fun locationServices(on: Boolean) =
        shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(on)

    @Test
    fun otherPlaceBecomesHomeIsRenamedAndSavedOnBack() {
        // false with 5128581 opens New York as a non-home place: the location switch section is
        // hidden and the make-home button is shown.
        viewModel.onViewCreated(LocationParams(false, "5128581"))
        assertEquals("New York", viewModel.locationNameState.value)
        assertFalse(viewModel.contentState.value.isVisible)
        assertTrue(viewModel.homeButtonState.value.isVisible)
        assertEquals("Village", viewModel.landscapeNameState.value)

        var saved: SaveParams? = null
        viewModel.saveEvents.add { saved = it }
        // Making the place home renames the title to Home and hides the button. The new name and
        // season are checked after back, which emits a SaveParams with both flags set.
        viewModel.onMakeHomeClick()
        assertEquals("Home", viewModel.locationNameState.value)
        assertFalse(viewModel.homeButtonState.value.isVisible)
        viewModel.onNameChanged("Big Apple")
        viewModel.onSeasonsShow()
        // Season index 1 shows as Summer and is stored as the id "summer".
        viewModel.onSeasonSelected(1)
        assertEquals("Summer", viewModel.seasonState.value.seasonName)
        viewModel.onBackPressed()

        assertTrue(saved!!.isHomeChanged && saved!!.isNameChanged)
        assertEquals("5128581", saved!!.locationId)
        assertEquals("5128581", manager.fixedHomeId)
        assertEquals("summer", LocationInfoCollection.get("5128581")!!.seasonId)
        assertEquals("Big Apple", LocationInfoCollection.get("5128581")!!.getName())
    }

    @Test
    fun homeShowsCurrentLocationSwitch() {
        // true with #home opens the home entry: the switch section is visible and unchecked, names
        // London, and there is no make-home button.
        viewModel.onViewCreated(LocationParams(true, "#home"))
        assertEquals("Home", viewModel.locationNameState.value)
        val content = viewModel.contentState.value
        assertTrue(content.isVisible)
        assertFalse(content.isChecked)
        assertEquals("London, United Kingdom", content.locationName)
        assertFalse(viewModel.homeButtonState.value.isVisible)
    }

    @Test
    fun enablingGeolocationFollowsPermissionAndLocationServices() {
        viewModel.onViewCreated(LocationParams(true, "#home"))
        var action: UiAction? = null
        var request: PermissionRequest? = null
        viewModel.messageEvents.add { action = it }
        viewModel.permissionRequests.add { request = it }

        // With services off, turning geolocation on posts message 11 instead of a permission
        // request, and nothing is enabled.
        locationServices(false)
        viewModel.onUseCurrentLocation(true)
        assertEquals(11, action!!.id)
        assertFalse(manager.isGeoLocationEnabled)

        locationServices(true)
        // With services on, a permission request is issued. A denial leaves both the switch and
        // geolocation off.
        viewModel.onUseCurrentLocation(true)
        assertNotNull(request)
        request!!.callback.onResult(intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(viewModel.contentState.value.isChecked)
        assertFalse(manager.isGeoLocationEnabled)

        // The shadow grant is made before the callback answers GRANTED, so an actual permission
        // check agrees with the callback. Geolocation then turns on, with the Current Location
        // title and the GPS icon.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        request!!.callback.onResult(intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(manager.isGeoLocationEnabled)
        assertEquals("Current Location", viewModel.locationNameState.value)
        assertTrue(viewModel.contentState.value.isChecked)
        assertEquals(LocationIcons.GPS, viewModel.contentState.value.icon)

        // Turning geolocation off works even with services off, and restores the Home title.
        locationServices(false)
        viewModel.onUseCurrentLocation(false)
        assertFalse(manager.isGeoLocationEnabled)
        assertEquals("Home", viewModel.locationNameState.value)
    }

    @Test
    fun permanentlyDeniedPermissionAsksForTheSettings() {
        viewModel.onViewCreated(LocationParams(true, "#home"))
        var useLocation: UseLocationRequest? = null
        viewModel.useLocationEvents.add { useLocation = it }
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Both location permissions are reported denied through the activity. The next attempt
        // then emits a UseLocationRequest and leaves the switch unchecked.
        activity.onRequestPermissionsResult(5, permissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        viewModel.onUseCurrentLocation(true)
        assertNotNull(useLocation)
        assertFalse(viewModel.contentState.value.isChecked)
    }

    @Test
    fun remoteLandscapeGetsItsNameFromTheDownloadedManifest() {
        // Port 0 lets the system pick a free port, which the URL below reads back from
        // server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Only the manifest path is served. The view model reaches it by appending manifest.json
        // to the selected landscape URL.
        server.createContext("/l/7/manifest.json") { exchange ->
            val body = """{"name": "Mountain"}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            viewModel.onViewCreated(LocationParams(false, "1850147"))
            viewModel.onLandscapeSelected("http://127.0.0.1:${server.address.port}/l/7")
            // The download is asynchronous, so the loop sleeps and idles the main looper, up to
            // 100 times, until the name is non-empty.
            for (i in 0 until 100) {
                if (viewModel.landscapeNameState.value.isNotEmpty()) break
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
            assertEquals("Mountain", viewModel.landscapeNameState.value)
        } finally {
            // stop(0) shuts the server at once, and the finally block runs it even when an
            // assertion failed.
            server.stop(0)
        }
    }
}
