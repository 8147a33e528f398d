/*
 * Drives a LocationSearchView opened from the MainActivity fragment. State changes and show calls
 * decide which single section is visible, and editor text and buttons fire the query, reset, retry
 * and use-location signals. The item methods map one to one onto RecyclerView adapter
 * notifications. The last test types into the editor to search the app's known places. It checks
 * that tapping a row selects the place, stores home when search was opened for home, and closes
 * search.
 */
package yo.location.ui.mp.search.view

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.location.search.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yo.activity.MainActivity
import yo.location.ui.mp.search.model.state.SearchState

@RunWith(RobolectricTestRunner::class)
class LocationSearchViewTest {
    private val fragment = Robolectric.buildActivity(MainActivity::class.java).setup().get().fragment

    /**
     * Lists which of the four sections are visible, in a fixed order, so each state is checked as
     * exactly one expected section.
     */
    private fun LocationSearchView.visibleSections() =
        listOf(R.id.progress_section, R.id.error_section, R.id.no_results_section, R.id.suggestions_section)
            .filter { findViewById<View>(it).visibility == View.VISIBLE }

    @Test
    fun statesListEditorAndSignals() {
        fragment.openLocationSearch(false)
        val view = fragment.locationSearchView!!
        val events = ArrayList<String>()
        view.queryTextSignal.add { events.add("query:$it") }
        view.resetSignal.add { events.add("reset") }
        view.retrySignal.add { events.add("retry") }

        // A freshly opened search shows none of the four sections.
        assertEquals(emptyList<Int>(), view.visibleSections())
        view.state = SearchState.STATE_PROGRESS
        assertEquals(listOf(R.id.progress_section), view.visibleSections())
        view.showError("Offline")
        assertEquals(listOf(R.id.error_section), view.visibleSections())
        assertEquals("Offline", view.findViewById<TextView>(R.id.erro_message).text.toString())
        // In the error state the menu button fires retry, the first recorded event.
        view.findViewById<View>(R.id.menu_button).performClick()
        view.showNoResults("Nothing found")
        assertEquals(listOf(R.id.no_results_section), view.visibleSections())

        // Typing shows the clear button and hides voice. Clearing emits an empty query and then
        // reset, and returns to STATE_DEFAULT, while voice stays gone.
        view.findViewById<TextView>(R.id.editor).text = "Lon"
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.clear_button).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.voice_button).visibility)
        view.findViewById<View>(R.id.clear_button).performClick()
        assertEquals(View.GONE, view.findViewById<View>(R.id.voice_button).visibility)
        assertEquals(listOf("retry", "query:Lon", "query:", "reset"), events)
        assertEquals(SearchState.STATE_DEFAULT, view.state)

        val items = mutableListOf(LocationSearchItem("2640729", "London"), LocationSearchItem("3067696", "Prague"), LocationSearchItem("1850147", "Tokyo"))
        // Idling lets the RecyclerView lay out its rows, so childCount reaches 3.
        view.showItems(items)
        shadowOf(Looper.getMainLooper()).idle()
        val list = view.findViewById<RecyclerView>(R.id.suggestion_list)
        assertEquals(3, view.getItemCount())
        assertEquals(3, list.childCount)
        assertEquals(listOf(R.id.suggestions_section), view.visibleSections())
        val updates = ArrayList<String>()
        // Records every notification, so the calls below can be matched one to one against adapter
        // events.
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { updates.add("insert $start") }
            override fun onItemRangeRemoved(start: Int, count: Int) { updates.add("remove $start") }
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) { updates.add("move $from $to") }
            override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) { updates.add("change $start") }
        })
        // The list is grown before insertItem(3), so position 3 exists when the adapter is told
        // about it.
        items.add(LocationSearchItem("5128581", "New York"))
        view.insertItem(3)
        view.removeItem(0)
        view.moveItem(0, 1)
        view.updateItemView(2)
        view.swapItems(1, 2)
        // Each call yields exactly one notification, and swapItems(1, 2) appears as a move from 1
        // to 2.
        assertEquals(listOf("insert 3", "remove 0", "move 0 1", "change 2", "move 1 2"), updates)

        // After clearAll, typing Paris and pressing menu add nothing the listeners see: events
        // stays at four, and suggestions are gone.
        view.clearAll()
        view.findViewById<TextView>(R.id.editor).text = "Paris"
        view.findViewById<View>(R.id.menu_button).performClick()
        assertEquals(4, events.size)
        assertEquals(View.GONE, view.findViewById<View>(R.id.suggestions_section).visibility)
    }

    @Test
    fun homeSearchOffersCurrentLocationAndBackClosesSearch() {
        // true opens search for home, which shows the use-location button.
        fragment.openLocationSearch(true)
        val view = fragment.locationSearchView!!
        var useLocation = 0
        view.useLocationSignal.add { useLocation++ }
        val button = view.findViewById<View>(R.id.button)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        assertEquals(1, useLocation)
        // One click fires useLocationSignal once and disables the button.
        assertFalse(button.isEnabled)
        view.findViewById<View>(R.id.back_button).performClick()
        // Back detaches the view from its parent and clears the fragment's reference to it.
        assertNull(fragment.locationSearchView)
        assertNull(view.parent)
    }

    @Test
    fun typedTextListsKnownPlacesAndTapPicksOne() {
        val model = fragment.app.model
        var changes = 0
        model.selectedLocation.change.add { changes++ }
        // Opens search only when none is open, sets the editor text, and idles so the filtered
        // list is laid out.
        fun search(home: Boolean, text: String): RecyclerView {
            if (fragment.locationSearchView == null) fragment.openLocationSearch(home)
            fragment.locationSearchView!!.findViewById<TextView>(R.id.editor).text = text
            shadowOf(Looper.getMainLooper()).idle()
            return fragment.locationSearchView!!.findViewById(R.id.suggestion_list)
        }
        fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }

        // Matching ignores case: NEW finds New York, shown with its country.
        assertEquals(listOf("New York, United States"), search(false, "NEW").rows())
        search(false, "zzz")
        assertEquals(listOf(R.id.no_results_section), fragment.locationSearchView!!.visibleSections())
        // Empty text leaves the list with no rows rather than listing every place.
        assertEquals(0, search(false, "").adapter!!.itemCount)
        val view = fragment.locationSearchView!!
        // Tapping a row outside home mode selects that place and takes the view off screen.
        search(false, "pra").apply { assertEquals(listOf("Prague, Czechia"), rows()) }.getChildAt(0).performClick()
        assertEquals("3067696", model.selectedLocation.id)
        assertNull(view.parent)

        // In home mode the tap also stores the id as home_id in the location_manager preferences.
        // The two taps give two selection changes.
        search(true, "new").getChildAt(0).performClick()
        assertEquals("5128581", model.selectedLocation.id)
        assertEquals("5128581", fragment.requireContext().getSharedPreferences("location_manager", 0).getString("home_id", null))
        assertEquals(2, changes)
        assertNull(fragment.locationSearchView)
    }
}
