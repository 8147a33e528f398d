/*
 * Creates the app and the splash ad controller, starts the app from the dialog's callback, and
 * disposes the controller on destroy. It forwards activity results to its launcher. It can also
 * lay a location search view over its root, where a chosen place becomes the selected location or
 * the fixed home.
 */
package yo.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import common.lib.android.ui.ActivityLauncher
import common.lib.android.ui.intent.UriOpener
import common.lib.android.util.StoreUtil
import rs.lib.mp.locale.Localization
import yo.app.MainApp
import yo.app.R
import yo.app.view.ads.NativeSplashAdController
import yo.app.view.ads.StubNativeSplashAdController
import yo.host.HostModel
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationManager
import yo.location.ui.mp.search.model.state.SearchState
import yo.location.ui.mp.search.view.LocationSearchItem
import yo.location.ui.mp.search.view.LocationSearchView

/**
 * The app's one fragment: creates the app, opens the splash ad, then starts the landscape.
 */
class MainFragment : Fragment() {
    lateinit var app: MainApp
    lateinit var splashAdController: NativeSplashAdController
    val activityLauncher = ActivityLauncher()
    /**
     * Both helpers send mail the same way and differ only in the subject.
     */
    val feedbackHelper = FeedbackHelper(this, "Feedback")
    val issueReporter = FeedbackHelper(this, "Issue report")
    var locationSearchView: LocationSearchView? = null
        private set

    /**
     * Holds only while the host activity is MainActivity; otherwise the cast throws.
     */
    val mainActivity: MainActivity
        get() = requireActivity() as MainActivity

    val locationModel: HostModel
        get() = app.model

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        app = MainApp(this)
        splashAdController = StubNativeSplashAdController(this)
        // Until this callback runs, the app has no stage, so requireStage throws and loadLandscape
        // returns null.
        splashAdController.openDialog { app.start() }
    }

    /**
     * A bare FrameLayout, so openLocationSearch can cast the root to ViewGroup and stack the
     * search view on top.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onDestroy() {
        splashAdController.dispose()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ActivityLauncher ignores other request codes and drops its listeners after delivering
        // one result.
        activityLauncher.onActivityResult(requestCode, resultCode, data)
    }

    fun getHostActivity(): Activity = requireActivity()

    fun showStoreRating() = UriOpener.open(requireActivity(), Uri.parse(StoreUtil.getProductPageUrl()))

    /** The weather came from the old providers: forget it. */
    fun onWeatherSettingsChanged() {
        val location = app.model.selectedLocation
        // Resetting before the dispatch lets listeners see the cleared state.
        location.state.reset()
        location.change.dispatch()
    }

    /**
     * Shows the location search over the app; home starts it in the home search. Typed text lists the
     * known places, and a tapped place is selected (or becomes the home) before the search closes.
     */
    fun openLocationSearch(home: Boolean) {
        val root = requireView() as ViewGroup
        // Inflated unattached, and added to the root only after its listeners are wired.
        val view = layoutInflater.inflate(R.layout.location_search_view, root, false) as LocationSearchView
        view.initialize()
        if (home) {
            view.state = SearchState.STATE_HOME_SEARCH
        }
        // Also clears locationSearchView, so a non-null value means the search is on screen.
        val close = {
            view.clearAll()
            root.removeView(view)
            locationSearchView = null
        }
        view.backClickSignal.add { close() }
        view.queryTextSignal.add { text ->
            val items = LocationInfoCollection.find(text).map { LocationSearchItem(it.id, it.formattedName) }
            // Each query resets the state to default, then back to home search in home mode.
            view.state = SearchState.STATE_DEFAULT
            if (home) {
                view.state = SearchState.STATE_HOME_SEARCH
            }
            // Empty text always lists the items, even when there are none; text with no matches
            // shows the translated "Nothing found" instead.
            if (text.isNotEmpty() && items.isEmpty()) view.showNoResults(Localization.get("Nothing found")) else view.showItems(items)
        }
        view.getSearchViewItemCallback().onClick.add { item ->
            val model = app.model
            if (home) {
                // Home mode saves the picked id as the fixed home and refreshes the manager, then
                // selects the HOME id rather than the picked one.
                model.locationManager.fixedHomeId = item.id
                model.locationManager.invalidate()
                model.locationManager.apply()
            }
            model.selectedLocation.select(if (home) LocationManager.HOME else item.id)
            model.selectedLocation.change.dispatch()
            close()
        }
        root.addView(view)
        locationSearchView = view
    }
}
