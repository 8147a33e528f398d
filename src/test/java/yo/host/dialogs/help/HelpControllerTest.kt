/*
 * Walks HelpController's dialog in a Robolectric MainActivity: the list of issues, the page each
 * item opens, the back key, and the actions behind page buttons. pageSignal fires with null when
 * help closes, and the closes counter records this. The latest AlertDialog Robolectric saw shown
 * stands for the current help screen.
 */
package yo.host.dialogs.help

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import rs.lib.mp.locale.Localization
import yo.activity.MainActivity
import yo.app.R
import yo.location.ui.mp.search.model.state.SearchState
import yo.weather.ui.mp.CurrentWeatherSettingsActivity

@RunWith(RobolectricTestRunner::class)
class HelpControllerTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val fragment = activity.fragment
    private val help = HelpController(fragment)
    private var closes = 0

    init {
        // A null page is counted as help closing. Non-null values are page changes and are
        // ignored.
        help.pageSignal.add { if (it == null) closes++ }
    }

    /**
     * Read on every access, so it follows whichever dialog was shown last.
     */
    private val dialog: AlertDialog
        get() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun items(): List<String> {
        val list = dialog.findViewById<ListView>(R.id.list)!!
        // Builds each row through the adapter instead of reading the ListView's children, which
        // need not be laid out, and collects only the title text.
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.title).text.toString() }
    }

    private fun openItem(index: Int) {
        val list = dialog.findViewById<ListView>(R.id.list)!!
        list.performItemClick(null, index, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun back() {
        // Sends both the down and the up event, because a dialog acts on the back key when it is
        // released.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun weatherPageChangeOpensSettingsAndResultReachesTheApp() {
        help.show()
        assertEquals(listOf("Weather on screen doesn't match weather outside", "Forecast doesn't come true"), items())
        openItem(0)
        val location = dialog.findViewById<TextView>(R.id.location)!!.text.toString()
        // By default the selected location is London, with current weather from METAR.
        assertEquals("London. Current weather: METAR", location)
        var changes = 0
        fragment.app.model.selectedLocation.change.add { changes++ }
        // The button opens CurrentWeatherSettingsActivity for a result without closing help.
        dialog.findViewById<View>(R.id.button)!!.performClick()
        assertEquals(0, closes)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CurrentWeatherSettingsActivity::class.java.name, started.intent.component!!.className)
        // The current provider is switched to nws in the location_manager preferences before the
        // result is delivered. The test then expects one selected-location change and a
        // weather_provider_changed log line.
        activity.getSharedPreferences("location_manager", 0).edit().putString("provider_current", "nws").commit()
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals(1, changes)
        assertTrue(ShadowLog.getLogs().any { it.msg.startsWith("weather_provider_changed") })

        help.show()
        openItem(1)
        dialog.findViewById<View>(R.id.button)!!.performClick()
        // After detach, a result for the second page's request must not reach the app, so changes
        // stays at 1.
        help.detach()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertEquals(1, changes)
    }

    @Test
    fun privateStationIsNamedWithItsWarning() {
        // Selecting 3067696 makes the page name a private station and open with its warning text.
        fragment.app.model.selectedLocation.select("3067696")
        help.show()
        openItem(0)
        assertTrue(dialog.findViewById<TextView>(R.id.text)!!.text.startsWith("The weather is reported from a Private Weather Station."))
        assertEquals("Prague. Current weather: Prague Letna", dialog.findViewById<TextView>(R.id.location)!!.text.toString())
    }

    @Test
    fun findLocationAndReportIssueCloseHelpAndStartTheirActions() {
        // Geolocation is switched on before showing help. The list then has "Location is wrong" as
        // its third item, whose button closes help and opens search in STATE_HOME_SEARCH.
        fragment.app.model.locationManager.isGeoLocationEnabled = true
        help.show()
        assertEquals("Location is wrong", items()[2])
        openItem(2)
        dialog.findViewById<View>(R.id.button)!!.performClick()
        assertEquals(1, closes)
        assertEquals(SearchState.STATE_HOME_SEARCH, fragment.locationSearchView!!.state)

        help.show()
        // The action section on the list page closes help and starts an ACTION_SENDTO intent.
        dialog.findViewById<View>(R.id.action_section)!!.performClick()
        assertEquals(2, closes)
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun backOnPageReturnsToListAndBackOnListClosesHelp() {
        help.show()
        openItem(1)
        assertNotNull(dialog.findViewById(R.id.button))
        back()
        assertTrue(dialog.isShowing)
        assertEquals(2, items().size)
        assertEquals(0, closes)
        back()
        assertFalse(dialog.isShowing)
        assertEquals(1, closes)
    }

    @Test
    fun russianHelpHasWidgetPageThatOpensWebPage() {
        // Under the ru_RU locale the list gets a third item. Opening it starts ACTION_VIEW and
        // closes help.
        Localization.setLocale("ru_RU")
        help.show()
        assertEquals(3, items().size)
        openItem(2)
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        assertEquals(1, closes)
    }
}
