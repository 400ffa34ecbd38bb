/*
 * Renders the game's image ad for position 1000618 from each source that AdServer can be routed
 * to, and checks what the game hears through imageAdResultWithName, what appears in the window and
 * what the ad server records. setUp starts the activity with permissions granted and empties the
 * hit log; tearDown resets the route so it does not carry into the next test. until, hit and
 * result poll while idling the main looper, and VideoAdTest reuses the first two; show and close
 * wrap the open, render and close steps the game performs.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.base.helper.StorageHelper;
import com.ixlabex.wjnc.R;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.Supplier;

import com.android.base.net.HostConfig;

import standin.AdServer;

/** The game's image ad (test mode: position 1000618) from each source the ad server routes it to. */
@RunWith(RobolectricTestRunner.class)
public class ImageAdTest {
    /**
     * The base of the server's file URLs, which the landing and deep-link targets are compared
     * against.
     */
    private static String files() {
        return HostConfig.baseUrl() + "files/";
    }
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Game.start();
        Game.grantPermissions(activity);
        AdServer.hits().clear();
    }

    @After
    public void tearDown() {
        // Null source and click put position 1000618 back on the route that
        // noAdOrAClosedViewAnswers0 also uses for its second half.
        AdServer.route(1000618, null, null);
    }

    /** Polls (idling the main looper) until found gives a value. */
    static <T> T until(Supplier<T> found) {
        long end = System.currentTimeMillis() + 10000;
        // The looper is idled after every failed check, so posted work runs between tries; there
        // is no sleep, so the loop spins until it succeeds or reaches the ten-second deadline.
        for (T t; System.currentTimeMillis() < end; Game.idle()) {
            if ((t = found.get()) != null) {
                return t;
            }
        }
        // On timeout the message lists both the scripts the game received and the ad server's
        // hits, to show where the flow stopped.
        throw new AssertionError("never came; game got " + Cocos2dxJavascriptJavaBridge.scripts + ", ad server " + AdServer.hits());
    }

    /** The ad server's record with all these "key=value" pairs. */
    static Map<String, String> hit(String... pairs) {
        return until(() -> {
            // Copies the list, so hits recorded while it is being scanned do not disturb the
            // iteration.
            for (Map<String, String> hit : new ArrayList<>(AdServer.hits())) {
                boolean all = true;
                for (String pair : pairs) {
                    // Splits each pair at its first '=': "posId=1000618" checks that
                    // hit.get("posId") equals "1000618". A missing key gives null and fails that
                    // pair; with no pairs at all, the first hit matches.
                    all &= pair.substring(pair.indexOf('=') + 1).equals(hit.get(pair.substring(0, pair.indexOf('='))));
                }
                if (all) {
                    return hit;
                }
            }
            return null;
        });
    }

    private static String result(String viewName, String code) {
        return until(() -> {
            for (String s : new ArrayList<>(Cocos2dxJavascriptJavaBridge.scripts)) {
                // Looks for the view name and the code as quoted JSON text inside the script, e.g.
                // "v" and "code":"0".
                if (s.startsWith("imageAdResultWithName(") && s.contains("\"" + viewName + "\"") && s.contains("\"code\":\"" + code + "\"")) {
                    return s;
                }
            }
            return null;
        });
    }

    /** The game opens view v and asks for its ad; returns the ad layout once the game has heard "1". */
    private View show(String source, String click) {
        // source chooses which ad source serves the position, and click chooses the interaction
        // that the api ad uses.
        AdServer.route(1000618, source, click);
        // Status 1 marks view v as open before its ad is requested.
        AppActivity.viewOpenStatus("v", 1);
        AppActivity.renderImageAd("v", 300, 150, 0.1f);
        // Reads the first imageAdResultWithName in the list, so earlier results must already be
        // gone; the clear below removes this one for the next show.
        assertEquals("1", JSON.parseObject(Game.await("imageAdResultWithName")).getString("code"));
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        // Looked up through the window, so the layout is found wherever it is attached; the result
        // is null if none was added.
        return activity.getWindow().findViewById(R.id.ad_layout);
    }

    private void close() {
        AppActivity.closeImageAd();
        Game.idle();
        // After closeImageAd and an idle, the layout must no longer be anywhere in the window.
        assertNull(activity.getWindow().findViewById(R.id.ad_layout));
    }

    @Test
    public void eachSourcesAdReachesTheGameAndTheScreen() {
        View ad = show("api", "lp");
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Ad 1000618", ((TextView) ad.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Stand-in ad of position 1000618", ((TextView) ad.findViewById(R.id.tv_des)).getText().toString());
        // The api source records an exposure hit with adType 1009 and codeId "api_1000618", plus a
        // pv track.
        hit("path=hit", "action=exposure", "adType=1009", "posId=1000618", "codeId=api_1000618");
        hit("path=track", "type=pv", "posId=1000618");
        close();

        // Each row pairs a template source with the adType its hits carry.
        String[][] templates = {{"gdt", "1057"}, {"jh", "1059"}};
        for (String[] source : templates) {
            ViewGroup container = show(source[0], "").findViewById(com.android.base.R.id.container);
            assertEquals(View.VISIBLE, container.getVisibility());
            // The container's last child is the template ad; clicking it must produce the click
            // hit checked below.
            container.getChildAt(container.getChildCount() - 1).performClick();
            hit("path=hit", "action=exposure", "adType=" + source[1], "codeId=" + source[0] + "_1000618");
            hit("path=hit", "action=click", "adType=" + source[1]);
            // The game opens the view again before closing it: the new ad replaces the one shown.
            show(source[0], "");
            // A count of one after the second show means the earlier ad was removed, not kept
            // beside the new one.
            assertEquals(1, container.getChildCount());
            // The ad is closed twice, here and inside close, which then checks that the layout is
            // gone after the repeated close.
            AppActivity.closeImageAd();
            close();
        }
    }

    @Test
    public void noAdOrAClosedViewAnswers0() {
        // Empty source and click leave the server with no ad to give, so the game hears code 0 and
        // no layout is added.
        AdServer.route(1000618, "", "");
        AppActivity.viewOpenStatus("v", 1);
        AppActivity.renderImageAdToBottom("v", 300, 150, 0f);
        result("v", "0");
        assertNull(activity.getWindow().findViewById(R.id.ad_layout));

        AdServer.route(1000618, null, null);
        // Status 0 marks view w as closed; rendering for a closed view answers 0 even though the
        // route is back on the server's default.
        AppActivity.viewOpenStatus("w", 0);
        AppActivity.renderImageAd("w", 300, 150, 0f);
        result("w", "0");
        assertNull(activity.getWindow().findViewById(R.id.ad_layout));
    }

    private Intent click(String interaction) {
        View ad = show("api", interaction);
        // Clears earlier started activities, so the intent returned below is the one this click
        // started.
        shadowOf(activity).clearNextStartedActivities();
        ad.findViewById(R.id.container_native).performClick();
        return until(() -> shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void apiAdClickFollowsItsInteraction() {
        Intent deepLink = click("deeplink");
        assertEquals(Intent.ACTION_VIEW, deepLink.getAction());
        // The deeplink interaction opens the deep-link page with ACTION_VIEW.
        assertEquals(files() + "deeplink_1000618.html?size=512", deepLink.getDataString());
        Map<String, String> tracked = hit("path=track", "type=click");
        // The click tracker must carry numeric dx and ut values; on failure the message shows the
        // whole hit.
        assertTrue(tracked.toString(), tracked.get("dx").matches("\\d+") && tracked.get("ut").matches("\\d+"));
        hit("path=hit", "action=click", "downloadApp=false");
        // A later tap: its click tracker carries that tap's times, not the first click's.
        View target = activity.getWindow().findViewById(R.id.container_native);
        // Raw down and up events at (5,5) are dispatched instead of performClick, so the view
        // receives an actual touch with its coordinates and times.
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // Waits for a click tracker whose dt is not "0", which the first click did not produce.
        until(() -> new ArrayList<>(AdServer.hits()).stream().filter(h -> "click".equals(h.get("type")) && !"0".equals(h.get("dt"))).findFirst().orElse(null));
        close();

        assertEquals(files() + "landing_1000618.html?size=512", click("lp").getDataString());
        close();

        // With the download interaction, a click starts a download that shows a notification while
        // it runs, then an install intent for the saved APK.
        View ad = show("api", "download");
        ad.findViewById(R.id.container_native).performClick();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification is up while downloading; by the time the install intent is started it
        // has been removed.
        assertEquals(1, shadowOf(notifications).size());
        Intent install = until(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is in the download folder under StorageHelper's root dir, named after the
        // install URI's last segment, and holds 204800 bytes.
        File apk = new File(new File(StorageHelper.with(activity).getRootDir(), "download"), install.getData().getLastPathSegment());
        assertEquals(204800, apk.length());
        assertEquals(0, shadowOf(notifications).size());
        hit("path=hit", "action=download_finished", "downloadApp=true");
    }
}
