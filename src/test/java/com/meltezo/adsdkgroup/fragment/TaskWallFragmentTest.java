package com.meltezo.adsdkgroup.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.meltezo.adsdkgroup.AdSdkHolder;
import com.meltezo.adsdkgroup.R;
import com.meltezo.adsdkgroup.activity.ReadTaskActivity;
import com.meltezo.adsdkgroup.model.task.ReadTask;
import com.meltezo.adsdkgroup.view.RedEnvelopeDialog;

import org.cocos2dx.javascript.Game;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AdServer;

import java.net.URL;
import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The task wall hosted in an activity, with the SDK initialised and the stand-in task server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TaskWallFragmentTest {
    private FragmentActivity host;
    private View wall;
    private long server;

    @Before
    public void setUp() {
        Game.grantPermissions(Game.start());
        // A user of the test's own (the server keeps each user's wall); requests are made where they are subscribed.
        AdSdkHolder.getInstance().updateUserKey("t5-" + System.nanoTime());
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TaskWallFragment fragment = new TaskWallFragment();
        Bundle args = new Bundle();
        args.putInt("posId", 1000520);
        args.putBoolean("isShowBack", true);
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so getView on the next line already has
        // its view.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        wall = fragment.getView();
        // settle(0) still idles 100 ms, letting the work posted by the first load reach the views
        // before any test starts.
        settle(0);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        AdServer.clock(0);
    }

    private static void settle(int seconds) {
        // The extra 100 ms makes work posted for exactly the requested time run too; settle(30)
        // idles 30.1 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds).plusMillis(100));
    }

    private static View find(View view, String text) {
        // Matching is by prefix, so 恭喜你获得 finds a title that goes on to show the amount; the first
        // match in depth-first order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog dialog, String button) {
        // A missing button makes find return null and the click throw NullPointerException, which
        // fails the test at this step.
        find(dialog.getWindow().getDecorView(), button).performClick();
        settle(0);
    }

    private View item(int position) {
        // findViewByPosition returns null for a row that is not laid out, so the positions used
        // must fit on the tall screen the class configures.
        return ((RecyclerView) wall.findViewById(R.id.rv_task_wall)).getLayoutManager().findViewByPosition(position);
    }

    private TextView task(int position) {
        return item(position).findViewById(R.id.tv_item_task_wall_enter);
    }

    private void click(int id) {
        wall.findViewById(id).performClick();
        settle(0);
    }

    /** Does the task at the position (its page read for its time, as the WebView would load it), then claims it. */
    private int doAndClaim(int position) throws Exception {
        task(position).performClick();
        press(dialog(), "去完成");
        // Pressing 去完成 started ReadTaskActivity with the ReadTask under "data"; the intent is
        // reused to build that activity below.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ReadTask read = (ReadTask) intent.getSerializableExtra("data");
        new URL(read.clkUrl).openStream().close();
        Robolectric.buildActivity(ReadTaskActivity.class, intent).setup();
        // server accumulates across tasks, so two 10-second reads leave the server clock 20000 ms
        // ahead of real time.
        server += read.readTime * 1000L;
        AdServer.clock(server); // the time passes on the server too
        settle(read.readTime);
        // When the read time has passed on both clocks, the task's button turns to 立即领取.
        assertEquals("立即领取", task(position).getText().toString());
        task(position).performClick();
        settle(0);
        assertTrue(dialog() instanceof RedEnvelopeDialog);
        String title = ((TextView) find(dialog().getWindow().getDecorView(), "恭喜你获得")).getText().toString();
        // Strips every non-digit from the title, so "恭喜你获得12金币" gives 12; any other digit in the
        // title would be merged into the number.
        return Integer.parseInt(title.replaceAll("\\D", ""));
    }

    private int art(int id) {
        // Reads which resource the envelope's drawable was created from, so it can be compared
        // with mipmap ids.
        return shadowOf(((ImageView) wall.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loadsAndATaskIsDoneAndClaimed() throws Exception {
        ProgressBar progress = wall.findViewById(R.id.pb_task_wall);
        // The third envelope needs 30 gold, which is also the bar's maximum, and a new user starts
        // at 0.
        assertEquals("30", ((TextView) wall.findViewById(R.id.tv_task_wall_need_num_3)).getText().toString());
        assertEquals(30, progress.getMax());
        assertEquals(0, progress.getProgress());
        assertEquals("去完成", task(2).getText().toString());
        assertEquals(View.VISIBLE, item(0).findViewById(R.id.tv_item_task_wall_label).getVisibility());

        int gold = doAndClaim(0);
        assertTrue(gold >= 5);
        // The claimed gold moves the progress bar by exactly the amount shown in the envelope.
        assertEquals(gold, progress.getProgress());
        assertEquals("已完成", task(0).getText().toString());
    }

    @Test
    public void envelopesInOrderUpToTheDailyLimitThenBackLeaves() throws Exception {
        for (int i = 0; i < 3; i++) doAndClaim(i);
        // After three claimed tasks the third envelope shows as red.
        assertEquals(R.mipmap.sdk_icon_task_wall_pack_red3, art(R.id.iv_task_wall_red_receive_3));

        // Envelopes 2 and 3 refuse with a toast while envelope 1 is still unclaimed.
        for (int id : new int[]{R.id.iv_task_wall_red_receive_2, R.id.iv_task_wall_red_receive_3}) {
            ShadowToast.reset();
            click(id);
            assertEquals("请按顺序领取", ShadowToast.getTextOfLatestToast());
        }
        int[] envelopes = {R.id.iv_task_wall_red_receive_1, R.id.iv_task_wall_red_receive_2, R.id.iv_task_wall_red_receive_3};
        for (int i = 0; i < 3; i++) {
            ShadowToast.reset();
            click(envelopes[i]);
            press(dialog(), "立即提现");
            // Two withdrawals a day: the third is refused and stays claimable.
            assertEquals(i < 2 ? null : "今日提现次数已达到上限", ShadowToast.getTextOfLatestToast());
        }
        // The withdrawn first envelope turns gray, and the refused third stays red.
        assertEquals(R.mipmap.sdk_icon_task_wall_pack_gray1, art(R.id.iv_task_wall_red_receive_1));
        assertEquals(R.mipmap.sdk_icon_task_wall_pack_red3, art(R.id.iv_task_wall_red_receive_3));

        // Once the third envelope has been reached, back finishes the host without opening another
        // dialog, so the latest dialog stays the same object.
        Dialog before = dialog();
        click(R.id.iv_task_wall_back);
        assertTrue(host.isFinishing());
        assertEquals(before, dialog());
    }

    @Test
    public void backBeforeTheThirdEnvelopeRetains() {
        // Before any envelope is reached, back keeps the activity and opens the retention dialog
        // instead.
        click(R.id.iv_task_wall_back);
        assertFalse(host.isFinishing());
        assertNotNull(find(dialog().getWindow().getDecorView(), "客官请留步"));
        press(dialog(), "我要红包");
        assertNotNull("stay: the first task's tip", find(dialog().getWindow().getDecorView(), "任务说明"));

        click(R.id.iv_task_wall_back);
        // On a second back, choosing to leave finishes the host.
        press(dialog(), "去意已决");
        assertTrue(host.isFinishing());
    }
}
