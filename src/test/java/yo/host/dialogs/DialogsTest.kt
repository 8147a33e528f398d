/*
 * Drives the uninstall and unsupported-version dialogs inside a Robolectric-built MainActivity.
 * Through Robolectric's shadows, it checks which intent each button starts and that the host
 * activity ends up finishing.
 */
package yo.host.dialogs

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yo.activity.MainActivity

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * JUnit makes a new instance of the class for every test method, so each test gets its own
     * activity. setup() takes that activity through create, start and resume.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun uninstallFreeStartsUninstallAndFinishes() {
        val dialog = UninstallFreeDialog.createUninstallDialog(activity)
        dialog.show()
        assertTrue(shadowOf(dialog).title.startsWith("Uninstall"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs whatever the click queued there. This puts the started
        // intent and the finishing flag in place before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DELETE, intent.action)
        assertEquals("package:yo.app.free", intent.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unsupportedVersionOpensStorePageAndFinishes() {
        val dialog = UnsupportedVersionDialog.createDialog(activity, "x86")
        dialog.show()
        assertEquals(":( x86", shadowOf(dialog).title.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://play.google.com/store/apps/details?id=yo.app", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unsupportedVersionFinishesOnBack() {
        // An empty version string is enough here because only dismissal by the back key is
        // checked.
        val dialog = UnsupportedVersionDialog.createDialog(activity, "")
        dialog.show()
        dialog.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
