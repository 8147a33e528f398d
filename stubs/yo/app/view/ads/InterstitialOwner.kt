// Stand-in for the ad network's interstitial ad: it shows nothing and reports at once that it
// was closed.
package yo.app.view.ads

import android.app.Activity

class InterstitialOwner {
    var isLoaded = true

    fun show(activity: Activity, onClose: () -> Unit) = onClose()
}
