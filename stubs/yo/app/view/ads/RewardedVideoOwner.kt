// Stand-in for the ad network's rewarded video: it shows nothing and reports at once whether the
// video was watched to the end, as set in isRewarded.
package yo.app.view.ads

import android.app.Activity

class RewardedVideoOwner {
    var isLoaded = true
    var isRewarded = true

    fun show(activity: Activity, onClose: (rewarded: Boolean) -> Unit) = onClose(isRewarded)
}
