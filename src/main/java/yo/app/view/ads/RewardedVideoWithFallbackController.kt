package yo.app.view.ads

import android.app.Activity
import rs.lib.mp.event.Signal

/**
 * Plays the rewarded video, or the interstitial when no video is loaded; onFinish tells whether
 * the user earned the reward (a watched interstitial counts).
 */
class RewardedVideoWithFallbackController(
    private val activity: Activity,
    private val rewardedVideoOwner: RewardedVideoOwner,
    private val interstitialOwner: InterstitialOwner,
) {
    val onFinish = Signal<FinishEvent>()
    private var isDisposed = false

    class FinishEvent(val success: Boolean)

    fun show() {
        when {
            rewardedVideoOwner.isLoaded -> rewardedVideoOwner.show(activity) { finish(it) }
            interstitialOwner.isLoaded -> interstitialOwner.show(activity) { finish(true) }
            else -> finish(false)
        }
    }

    private fun finish(success: Boolean) {
        if (!isDisposed) {
            onFinish.dispatch(FinishEvent(success))
        }
    }

    fun dispose() {
        isDisposed = true
        onFinish.removeAll()
    }
}
