/*
 * Plays the rewarded video for position 1000620 through ShadowVideoView, calling the prepared,
 * completion and error listeners by hand because Robolectric plays nothing. The game hears
 * videoAdResult 1 when the video is shown, 2 after it has finished and been closed, and 0 when no
 * ad is routed or the player fails. Server hits are checked with ImageAdTest's helpers, and
 * tearDown resets the route.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;

import com.android.base.net.HostConfig;

import standin.AdServer;

/** The rewarded video (test mode: position 1000620); the video's player is driven through ShadowVideoView. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Game.start();
        Game.grantPermissions(activity);
        AdServer.hits().clear();
    }

    @After
    public void tearDown() {
        AdServer.route(1000620, null, null);
    }

    private static void awaitResult(String code) {
        // Matches the whole script exactly, e.g. "videoAdResult(2)", so an earlier "1" does not
        // satisfy a wait for "2"; returning code is only a way to end the poll.
        ImageAdTest.until(() -> new ArrayList<>(Cocos2dxJavascriptJavaBridge.scripts).contains("videoAdResult(" + code + ")") ? code : null);
    }

    /** The game asks for the video; returns the shown video's root (the video, then its close button). */
    private ViewGroup play() {
        AppActivity.renderVideoAd();
        assertEquals("1", Game.await("videoAdResult"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's content frame holds one root; its child 0 is the VideoView and its child 1
        // is the close button.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void videoPlaysToItsEndAndTheGameHears2() {
        ViewGroup root = play();
        ShadowVideoView video = shadowOf((VideoView) root.getChildAt(0));
        assertEquals(HostConfig.baseUrl() + "files/video_1000620.mp4?size=204800", video.getVideoURIString());
        // Calling onPrepared directly is how playback begins here; the exposure hit and the pv
        // track must follow it.
        video.getOnPreparedListener().onPrepared(null);
        ImageAdTest.hit("path=hit", "action=exposure", "posId=1000620");
        ImageAdTest.hit("path=track", "type=pv", "posId=1000620");
        video.getOnCompletionListener().onCompletion(null);
        // blnVideoCompleted is set by completion alone, before the close button is pressed.
        assertTrue(activity.blnVideoCompleted);
        ImageAdTest.hit("path=hit", "action=reward");
        // Closing after completion gives the game result 2 and records a close hit.
        root.getChildAt(1).performClick();
        awaitResult("2");
        ImageAdTest.hit("path=hit", "action=close");
    }

    @Test
    public void noAdOrAVideoErrorAnswers0() {
        AdServer.route(1000620, "", "");
        AppActivity.renderVideoAd();
        assertEquals("0", Game.await("videoAdResult"));

        AdServer.route(1000620, null, null);
        // Cleared so that play's await reads the new "1" rather than the earlier "0".
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        ViewGroup root = play();
        // A player error (what 1, extra 0) ends the video: the game hears 0 and the dialog is no
        // longer showing.
        shadowOf((VideoView) root.getChildAt(0)).getOnErrorListener().onError(null, 1, 0);
        awaitResult("0");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
