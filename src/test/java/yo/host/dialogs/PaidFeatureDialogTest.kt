/*
 * Exercises PaidFeatureDialog in a Robolectric MainActivity. Each test builds a dialog through
 * show, which counts the open, close and finish callbacks in shared fields. The test then clicks
 * views of the resulting AlertDialog and checks texts, visibility, toasts and the counters. The
 * counters are never reset within one test, so later assertions depend on the totals left by
 * earlier steps. The image test writes a JPEG into the cache folder, points the dialog at it
 * through a file URI, and waits for Picasso to deliver it.
 */
package yo.host.dialogs

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import yo.activity.MainActivity
import yo.app.R
import yo.app.view.ads.InterstitialOwner
import yo.app.view.ads.RewardedVideoOwner
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PaidFeatureDialogTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Counters for the open callback given to show, for onCloseCallback and for finishEvent. They
     * add up across every dialog shown in one test.
     */
    private var opened = 0
    private var closed = 0
    private var finished = 0

    /**
     * configure runs after the callbacks are attached and before show, so settings such as
     * trialDaysLeft or a prepared video shape the layout. The returned dialog is whichever
     * AlertDialog Robolectric saw shown last.
     */
    private fun show(configure: PaidFeatureDialog.() -> Unit): AlertDialog {
        // The product number 7 reappears in the expected purchase toast text.
        val dialog = PaidFeatureDialog(activity, "Radar", "Rain on a map", 7)
        dialog.finishEvent.add { finished++ }
        dialog.onCloseCallback = Runnable { closed++ }
        dialog.configure()
        dialog.show { opened++ }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Clicks the view, then idles the main looper, so that work queued by the click has run before
     * the next assertion.
     */
    private fun AlertDialog.click(id: Int) {
        findViewById<View>(id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun buttonsOpenPurchaseTrialVideoOrClose() {
        // One day left shows "Final day" on a red notice. With no rewarded video prepared, the
        // reward box is gone.
        var dialog = show { trialDaysLeft = 1 }
        assertEquals("Final day", dialog.text(R.id.trial_days_left_notice))
        assertEquals(Color.rgb(0xAF, 0x19, 0x00), (dialog.findViewById<View>(R.id.trial_days_left_notice)!!.background as ColorDrawable).color)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.reward_box)!!.visibility)
        dialog.click(R.id.add_button)
        // The purchase button raises a toast and leaves the dialog open.
        assertEquals("Purchase 7 is not available", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        // Try counts as one open and one finish, and dismisses the dialog.
        dialog.click(R.id.try_button)
        assertEquals(1, opened)
        assertEquals(1, finished)
        assertFalse(dialog.isShowing)

        dialog = show { trialDaysLeft = 5 }
        assertEquals("Days left: 5", dialog.text(R.id.trial_days_left_notice))

        // Without a rewarded video, the video button reads "Try" and still opens the feature,
        // which brings opened to 2.
        dialog = show {}
        assertEquals("Try", dialog.text(R.id.watch_reward_video))
        dialog.click(R.id.watch_reward_video)
        assertEquals(2, opened)

        val video = RewardedVideoOwner()
        dialog = show { prepareRewardedVideo(video, InterstitialOwner()) }
        assertEquals("Watch video", dialog.text(R.id.watch_reward_video))
        dialog.click(R.id.watch_reward_video)
        assertEquals(3, opened)

        // With isRewarded false, the watched video grants nothing: opened stays at 3, yet the
        // dialog is dismissed.
        video.isRewarded = false
        dialog = show { prepareRewardedVideo(video, InterstitialOwner()) }
        dialog.click(R.id.watch_reward_video)
        assertEquals(3, opened)
        assertFalse(dialog.isShowing)

        // Not now fires onCloseCallback once. finished reaches 5 because each of the five dialogs
        // that got a click finished once; the 5-day dialog was only read, never closed.
        dialog = show {}
        dialog.click(R.id.not_now)
        assertEquals(1, closed)
        assertEquals(5, finished)
    }

    @Test
    fun videoFallsBackToInterstitial() {
        // An unloaded video falls back to the interstitial, which still opens the feature. When
        // neither is loaded, opened stays at 1.
        val video = RewardedVideoOwner().apply { isLoaded = false }
        show { prepareRewardedVideo(video, InterstitialOwner()) }.click(R.id.watch_reward_video)
        assertEquals(1, opened)
        show { prepareRewardedVideo(video, InterstitialOwner().apply { isLoaded = false }) }.click(R.id.watch_reward_video)
        assertEquals(1, opened)
    }

    /**
     * The land qualifier makes Robolectric use a landscape configuration. There, summary and image
     * are gone even though an icon is set.
     */
    @Test
    @Config(qualifiers = "land")
    fun phoneInLandscapeHidesSummaryAndImage() {
        val dialog = show { iconResId = R.drawable.ic_cloud_queue_grey_24dp }
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.summary)!!.visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.image)!!.visibility)
    }

    @Test
    fun imageIsLoadedForTheLanguageAndBitmapsAreFetched() {
        // Picasso.get() obtains its context from PicassoProvider, and Robolectric does not start
        // content providers unless asked to.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val folder = File(activity.cacheDir, "images").apply { mkdirs() }
        val image = File(folder, "en.jpg")
        // An 8x8 JPEG named after the language is written, so en.jpg exists under the folder used
        // as the base URL.
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The first dialog uses a slash-terminated base URL and one language. The second, whose
        // image is checked, drops the trailing slash and lists en,ru.
        show { setImageBaseUrlAndLanguages(folder.toURI().toString(), "en") }
        val dialog = show {
            iconResId = R.drawable.ic_cloud_queue_grey_24dp
            setImageBaseUrlAndLanguages(folder.toURI().toString().trimEnd('/'), "en,ru")
        }
        val imageView = dialog.findViewById<ImageView>(R.id.image)!!
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.summary)!!.visibility)
        // Decoding happens off the main thread, so the loop alternates idling the main looper and
        // sleeping, for up to 100 rounds, until a BitmapDrawable lands in the view.
        for (i in 0 until 100) {
            if (imageView.drawable is BitmapDrawable) break
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertTrue(imageView.drawable is BitmapDrawable)

        var fetched: Bitmap? = null
        // missing starts non-null, so assertNull proves fetchBitmap returned null for the absent
        // file rather than the variable never being assigned.
        var missing: Bitmap? = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        // Both fetches run on a worker thread that is joined, so blocking loads happen off the
        // main thread.
        Thread {
            fetched = BitmapLoader.fetchBitmap(Picasso.get().load(image))
            missing = BitmapLoader.fetchBitmap(Picasso.get().load(File(folder, "none.jpg")))
        }.apply { start(); join() }
        assertNotNull(fetched)
        assertNull(missing)
        // The failed load of none.jpg is expected to leave a log line starting "Picasso get
        // error".
        assertTrue(ShadowLog.getLogs().any { it.msg.startsWith("Picasso get error") })
    }
}
