/*
 * Shared setup and polling helpers for every test in the package. start resets static state that
 * outlives a test (the bridge's script list, FileProvider's cached roots, the previous activity's
 * EventBus registration), gives the device an ANDROID_ID, starts StandInServer at HostConfig's
 * base URL, and then builds AppActivity through its whole setup. grantPermissions answers the
 * permission request that start's activity made, and await polls the bridge's script list, idling
 * the main looper, until the game has received a given call.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.android.base.net.HostConfig;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Map;

import standin.StandInServer;

/**
 * Plays the host's parts for the tests and the start: starts AppActivity as Android does (App from the manifest
 * first), with the stand-in server running, answers its permission request, and reads what the game receives.
 */
public final class Game {

    public static AppActivity start() {
        // A device has an ANDROID_ID; Robolectric's has none until it is given one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5d1e6c2a9b3f4a70");
        // Started before the activity is built, so requests made while the activity sets up have a
        // server to reach.
        StandInServer.start(HostConfig.baseUrl());
        // Emptied so that await only matches calls made during the current test.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        // Each test is a new process: FileProvider reads its roots (this test's data dir) anew.
        try {
            // sCache is a private static map; clearing it through reflection makes the next
            // FileProvider lookup rebuild its roots, and if the field is missing the test fails
            // with AssertionError.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // An earlier test's activity is gone: it no longer hears the app's events.
        if (AppActivity.myAct != null) {
            EventBus.getDefault().unregister(AppActivity.myAct);
        }
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // get returns it.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** The user allows what AppActivity asked for: the system grants it and answers the activity. */
    public static void grantPermissions(AppActivity activity) {
        // Only the most recent request is answered; any earlier requests from the same activity
        // are left without a result.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        // Runs the work that the result callback posted to the main looper.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the game has received a call of the function, and returns the call's argument. */
    public static String await(String function) {
        // The ten-second deadline is wall-clock time; the looper is idled on every round so that
        // both main-thread work and results from background threads can arrive.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            for (String script : Cocos2dxJavascriptJavaBridge.scripts) {
                if (script.startsWith(function + "(")) {
                    // Strips "name(" and the closing ")": for the script "appEnv(0)" and the
                    // function "appEnv" it returns "0". The first match in list order wins, and it
                    // stays in the list.
                    return script.substring(function.length() + 1, script.length() - 1);
                }
            }
            try {
                // The 20 ms pause gives background threads time to run between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(function + " never reached the game; it got " + Cocos2dxJavascriptJavaBridge.scripts);
    }
}
