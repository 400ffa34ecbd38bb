/*
 * Drives AppActivity.downLoadApp against StandInServer and reads the game's downLoadAppCallback
 * calls one at a time. A successful download must report status "2" with strictly rising current
 * byte counts and a fixed total, then end with status "1", the task id and the package, leaving
 * the file under the app's external files dir. A 404 and an unparseable URL must each end in
 * status "0".
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.base.net.HostConfig;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** downLoadApp: the file is saved and the game follows its progress. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void downloadSavesTheFileAndReportsProgress() {
        AppActivity activity = Game.start();
        // The size query value 307200 is the length that every progress total and the saved file
        // are checked against.
        AppActivity.downLoadApp(HostConfig.baseUrl() + "files/game.apk?size=307200", "com.standin.game", 7);
        JSONObject call;
        long last = 0;
        // Reads progress calls while their status is "2"; the first call with another status ends
        // the loop and stays in call for the checks below. Example: currents 102400, 204800,
        // 307200 each exceed the one before, so last ends at 307200.
        while ("2".equals((call = next()).getString("status"))) {
            assertTrue(call.getLongValue("current") > last);
            last = call.getLongValue("current");
            assertEquals(307200, call.getLongValue("total"));
        }
        assertEquals(307200, last);
        assertEquals("1", call.getString("status"));
        assertEquals(7, call.getIntValue("taskId"));
        assertEquals("com.standin.game", call.getString("pkgName"));
        File file = new File(activity.getExternalFilesDir(null), "download/game.apk");
        assertEquals(307200, file.length());
    }

    @Test
    public void aFailingDownloadReportsStatus0() {
        Game.start();
        // A file the server does not have (404), and a URL that is no URL.
        AppActivity.downLoadApp(HostConfig.baseUrl() + "files/missing.apk", "com.standin.game", 8);
        assertEquals("0", next().getString("status"));
        AppActivity.downLoadApp("not a url", "com.standin.game", 9);
        JSONObject call = next();
        assertEquals("0", call.getString("status"));
        assertEquals(9, call.getIntValue("taskId"));
    }

    /** The game's next downLoadAppCallback. */
    private static JSONObject next() {
        String arg = Game.await("downLoadAppCallback");
        // await returns the first matching script and leaves it in the list, so the exact script
        // is removed here; otherwise the next call to next would return the same callback again.
        Cocos2dxJavascriptJavaBridge.scripts.remove("downLoadAppCallback(" + arg + ")");
        return JSON.parseObject(arg);
    }
}
