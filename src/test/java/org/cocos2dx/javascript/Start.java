/*
 * Runs the whole start once as a walk-through rather than a check: start the activity, grant the
 * permissions, let five seconds of main-looper time pass, make the game's first three calls and
 * wait for two of the answers. Nothing is asserted beyond those waits; every script the bridge
 * received is printed to standard output with the prefix "game <- ".
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start (README): App and AppActivity come up from the manifest under Robolectric with the stand-in server,
 * the user allows the permissions, the game makes its first calls, and every script the game receives is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        AppActivity activity = Game.start();
        Game.grantPermissions(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppActivity.getSplashAdState();
        AppActivity.getAppInfo();
        // register's answer is not awaited; it is printed only if it arrived while the two awaits
        // were polling.
        AppActivity.register();
        Game.await("getAppInfoCallback");
        Game.await("onSplashAdDone");
        for (String script : Cocos2dxJavascriptJavaBridge.scripts) {
            System.out.println("game <- " + script);
        }
    }
}
