/*
 * Checks one cold start of AppActivity from start to finish: the App class comes from the
 * manifest, the loading background and splash view are on screen, three permissions are requested
 * in order, and the activity is registered on the default EventBus. Advancing the main looper
 * three seconds lets the splash finish, and then the game's splash-state query is answered with
 * "1". The second half grants the permissions, builds a second AppActivity and counts "Startup"
 * analytics events on StandInServer to show that the event is uploaded only once.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.ixlabex.framework.activity.SplashView;
import com.ixlabex.framework.application.App;
import com.ixlabex.wjnc.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appComesUpAndAnswersTheSplashStateOnceTheSplashHasFinished() throws InterruptedException {
        AppActivity activity = Game.start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertNotNull(activity.findViewById(R.id.load_bg));
        assertNotNull(findSplash(activity));
        // The lists are compared position by position, so the three permissions must be requested
        // in exactly this order.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertTrue(EventBus.getDefault().isRegistered(activity));
        // isSplashAdDone is read directly from the same package; it is still false because no
        // looper time has passed yet.
        assertFalse(activity.isSplashAdDone);

        // Robolectric's main looper runs no delayed work until told to; idleFor moves its clock
        // three seconds so that the splash's timed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(findSplash(activity));
        // getSplashAdState only sends the answer; Game.await idles the looper until
        // "onSplashAdDone(1)" reaches the bridge, then returns the text between the parentheses.
        AppActivity.getSplashAdState();
        assertEquals("1", Game.await("onSplashAdDone"));

        // Startup is tracked once at every start; analytics uploads once the permissions have started it.
        Game.grantPermissions(activity);
        EventBus.getDefault().unregister(activity); // the first screen is gone
        // Emptying the server's log first means the final count sees only events from the second
        // activity and later flushes.
        StandInServer.analyticsEvents().clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        // uploaded polls for up to ten seconds, flushing the analytics SDK on each round, until a
        // Startup event with a "start" property is on the server.
        GameCallsTest.uploaded("Startup", "start");
        // The one-second wait and the second poll give any duplicate upload time to arrive before
        // the count; a second Startup event would make the count 2 and fail the test.
        Thread.sleep(1000);
        GameCallsTest.uploaded("Startup", "start");
        assertEquals(1, StandInServer.analyticsEvents().stream().filter(e -> e.contains("\"Startup\"")).count());
    }

    /**
     * Scans only the direct children of the content frame, so a SplashView nested deeper is not
     * found; returns null when none is attached, which is how the test sees that the splash has
     * been removed.
     */
    private static SplashView findSplash(AppActivity activity) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof SplashView) {
                return (SplashView) content.getChildAt(i);
            }
        }
        return null;
    }
}
