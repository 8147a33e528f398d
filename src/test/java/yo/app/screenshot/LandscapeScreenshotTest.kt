/*
 * Drives the screenshot debug menu of a running MainActivity. A preset pins the app's clock, the
 * landscape moment and the weather, and pause toggles the engine's ticker. shotsProcess writes one
 * shot per locale under Downloads, and resetLandscapeContext returns to live time. Items are
 * picked by id in the latest AlertDialog.
 */
package yo.app.screenshot

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.widget.ListView
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import rs.lib.mp.time.TimeUtils
import yo.activity.MainActivity
import yo.app.R
import yo.lib.android.SimpleMenuAdapter
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LandscapeScreenshotTest {
    /**
     * JUnit builds a new test instance per test, so each test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val app = activity.fragment.app
    private val screenshot = LandscapeScreenshot(app)
    private val shotsFolder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "WeatherLandscape/store_shots")

    private fun choose(id: String) {
        val list = ShadowAlertDialog.getLatestAlertDialog().findViewById<ListView>(R.id.list)
        // first throws when no item has that id, which fails the test.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as SimpleMenuAdapter.Item).id == id }
        list.performItemClick(null, position, 0)
        // Runs posted main-thread work, so the chosen action has finished before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openMenuAndChoosePreset() {
        screenshot.showMenu()
        assertEquals(17, ShadowAlertDialog.getLatestAlertDialog().findViewById<ListView>(R.id.list).adapter.count)
        // "3" is the preset whose values the first test checks.
        choose("3")
    }

    @Test
    fun presetPinsTimeAndWeatherAndShotsAreSavedPerLocale() {
        openMenuAndChoosePreset()
        val context = app.model.landscapeContext
        assertEquals(TimeUtils.timeOf(2015, 5, 10, 9, 15, 0), TimeUtils.now())
        // The moment is pinned 33 hours 39 minutes after the app's clock.
        assertEquals(TimeUtils.timeOf(2015, 5, 11, 18, 54, 0), context.moment.getGmt())
        assertEquals("2640729", context.location.id)
        // Home resolves to London's id, but the preset renames the place to Bali.
        assertEquals("Bali", context.location.info!!.getName())
        val weather = context.location.weather
        // Current weather is stamped with the app's time, so it reads as fresh.
        assertEquals(TimeUtils.now(), weather.current.data!!.getValue("time").jsonPrimitive.long)
        val firstInterval = weather.forecast.data!!.getValue("intervals").jsonArray[0].jsonObject
        // The first forecast interval is moved to midnight of the app's day, 9 h 15 m before now.
        assertEquals(TimeUtils.timeOf(2015, 5, 10, 0, 0, 0), firstInterval.getValue("start").jsonPrimitive.long)
        assertEquals("3", app.requireStage().renderer.landscape.screenshotId)

        val ticker = app.requireStage().engine.ticker
        choose("pause")
        val playing = ticker.isPlay
        choose("pause")
        // The ticker state is read between the two presses, so the test holds whatever state the
        // first press left.
        assertNotEquals(playing, ticker.isPlay)

        // Granting up front lets shotsProcess write without asking.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        choose("shotsProcess")
        for (locale in ScreenshotLocale.localeInfos) {
            // Each locale gets its own folder holding a non-empty p31.png.
            assertTrue(File(shotsFolder, locale.folderName + "/p31.png").length() > 0)
        }
        val localeIndex = LandscapeScreenshot::class.java.getDeclaredField("localeIndex").apply { isAccessible = true }
        // The run leaves localeIndex back at 0.
        assertEquals(0, localeIndex.get(screenshot))
    }

    @Test
    fun shotsProcessWithoutPresetOrStoragePermissionWritesNothing() {
        screenshot.showMenu()
        // Without a preset, this run must write nothing.
        choose("shotsProcess")
        openMenuAndChoosePreset()
        choose("shotsProcess")
        // Denying request code 1 must show the toast and write nothing.
        activity.onRequestPermissionsResult(
            1, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("You need to grant permission before taking screenshots", ShadowToast.getTextOfLatestToast())
        // Neither run created the folder.
        assertFalse(shotsFolder.exists())
    }

    @Test
    fun resetLandscapeContextClearsDebugTimeAndWeather() {
        openMenuAndChoosePreset()
        choose("resetLandscapeContext")
        // The app's clock no longer matches the preset's time.
        assertNotEquals(TimeUtils.timeOf(2015, 5, 10, 9, 15, 0), TimeUtils.now())
        assertEquals(null, app.model.landscapeContext.location.weather.current.data)
        // The moment is live again, and the current weather was cleared.
        assertTrue(app.model.landscapeContext.moment.isLive)
    }
}
