package com.meltezo.adsdkgroup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlabex.framework.application.App;
import com.meltezo.adsdkgroup.R;
import com.meltezo.adsdkgroup.loader.SdkLoaderAd;
import com.meltezo.adsdkgroup.model.task.AdDownLoadTaskData;
import com.meltezo.adsdkgroup.model.task.DownLoadTask;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Game;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ApkTaskActivityTest {
    /**
     * The only package seeded installs; launched() results are compared against it.
     */
    public static final String APP1 = "com.standin.app1";
    /**
     * The live screen; open tears the previous one down before building a new one, so only one is
     * ever alive.
     */
    private ActivityController<ApkTaskActivity> screen;

    @Test
    public void wakeUpPlayedLongEnoughIsRewarded() {
        seeded(launcher());
        open(4);
        play(0);
        // 31 seconds is just over the 30-second play the rows ask for; the next test's 10 seconds
        // falls short.
        away(31);
        // Once APP1 is rewarded its row leaves the list, four rows become three, and the first row
        // now shows the other task under the today header.
        until(() -> shown().contains("50金币") && rows() == 3);
        assertEquals("今日试玩|试玩30秒即可领取奖励|A|App 2|试玩30秒领取奖励|50金币|", texts(row(0)));
    }

    @Test
    public void wakeUpPlayedTooBrieflyOffersARetry() {
        seeded(launcher());
        open(4);
        play(0);
        away(10);
        shows("时长不足，请重新试玩");
        click("重新试玩");
        assertEquals(APP1, launched());
    }

    @Test
    public void rowWhoseAppIsGoneOrCannotStartIsRemoved() {
        // With no filter, APP1 is installed without a launcher activity, so it is present but
        // cannot be started.
        seeded(null);
        open(4);
        // Nothing installs the second task's package, so tapping its row reports it as uninstalled
        // and the row is removed, leaving three.
        row(1).performClick();
        shows("你已卸载该应用");
        assertEquals(3, rows());
        open(2);
        // Row 0 is APP1, which has no launcher activity, so after the tip the start fails with a
        // toast and this row goes too.
        row(0).performClick();
        click("知道了");
        assertEquals("未找到指定应用", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows());
        open(0);
        until(() -> screen.get().findViewById(R.id.tv_no_task).getVisibility() == View.VISIBLE);
    }

    @Test
    public void listSplitsTodayFromTomorrowAndAsksForUsageAccess() {
        seeded(launcher());
        Application app = RuntimeEnvironment.getApplication();
        // Denying usage-stats access makes the screen ask for it in a dialog and show the
        // explanation text.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        open(4);
        shows("使用情况访问权限");
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.tv_task_explain).getVisibility());
        // Each section's first row carries the section header and hint before the app's texts; the
        // rows after it carry only the app's texts.
        assertEquals("今日试玩|试玩30秒即可领取奖励|com.standin.app1|试玩30秒领取奖励|50金币|", texts(row(0)));
        assertEquals("A|App 2|试玩30秒领取奖励|50金币|", texts(row(1)));
        assertEquals("明日试玩|试玩30秒即可领取奖励|com.standin.app1|试玩30秒领取奖励|未到时间|", texts(row(2)));
        assertEquals("A|App 2|试玩30秒领取奖励|未到时间|", texts(row(3)));
        Dialog last = ShadowDialog.getLatestDialog();
        row(2).performClick(); // tomorrow's: nothing
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    /** The game starts, registers its user, gets its permissions: the SDK has its key and config. */
    public static AppActivity startAsNewUser() {
        AppActivity game = Game.start();
        AppActivity.register();
        // Registration completes asynchronously; the user key appears once the server has
        // answered.
        until(() -> App.user().getUserKey() != null);
        // The config is captured before permissions are granted, and the wait compares by
        // identity, so any newly delivered config object ends it, even an equal one.
        Object old = AdDownLoadTaskData.getInstance().getConfig();
        Game.grantPermissions(game);
        until(() -> AdDownLoadTaskData.getInstance().getConfig() != old);
        return game;
    }

    /** A new user played both download tasks a day ago (the server keeps their wake-up rows). */
    private static void seeded(IntentFilter app1) {
        startAsNewUser();
        install(APP1, app1);
        AdServer.clock(-24 * 3600 * 1000L);
        // A one-element array lets the lambda count rewards, because captured locals must be
        // effectively final.
        final int[] rewarded = {0};
        try {
            for (DownLoadTask t : AdDownLoadTaskData.getInstance().getConfig().tasks) {
                SdkLoaderAd.getInstance().addDownLoadTaskReward(0, t.adType, false, t.pkgName, false, t.appName)
                        .subscribe(r -> rewarded[0]++);
                // Waits for this task's reward before the next request; the target t.pos + 1
                // requires tasks to arrive in pos order starting at 0, e.g. the second task waits
                // for a count of 2.
                until(() -> rewarded[0] == t.pos + 1);
            }
        } finally {
            AdServer.clock(0);
        }
    }

    /** Installs a package, with an activity of the filter if any. */
    public static void install(String pkg, IntentFilter filter) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        pm.setApplicationIcon(pkg, new ColorDrawable());
        if (filter != null) {
            // The activity is named pkg.Main; launched() reads only the package from it.
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(main);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    public static IntentFilter launcher() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        return filter;
    }

    private void open(int rows) {
        // The previous screen goes through pause, stop and destroy so its lifecycle ends before
        // the new one starts.
        if (screen != null) screen.pause().stop().destroy();
        screen = Robolectric.buildActivity(ApkTaskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApkTaskActivity.class)).setup();
        // The list fills asynchronously, so open waits for the expected count instead of reading
        // it once.
        until(() -> rows() == rows);
    }

    /** Taps a row of today, reads the tip and goes: its app comes up. */
    private void play(int position) {
        row(position).performClick();
        shows("试玩30秒即可获得奖励");
        click("知道了");
        assertEquals(APP1, launched());
    }

    /** The user is in the app for some seconds, then back. */
    private void away(int seconds) {
        // Stopping the screen stands for leaving it for the launched app; idleFor then advances
        // Robolectric's SystemClock, so the away time passes without real waiting.
        screen.pause().stop();
        idle(seconds);
        screen.restart().resume();
        // One more second lets work posted by restart and resume run before the test looks.
        idle(1);
    }

    private int rows() {
        return ((RecyclerView) screen.get().findViewById(R.id.rv_task_detail)).getAdapter().getItemCount();
    }

    private View row(int position) {
        RecyclerView list = screen.get().findViewById(R.id.rv_task_detail);
        // RecyclerView binds only rows it lays out; scrolling and idling first make the holder
        // exist, otherwise findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        Game.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String launched() {
        // Consumes the next recorded start, so each call checks one launch, and a call with no
        // launch pending fails on null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName();
    }

    /** The shown texts of a view tree, each followed by |. */
    public static String texts(View v) {
        // Hidden views and their children add nothing, so the result matches what a user sees; a
        // visible TextView showing 50金币 yields "50金币|".
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        // The instanceof test in the loop condition makes a plain, non-group view return the empty
        // string.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** Clicks the latest dialog's last view that shows the text: its button. */
    public static void click(String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text contained in a view regardless of case, so a title and
        // its button can both match; the last one found is taken as the button.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
    }

    public static void shows(String text) {
        // The dialog's whole text is the failure message, so a failed check shows what was
        // actually on screen.
        assertTrue(shown(), shown().contains(text));
    }

    public static String shown() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static void until(BooleanSupplier done) {
        // Polls every 20 ms and idles the game each time so posted work can run; the ten-second
        // limit is measured in real time with System.currentTimeMillis, not the looper's clock.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Game.idle();
            LockSupport.parkNanos(20000000);
        }
    }
}
