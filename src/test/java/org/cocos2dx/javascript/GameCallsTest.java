/*
 * Covers the static game calls on AppActivity that answer through the JS bridge: app info,
 * environment and version, clipboard and toast, package checks and app launching, analytics
 * uploads with device properties, and the load background, back key and lifecycle callbacks. The
 * helpers locate and uploaded are public and are also used by AppStartTest; values and answer turn
 * a JSON callback into a space-joined string for a single assertEquals. Each test starts its own
 * activity through Game.start, except the lifecycle test, which builds the activity directly so it
 * can drive recreate, pause and restart.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.base.helper.Pref;
import com.ixlabex.framework.analytics.event.EventBuilder;
import com.ixlabex.framework.application.App;
import com.ixlabex.framework.network.handler.CommonParams;
import com.ixlabex.framework.utils.LocationHelper;
import com.ixlabex.wjnc.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    /** The device's last known location (LocationHelper outlives a test's app: drop its client). */
    public static void locate(Context context, double lat, double lon) {
        LocationHelper.getInstance().stopLocation();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Only a last known GPS fix is set on Robolectric's LocationManager; no location updates
        // are sent.
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The uploaded event's properties; flush() stands for the SDK's timer. */
    public static JSONObject uploaded(String event, String value) throws InterruptedException {
        // Granted on every call, because each test runs with a new application that starts without
        // it.
        shadowOf(App.instance()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE); // granted at install
        // Each round idles the looper, flushes, scans the server's events and then sleeps 50 ms;
        // after ten seconds it fails with AssertionError.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            Game.idle();
            SensorsDataAPI.sharedInstance().flush();
            // toArray takes a snapshot, so uploads arriving from other threads during the scan do
            // not disturb the iteration.
            for (String json : StandInServer.analyticsEvents().toArray(new String[0])) {
                JSONObject e = JSON.parseObject(json), properties = e.getJSONObject("properties");
                // Matches on the event name and on any property equal to value, not on a named
                // key: ("AppClick", "buy-7") finds the click whichever property holds buy-7.
                if (event.equals(e.getString("event")) && properties.containsValue(value)) {
                    return properties;
                }
            }
        }
        throw new AssertionError(event + " " + value + " not uploaded");
    }

    private static String values(JSONObject json, String... keys) {
        // A missing key comes back null from getString and is joined as "null"; an empty value
        // leaves two spaces in a row, as in the "shop  default" expectation with an empty userId.
        return Arrays.stream(keys).map(json::getString).collect(Collectors.joining(" "));
    }

    private static String answer(String function, String... keys) {
        JSONObject json = JSON.parseObject(Game.await(function));
        // Clears every script after reading, so the next answer for the same function waits for a
        // new call instead of returning this one.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        return values(json, keys);
    }

    @Test
    public void infoCalls() {
        AppActivity activity = Game.start();
        locate(activity, 30.5, 114.25);
        App.user().setUserId("42").setNickName("nick").setPhotoUrl("p.png").setAccessKey("key");
        CommonParams.commonParams().clear(); // as in a new process (Robolectric keeps statics)
        Game.grantPermissions(activity);
        // After the permissions are granted the oaid is stored in Pref; it is expected to be 36
        // characters long.
        String oaid = Pref.getString("oaid", "");
        assertEquals(36, oaid.length());
        // gps is "lat,lon" from the located fix: 30.5 and 114.25 become "30.5,114.25".
        assertEquals(oaid + " 30.5,114.25", CommonParams.commonParams().get("oaid") + " " + CommonParams.commonParams().get("gps"));
        AppActivity.getAppInfo();
        // The expected values follow the key order below: version 1.3.0, env 0, the oaid, channel
        // default, the ANDROID_ID set by Game.start, the gps pair, then the user fields set above.
        assertEquals("1.3.0 0 " + oaid + " default 5d1e6c2a9b3f4a70 30.5,114.25 42 p.png nick key",
                answer("getAppInfoCallback", "versionName", "env", "oaid", "channel", "deviceId", "gps", "userId",
                        "photoUrl", "nickName", "accessKey"));
        AppActivity.getEnv();
        // appEnv receives a bare value, not JSON, so await's result is compared directly.
        assertEquals("0", Game.await("appEnv"));
        AppActivity.getAppVersionName();
        assertEquals("1.3.0", answer("getAppVersionNameCallback", "versionName"));
        // Two seconds of looper time let the splash finish before its state is asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppActivity.getSplashAdState();
        assertEquals("1", Game.await("onSplashAdDone"));
    }

    @Test
    public void clipboardToastAndOtherApps() {
        AppActivity activity = Game.start();
        AppActivity.copyText("inv-1");
        AppActivity.showToast("hello");
        assertEquals("inv-1", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // The app's own package is installed under Robolectric, so the answer is code 1 with task
        // id 7 echoed back.
        AppActivity.isPkgInstalled("com.ixlabex.wjnc", 7);
        assertEquals("1 7", answer("getPkgInstallCallback", "code", "taskId"));
        AppActivity.isPkgInstalled("no.such.app", 8);
        assertEquals("0", answer("getPkgInstallCallback", "code"));
        // Opening the app's own package starts its launcher activity, which the next started
        // intent shows to be AppActivity.
        AppActivity.openApp("com.ixlabex.wjnc");
        assertEquals("1", answer("openAppCallback", "code"));
        assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AppActivity.openAppByScheme("com.other", "other://page/1");
        assertEquals("1", answer("openAppCallback", "code"));
        assertEquals("other://page/1", shadowOf(activity).getNextStartedActivity().getDataString());
        // checkActivities(true) makes startActivity fail when no activity matches the intent, so
        // the second scheme URL answers code 0.
        shadowOf(activity.getApplication()).checkActivities(true); // nothing handles the link
        AppActivity.openAppByScheme("com.other", "other://page/2");
        assertEquals("0", answer("openAppCallback", "code"));
    }

    @Test
    public void analytics() throws Exception {
        AppActivity activity = Game.start();
        locate(activity, 22.5, 113.75);
        Game.grantPermissions(activity);
        // A sticky battery broadcast with level 40 of scale 50 and a charging status: 40/50 is 80
        // percent, which shows up below as battery_level 80 and is_charging true.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        Game.idle();
        AppActivity.hitClick("shop", "buy-7");
        AppActivity.hitPageView("page-7");
        // The expected values follow the key order: element_page shop, an empty userId, channel
        // default, imei equal to the ANDROID_ID, charging true, level 80, is_anonymity 0, area 0,
        // the located 22.5 and 113.75, product wjnc and the stored oaid.
        assertEquals("shop  default 5d1e6c2a9b3f4a70 true 80 0 0 22.5 113.75 wjnc " + Pref.getString("oaid", ""),
                values(uploaded("AppClick", "buy-7"), "element_page", "userId", "channel", "imei",
                        "is_charging", "battery_level", "is_anonymity", "area", "lat", "lon", "product", "oaid"));
        uploaded("AppPageView", "page-7");
        App.user().isRestricted = true;
        EventBuilder.create("Area").putString("case", "restricted").putString("area", "caller's").send(true);
        // With the user restricted, the "caller's" area set on the event is replaced, so the
        // uploaded area is "1".
        assertEquals("1", uploaded("Area", "restricted").getString("area"));
        locate(activity, 0, 0); // a fix at (0,0) counts as none
        // Restarting location makes the helper read the new (0,0) fix, so the next event's area is
        // "2".
        LocationHelper.getInstance().startLocation(activity, null);
        Game.idle();
        EventBuilder.create("Area").putString("case", "no fix").send(true);
        assertEquals("2", uploaded("Area", "no fix").getString("area"));
    }

    @Test
    public void loadBgBackKeyAndLifecycle() {
        // Game.start is not used here, so the bridge's script list is cleared by hand.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity.hideLoadBg();
        // hideLoadBg sets the view to GONE but leaves it in the layout.
        assertEquals(View.GONE, app.get().findViewById(R.id.load_bg).getVisibility());
        app.recreate();
        // The activity built by recreate has no load_bg view at all.
        assertNull(app.get().findViewById(R.id.load_bg));
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key reaches the game as onBackCallback with argument 4, which is the value of
        // KEYCODE_BACK.
        assertEquals("4", Game.await("onBackCallback"));
        // Pausing and stopping sends onStopCallback(1); restarting afterwards sends
        // onRestartCallback(1).
        app.pause().stop();
        assertEquals("1", Game.await("onStopCallback"));
        app.restart();
        assertEquals("1", Game.await("onRestartCallback"));
    }
}
