/*
 * Tests LandingDialog, shown over the game for a new user's first download task, using the
 * ApkTaskActivityTest helpers. show starts the user with the server clock set back by ago, points
 * the task at a real APK copied into the game's files, and opens the dialog. Play time is
 * simulated by taking window focus from the dialog, idling the looper, and giving the focus back.
 * The dialog takes the regained focus as the user's return. The tests cover a reward, a retry
 * after too short a play, an expired task, and an install redirected to an app market.
 */
package com.meltezo.adsdkgroup.view;

import static com.meltezo.adsdkgroup.activity.ApkTaskActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.IntentFilter;

import com.meltezo.adsdkgroup.R;
import com.meltezo.adsdkgroup.helper.PrefsStore;
import com.meltezo.adsdkgroup.model.task.AdDownLoadTaskData;
import com.meltezo.adsdkgroup.model.task.DownLoadTask;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Game;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class LandingDialogTest {
    /**
     * Set by show for the current test and read by its assertions.
     */
    private DownLoadTask task;
    private LandingDialog dialog;

    @Test
    public void installedAppPlayedLongEnoughIsRewarded() throws Exception {
        install(APP1, launcher());
        show(0);
        assertEquals(task.appName + "|安装完成并试玩30秒，可获得100金币|立即试玩|", texts(dialog.getWindow().getDecorView()));
        // 31 seconds clears the 30-second play the dialog asks for.
        play(31);
        until(() -> shown().contains("恭喜获得|100金币|"));
        // The reward dialog replaces the landing dialog, so it is no longer showing.
        assertFalse(dialog.isShowing());
        // Shown again, it hears installs again; dismissed twice, it lets go of them once.
        int receivers = receivers();
        dialog.show();
        assertEquals(receivers + 1, receivers());
        dialog.dismiss();
        dialog.dismiss();
        assertEquals(receivers, receivers());
    }

    private static int receivers() {
        // Counts the app's registered broadcast receivers; the dialog adds one while it is shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
    }

    @Test
    public void tooShortAPlayOffersARetry() throws Exception {
        install(APP1, launcher());
        show(0);
        play(10);
        shows("时长不足，请重新试玩");
        Dialog tip = ShadowDialog.getLatestDialog();
        click("重新试玩");
        assertEquals(APP1, launched());
        focus(true); // the tip closing: not a return
        assertSame(tip, ShadowDialog.getLatestDialog());
        // A real return after 31 more seconds away then earns the reward.
        back(31);
        until(() -> shown().contains("100金币"));
    }

    @Test
    public void expiredTaskGetsTheExpiryDialog() throws Exception {
        install(APP1, launcher());
        show(3600 * 1000L); // they time out after 30 minutes
        play(31);
        // Even with 31 seconds played, the expired task ends in the expiry dialog with its 10
        // gold.
        until(() -> shown().contains("倒计时结束|任务消失，获得10金币|"));
    }

    @Test
    public void installDivertedToAMarketDropsTheTask() throws Exception {
        // A package that answers market: VIEW intents stands for an app store on the device.
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        install("com.standin.market", market);
        AppActivity game = show(0);
        dialog.findViewById(R.id.tv_button_apk_task).performClick();
        // The button offers the APK file itself, typed as an Android package archive.
        assertEquals("application/vnd.android.package-archive", shadowOf(game).getNextStartedActivity().getType());
        // The market coming to the foreground is recorded in the usage stats, so on return the
        // dialog can see the store was opened.
        shadowOf(game.getSystemService(UsageStatsManager.class)).addEvent("com.standin.market",
                System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        back(5);
        shows("检测到您从应用市场下载");
        assertFalse(dialog.isShowing());
        // The diverted task is removed from the config and its package is stored under
        // DOWNLOAD_TASK_APKS.
        assertFalse(AdDownLoadTaskData.getInstance().getConfig().tasks.contains(task));
        assertEquals(APP1, PrefsStore.get("DOWNLOAD_TASK_APKS"));
    }

    /** A new user (tasks offered ago ms before) sees the first over the game, its APK (the build's) in its files. */
    private AppActivity show(long ago) throws Exception {
        AdServer.clock(-ago);
        AppActivity game;
        try {
            // The finally restores the server clock even if start-up fails, so the shift affects
            // only when the tasks were offered.
            game = startAsNewUser();
        } finally {
            AdServer.clock(0);
        }
        // The config is read after startAsNewUser has waited for it to arrive.
        task = AdDownLoadTaskData.getInstance().getConfig().tasks.get(0);
        Properties config = new Properties();
        // Robolectric's test config names the build's resource APK; copying it gives the task a
        // real file for the dialog to offer.
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        Path apk = Paths.get(game.getFilesDir().getPath(), "task.apk");
        Files.copy(Paths.get(config.getProperty("android_resource_apk")), apk);
        task.path = apk.toString();
        dialog = new LandingDialog(game, task);
        dialog.show();
        // Idling runs the work posted by show before a test looks at the dialog.
        Game.idle();
        return game;
    }

    /** Taps the button: the app comes up; back after some seconds. */
    private void play(int seconds) {
        dialog.findViewById(R.id.tv_button_apk_task).performClick();
        assertEquals(APP1, launched());
        back(seconds);
    }

    /** The user is elsewhere for some seconds, then back on the dialog. */
    private void back(int seconds) {
        // The idle between the focus loss and the focus gain is the time spent away, measured on
        // the looper's clock.
        focus(false);
        idle(seconds);
        focus(true);
    }

    /** The system moves the window focus to or from the dialog. */
    private void focus(boolean has) {
        ((ShadowViewRootImpl) Shadow.extract(dialog.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(has);
        // Idling lets the work posted by the focus change run before the caller checks the result.
        Game.idle();
    }
}
