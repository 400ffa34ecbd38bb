/*
 * Robolectric tests of startZkRead, the game's timed reading task, in its two modes. Mode 2, built
 * by reader(), starts ReadTaskActivity; the test drives its WebView through history updates and
 * advances the main looper's clock. Mode 1, driven by outside(), opens the URL with ACTION_VIEW,
 * then takes the game through pause/stop and restart/resume around a clock advance. Each test
 * reads the task's outcome as the zkTaskResult value the game receives through the JS bridge,
 * where "1" is success and "0" is failure.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.base.net.HostConfig;
import com.meltezo.adsdkgroup.activity.ReadTaskActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** startZkRead: the game's reading task, in the app (ReadTaskActivity) or outside it (browser + TaskDownloader). */
@RunWith(RobolectricTestRunner.class)
public class ZkReadTest {
    /**
     * The article both modes open; the browser intent must carry exactly this string.
     */
    private final String url = HostConfig.baseUrl() + "files/article.html";
    private AppActivity game;

    @Before
    public void setUp() {
        game = Game.start();
        // The permissions are granted before any test calls startZkRead.
        Game.grantPermissions(game);
    }

    private static void wait(int seconds) {
        // Advances the paused main looper's clock by this many seconds and runs every task that
        // falls due in that span. No real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private ActivityController<ReadTaskActivity> reader(int readTime, int jumpTimes) {
        // The 2 selects the in-app reader; readTime and jumpTimes are passed through as given.
        AppActivity.startZkRead(url, 2, readTime, jumpTimes, "page");
        // The reader is started from the activity, so its intent is on the game's shadow, not the
        // application's.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ReadTaskActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its WebView exists
        // before the test touches it.
        return Robolectric.buildActivity(ReadTaskActivity.class, intent).setup();
    }

    /** The user is in the browser for a while, then comes back to the game. */
    private void outside(int readTime, int seconds) {
        // The 1 selects the outside mode, with no jumps required.
        AppActivity.startZkRead(url, 1, readTime, 0, "page");
        // The browser intent is read from the application's shadow, unlike the reader's, which is
        // read from the activity's.
        Intent browser = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Pause and stop are called in order, as happens when the browser covers the game; the
        // clock then moves by `seconds` while the game is stopped.
        system.callActivityOnPause(game);
        system.callActivityOnStop(game);
        wait(seconds);
        // The game comes back through restart, start and resume, so it sees the full return path
        // after the time away.
        system.callActivityOnRestart(game);
        system.callActivityOnStart(game);
        system.callActivityOnResume(game);
    }

    @Test
    public void readInTheAppWithItsJumps() {
        ActivityController<ReadTaskActivity> reader = reader(5, 1);
        // This relies on ReadTaskActivity's layout: the WebView is the third child of the content
        // view's first child. A layout change breaks this cast.
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) reader.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        // The first history update, for the article itself.
        shadowOf(page).getWebViewClient().doUpdateVisitedHistory(page, url, false);
        // 6 seconds is past the 5-second read time, yet the next assertion expects no result,
        // because the one required jump has not happened.
        wait(6);
        assertFalse("time alone is not enough", Cocos2dxJavascriptJavaBridge.scripts.toString().contains("zkTaskResult"));
        // A second, different URL counts as the jump. Only after it does the game get "1".
        shadowOf(page).getWebViewClient().doUpdateVisitedHistory(page, url + "#next", false);
        assertEquals("1", Game.await("zkTaskResult"));
        // After reporting its result, the reader finishes itself.
        assertTrue(reader.get().isFinishing());
    }

    @Test
    public void readOutsideTheApp() {
        // 6 seconds away against a 5-second read time gives "1".
        outside(5, 6);
        assertEquals("1", Game.await("zkTaskResult"));
    }

    @Test
    public void leavingEarlyFails() {
        ActivityController<ReadTaskActivity> reader = reader(30, 0);
        // Only 5 of the 30 seconds pass before the user backs out.
        wait(5);
        reader.get().onBackPressed();
        // The reader is taken through its whole teardown, so the "0" below is what the game hears
        // once the activity is gone.
        reader.pause().stop().destroy();
        assertEquals("0", Game.await("zkTaskResult"));

        // The first case's zkTaskResult script is cleared here, so the second check cannot pass on
        // it.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        // 5 seconds away against a 30-second read time gives "0".
        outside(30, 5);
        assertEquals("0", Game.await("zkTaskResult"));
    }
}
