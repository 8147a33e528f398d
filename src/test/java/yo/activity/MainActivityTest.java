/*
 * Starts MainActivity through Robolectric and checks that it is resumed after setup and that a
 * landscape stage exists once the splash has finished. It then checks that destroying the activity
 * disposes the splash ad controller.
 */
package yo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import yo.app.view.ads.StubNativeSplashAdController;

/** The start: README's run command launches the app through this test. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsThroughSplashAndDisposesItOnDestroy() {
        // setup runs create, start, postCreate, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        MainFragment fragment = activity.getFragment();
        // The splash's onFinish starts the landscape stage.
        assertNotNull(fragment.app.requireStage());
        // The cast fails with ClassCastException unless the fragment holds the stub controller.
        StubNativeSplashAdController splash = (StubNativeSplashAdController) fragment.splashAdController;
        // Stepping through pause and stop before destroy follows the real closing order.
        controller.pause().stop().destroy();
        assertTrue(splash.isDisposed());
    }
}
