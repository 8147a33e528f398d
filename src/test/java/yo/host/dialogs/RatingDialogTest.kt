/*
 * Checks RatingDialog in a Robolectric MainActivity. While the dialog is shown, a timer keeps
 * raising Analytics.updateCount, and cancelling or calling stop halts it. With the five_star_trick
 * remote flag set, the chosen star count sends the rate button to either an ACTION_VIEW or an
 * ACTION_SENDTO intent.
 */
package yo.host.dialogs

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import yo.activity.MainActivity
import yo.app.R
import yo.host.Host
import yo.host.stats.events.Analytics
import yo.host.stats.events.Statistics
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RatingDialogTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * Shows a fresh dialog, sets the stars and clicks rate, returning the intent that gets
     * started. The rate button stays gone until a rating is set.
     */
    private fun rate(stars: Float): Intent {
        val rating = RatingDialog(activity.fragment)
        rating.show()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val button = dialog.findViewById<View>(R.id.rate_button)!!
        assertEquals(View.GONE, button.visibility)
        dialog.findViewById<RatingBar>(R.id.ratingBar)!!.rating = stars
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun votesGoToStoreOrFeedbackAndTimerTicksWhileShown() {
        val rating = RatingDialog(activity.fragment)
        rating.show()
        var updates = Analytics.updateCount
        // Two updates are expected in 4100 ms. The extra 100 ms past four seconds leaves room for
        // a tick that falls exactly at four seconds.
        looper.idleFor(Duration.ofMillis(4100))
        assertEquals(updates + 2, Analytics.updateCount)
        ShadowDialog.getLatestDialog().cancel()
        updates = Analytics.updateCount
        looper.idleFor(Duration.ofMillis(4100))
        assertEquals(updates, Analytics.updateCount)

        // Showing the dialog again restarts the timer. stop must halt it even while the dialog is
        // still up.
        rating.show()
        rating.stop()
        looper.idleFor(Duration.ofMillis(4100))
        assertEquals(updates, Analytics.updateCount)

        Host.getInstance().remoteConfig.setBoolean("five_star_trick", true)
        // Five stars lead to ACTION_VIEW and mark the app as rated, while three stars lead to
        // ACTION_SENDTO.
        assertEquals(Intent.ACTION_VIEW, rate(5f).action)
        assertTrue(Statistics.isRated)
        assertEquals(Intent.ACTION_SENDTO, rate(3f).action)
    }

    @Test
    fun withoutTheRemoteFlagNoRatingBarShows() {
        // Here five_star_trick is left unset, and the rating bar stays gone.
        RatingDialog(activity.fragment).show()
        val bar = ShadowDialog.getLatestDialog().findViewById<View>(R.id.ratingBar)
        assertEquals(View.GONE, bar.visibility)
    }
}
