// Stand-in for the ad network's native splash ad: no ad is loaded; the dialog, when built,
// shows the given view.
package yo.app.view.ads

import android.app.AlertDialog
import android.view.View
import yo.activity.MainFragment

class StubNativeSplashAdController(fragment: MainFragment) : NativeSplashAdController(fragment, 0, 0) {
    val isDisposed: Boolean
        get() = isFinishing

    override fun doBuildDialog(view: View): AlertDialog.Builder = AlertDialog.Builder(fragment.requireActivity()).setView(view)
}
