/*
 * Shows a list of app trial tasks that the user is paid to install or open, and pays the reward
 * once the app has been played long enough. reloadTasks clears the shared task list and asks the
 * loader for wake-up tasks, keeping only those dated today or tomorrow. Tapping a row or a retry
 * button launches or installs an app, sets a playState code and starts a Handler timer. When the
 * user comes back, onResume runs checkPlayRunnable, which either calls claimReward or offers a
 * retry. The list, selectedIndex, playState, rewardReady and todayCount are shared by the
 * callbacks, the adapter and claimReward.
 */
package com.meltezo.adsdkgroup.activity;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meltezo.adsdkgroup.AdSdkHolder;
import com.meltezo.adsdkgroup.R;
import com.meltezo.adsdkgroup.broadcast.ReceiverApps;
import com.meltezo.adsdkgroup.helper.AppUtils;
import com.meltezo.adsdkgroup.helper.CallbackRegistry;
import com.meltezo.adsdkgroup.helper.Logger;
import com.meltezo.adsdkgroup.helper.PermissionChecker;
import com.meltezo.adsdkgroup.helper.PrefsStore;
import com.meltezo.adsdkgroup.helper.RewardDisplay;
import com.meltezo.adsdkgroup.hit.SdkHit;
import com.meltezo.adsdkgroup.inter.AdDownloadInfo;
import com.meltezo.adsdkgroup.js.JsBridgeData;
import com.meltezo.adsdkgroup.loader.ResponseObserver;
import com.meltezo.adsdkgroup.loader.SdkLoaderAd;
import com.meltezo.adsdkgroup.loader.convert.BaseResponse;
import com.meltezo.adsdkgroup.model.task.AdDownLoadTaskData;
import com.meltezo.adsdkgroup.model.task.DownLoadTask;
import com.meltezo.adsdkgroup.model.task.DownLoadWakeUpTask;
import com.meltezo.adsdkgroup.model.task.RewardMessage;
import com.meltezo.adsdkgroup.utils.ApkParser;
import com.meltezo.adsdkgroup.utils.Callback;
import com.meltezo.adsdkgroup.utils.CollectionUtils;
import com.meltezo.adsdkgroup.utils.StringUtils;
import com.meltezo.adsdkgroup.utils.ToastUtils;
import com.meltezo.adsdkgroup.utils.Ui;
import com.meltezo.adsdkgroup.view.ConfirmDialog;
import com.meltezo.adsdkgroup.view.PermissionDialog;
import com.meltezo.adsdkgroup.view.jsbridge.BridgeWebView;
import com.meltezo.adsdkgroup.view.transform.CornerTransform;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class ApkTaskActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * The same list instance is handed to TaskAdapter as its items. reloadTasks clears it in place
     * rather than replacing it, so the adapter never needs a new reference.
     */
    private List<DownLoadTask> taskList;
    private TaskAdapter taskAdapter;

    /**
     * Created lazily in onResume and used on the main thread for the play timer and the return
     * check. onPause uses it, which relies on onResume having run first.
     */
    private Handler handler;
    /**
     * Position of the last tapped row. The retry dialog and claimReward read it later, after the
     * user returns, so rows must not move between the tap and the reward.
     */
    private int selectedIndex;


    /**
     * Session kind: 0 idle, 4 wake-up task launched, 5 app opened or installed locally, 6 app
     * handled through the web bridge, and 3 set by pauseRunnable. claimReward also handles 1.
     * onResume checks for a reward only while the value is non-zero.
     */
    private int playState;
    /**
     * Trial length in seconds. startRewardTimer converts it to milliseconds, and
     * taskListener.interval() returns it.
     */
    private int playDuration;
    /**
     * Package the current session is waiting on, reported to ReceiverApps through
     * taskListener.packageName().
     */
    private String pendingPackageName;
    /**
     * 监听注册
     */
    private ReceiverApps appReceiver;
    /**
     * Set when the play timer finishes or when taskListener's downloaded callback fires.
     * checkPlayRunnable consumes it and resets it.
     */
    private boolean rewardReady;
    private ConfirmDialog dialog;
    private BridgeWebView webView;
    private String rewardName;
    /**
     * Number of leading rows dated today. The adapter uses it to place the "tomorrow" header and
     * the end of the today group.
     */
    private int todayCount;
    /**
     * yyyyMMdd strings compared with the server's row dates in onWakeUp.
     */
    private String todayDate;
    private String tomorrowDate;
    private TextView explainText;
    private LinearLayoutManager layoutManager;

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_download_task_detail;
    }

    @Override
    protected void initViews() {
        // Marks this page as open in the shared registry. onDestroy sets it back to false.
        CallbackRegistry.getInstance().put("inDownLoadTask", true);
        setTitle("高额奖励");
        recyclerView = findViewById(R.id.rv_task_detail);
        webView = findViewById(R.id.webview);
        explainText = findViewById(R.id.tv_task_explain);
        SdkHit.appPageView("高额下载页");
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Tomorrow comes from Calendar.add, so the last day of a month rolls over to the first of
        // the next month and the year rolls over the same way.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        todayDate = simpleDateFormat.format(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        date = calendar.getTime();
        tomorrowDate = simpleDateFormat.format(date);

        // The dates must be set before this call, because the async wake-up response filters rows
        // against them.
        reloadTasks();
        registerReceivers();
        checkPermissions();
        if (AdDownLoadTaskData.getInstance().getConfig()!= null) {
            // rewardName is appended to gold amounts in row labels and reward popups.
            rewardName = AdDownLoadTaskData.getInstance().getConfig().rewardName;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null == handler) handler = new Handler();
        // A non-zero playState means an app was launched from this page. The check is delayed 500
        // ms after the return.
        if (playState != 0) {
            handler.postDelayed(checkPlayRunnable, 500);
        }
        // The hint is shown while a permission is still needed, and tapping it reopens the
        // permission dialog. The listener is attached only when the hint goes from GONE to
        // VISIBLE, and the hint is hidden again once no permission is needed.
        if (explainText.getVisibility() == View.GONE && PermissionChecker.needsPermission()) {
            explainText.setVisibility(View.VISIBLE);
            explainText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkPermissions();
                }
            });
        } else if (!PermissionChecker.needsPermission()) {
            explainText.setVisibility(View.GONE);
        }
    }


    /**
     * Posted by startRewardTimer. It fires only if the trial duration passes before
     * checkPlayRunnable cancels it.
     */
    private Runnable rewardReadyRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.log("##==  isAddReward：true");
            rewardReady = true;
        }
    };

    /**
     * Runs on return. It first cancels the pending timer, so a timer that has not fired yet cannot
     * grant the reward later. It then stops the activation service kept in the registry and clears
     * that entry. Finally it pays out if rewardReady is set, or shows the "not long enough" retry
     * dialog.
     */
    private Runnable checkPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != handler && null != rewardReadyRunnable) {
                Logger.log("##==  removeCallbacks");
                handler.removeCallbacks(rewardReadyRunnable);
            }
            // The registry entry holds a Service instance. It is stopped and removed so the next
            // session starts without it.
            if (CallbackRegistry.getInstance().get("AppActivateService") != null) {
                ((Service) (CallbackRegistry.getInstance().get("AppActivateService"))).stopSelf();
                CallbackRegistry.getInstance().put("AppActivateService", null);
            }
            if (rewardReady) {
                // Clearing the flag before claimReward keeps a second return from paying the same
                // session twice.
                rewardReady = false;
                claimReward();
            } else {
                SdkHit.appPageView("重新试玩弹窗");
                dialog = new ConfirmDialog(ApkTaskActivity.this, "试玩时长不足", null, "时长不足，请重新试玩", 0, "重新试玩",
                        new Callback() {
                            @Override
                            public void onCall() {
                                // Guards against the list having shrunk, for example after a
                                // reload, since the row was tapped.
                                if (CollectionUtils.isEmpty(taskList)) return;
                                if (selectedIndex >= taskList.size()) return;
                                SdkHit.appClick("重新试玩弹窗", "重新试玩弹窗");
                                // These tasks are opened or installed through the web view's JS
                                // bridge rather than through AppUtils.
                                if (playState == 6 || taskList.get(selectedIndex).adType == 1027) {// tbs类型下载
                                    if (AppUtils.isInstalled(taskList.get(selectedIndex).pkgName)) {
                                        pendingPackageName = taskList.get(selectedIndex).pkgName;
                                        SdkHit.appClickDownLoadTask("高额下载页", "open", 2, taskList.get(selectedIndex).adType);
                                        playDuration = AdDownLoadTaskData.getInstance().getConfig().playTime;
                                        playState = 6;
                                        JsBridgeData data = new JsBridgeData("tbsOpen");
                                        data.put("packageName", taskList.get(selectedIndex).pkgName);
                                        webView.callHandler(data.toJson());
                                    } else {
                                        SdkHit.appClickDownLoadTask("高额下载页", "install", 2, taskList.get(selectedIndex).adType);
                                        JsBridgeData data = new JsBridgeData("tbsInstall");
                                        data.put("key", taskList.get(selectedIndex).tbsTaskInfo.key);
                                        webView.callHandler(data.toJson());
                                    }
                                } else if (taskList.get(selectedIndex).cAdData == null) {
                                    if (AppUtils.isInstalled(taskList.get(selectedIndex).pkgName)) {
                                        pendingPackageName = taskList.get(selectedIndex).pkgName;
                                        SdkHit.appClickDownLoadTask("高额下载页", "open", 2, taskList.get(selectedIndex).adType);
                                        AppUtils.launch(taskList.get(selectedIndex).pkgName);
                                        playDuration = AdDownLoadTaskData.getInstance().getConfig().playTime;
                                        playState = 5;
                                        startRewardTimer(playDuration);
                                    } else {
                                        SdkHit.appClickDownLoadTask("高额下载页", "install", 2, taskList.get(selectedIndex).adType);
                                        AppUtils.installApk(taskList.get(selectedIndex).path, ApkTaskActivity.this);
                                        playDuration = AdDownLoadTaskData.getInstance().getConfig().playTime;
                                        playState = 5;
                                        ReceiverApps.register(taskListener);
                                    }
                                }
                            }
                        }, new Callback() {
                    @Override
                    public void onCall() {
                        SdkHit.appClick("重新试玩弹窗", "close");
                    }
                });
                dialog.show();
                // This reset runs before the user taps a button. The retry callback therefore sees
                // playState 0, so its branch is chosen by adType 1027 or by cAdData alone.
                playState = 0;
            }
        }
    };

    /**
     * Marks the session as 3, which claimReward pays the same way as 5 and 6, and cancels the
     * pending reward timer.
     */
    private Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            playState = 3;
            if (null != handler) {
                handler.removeCallbacks(rewardReadyRunnable);
            }
        }
    };

    /**
     * delay is in seconds. For example, 30 posts rewardReadyRunnable after 30000 ms.
     */
    private void startRewardTimer(int delay) {
        Logger.log("##==  startPlayRunnable");
        handler.postDelayed(rewardReadyRunnable, delay * 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending checks are dropped while the page is hidden. playState is kept, so the next
        // onResume posts the check again.
        handler.removeCallbacks(checkPlayRunnable);
        handler.removeCallbacks(pauseRunnable);
    }

    /**
     * Chooses the reward call from playState: 5, 3 or 6 pay a trial reward, 4 pays a wake-up
     * reward, and 1 pays an expired or in-time reward depending on the task's age. Each server
     * call is async, and its observer shows the gold, updates the list and returns playState to 0.
     */
    private void claimReward() {
        final DownLoadTask task = taskList.get(selectedIndex);
        if (playState == 5 || playState == 3 || playState == 6) {
            // Package names are appended with no separator. After two rewards the stored value
            // reads like "com.a.xcom.b.y".
            String taskApks = PrefsStore.get("DOWNLOAD_TASK_APKS", "") + task.pkgName;
            PrefsStore.edit().putString("DOWNLOAD_TASK_APKS", taskApks).apply();
            SdkLoaderAd.getInstance().addDownLoadTaskReward(0, task.adType,
                    false, task.pkgName, false, task.cAdData != null ? task.cAdData.getTitle() : task.appName)
                    .subscribe(new ResponseObserver(null) {
                        @Override
                        public void onSuccess(Object o) {
                            onReward((RewardMessage )o);
                        }


                        public void onReward(RewardMessage reward) {
                            SdkHit.appClickDownLoadTask("高额下载页", "试玩奖励发放", task.cAdData != null ? 1 : 2, task.adType);
                            RewardDisplay.show(ApkTaskActivity.this, reward.gold, rewardName);
                            if (task.cAdData != null) {
                                AdDownLoadTaskData.getInstance().removeAd(task.adType);
                            }
                            // A web-bridge task lowers the remaining tbs download count and drops
                            // its row locally. Other tasks reload the whole list from the server.
                            if (playState == 6) {
                                AdDownLoadTaskData.getInstance().getConfig().adTypeConfig.ad_tbs.downloadRemain--;
                                taskList.remove(selectedIndex);
                                taskAdapter.notifyDataSetChanged();
                            } else {
                                reloadTasks();
                            }

                            // After any trial reward the web view is asked to refresh its tbs
                            // data.
                            JsBridgeData data = new JsBridgeData("getTbsData");
                            webView.callHandler(data.toJson());
                            playState = 0;
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            super.onFailure(e);
                            // A failed claim still reloads the list and ends the session, so the
                            // old state does not trigger another claim.
                            reloadTasks();
                            playState = 0;
                        }
                    });
        }
        if (playState == 4) {
            // Wake-up rewards are keyed only by package name, and a new list is loaded afterwards.
            SdkLoaderAd.getInstance().addDownLoadWakeUpReward(0, task.pkgName)
                    .subscribe(new ResponseObserver(null) {
                        @Override
                        public void onSuccess(Object o) {
                            onReward((RewardMessage )o);
                        }


                        public void onReward(RewardMessage reward) {
                            SdkHit.appClick("高额下载页", "留存奖励发放");
                            RewardDisplay.show(ApkTaskActivity.this, reward.gold, rewardName);
                            reloadTasks();
                            playState = 0;
                        }
                    });
        }
        if (playState == 1) {
            // createTime is compared in milliseconds and timeout in seconds. With timeout 3600, a
            // task older than 3,600,000 ms is claimed as expired: the first flag is true and a
            // "countdown ended" dialog shows the gold instead of the usual popup.
            if (System.currentTimeMillis() - task.createTime > 1000 * task.config.timeout) {
                SdkLoaderAd.getInstance().addDownLoadTaskReward(0, task.adType,
                        true, task.pkgName, true, task.cAdData != null ? task.cAdData.getTitle() : task.appName)
                        .subscribe(new ResponseObserver(null) {
                            @Override
                            public void onSuccess(Object o) {
                                onReward((RewardMessage )o);
                            }


                            public void onReward(RewardMessage reward) {
                                SdkHit.appClickDownLoadTask("高额下载页", "过期奖励发放", 1, task.adType);
                                dialog = new ConfirmDialog(ApkTaskActivity.this, "倒计时结束",
                                        Html.fromHtml("任务消失，获得<font color='#9C6148'>" + reward.gold + rewardName + "</font>"),
                                        "请在指定时间内完成任务，否则无法获得高额奖励哦！"
                                        , 0, "知道了",
                                        new Callback() {
                                            @Override
                                            public void onCall() {
                                                SdkHit.appClick("高额下载页", "倒计时结束弹窗");
                                            }
                                        }, new Callback() {
                                    @Override
                                    public void onCall() {
                                        SdkHit.appClick("倒计时结束弹窗", "close");
                                    }
                                });
                                dialog.show();
                                if (task.cAdData != null) {
                                    AdDownLoadTaskData.getInstance().removeAd(task.adType);
                                }
                                reloadTasks();
                                playState = 0;
                            }
                        });
            } else {
                // The task is still within its timeout, so the same call is made with the first
                // flag false and the normal reward popup is shown.
                SdkLoaderAd.getInstance().addDownLoadTaskReward(0, task.adType,
                        false, task.pkgName, true, task.cAdData != null ? task.cAdData.getTitle() : task.appName)
                        .subscribe(new ResponseObserver(null) {
                            @Override
                            public void onSuccess(Object o) {
                                onReward((RewardMessage )o);
                            }

                            public void onReward(RewardMessage reward) {
                                SdkHit.appClickDownLoadTask("高额下载页", "唤起奖励发放", 1, task.adType);
                                RewardDisplay.show(ApkTaskActivity.this, reward.gold, rewardName);
                                if (task.cAdData != null) {
                                    AdDownLoadTaskData.getInstance().removeAd(task.adType);
                                }
                                reloadTasks();
                                playState = 0;
                            }
                        });
            }
        }
    }

    /**
     * Clears the rows in place and creates the adapter only once; later calls just refresh it.
     * Rows reappear only when loadWakeUpTasks' response arrives.
     */
    private void reloadTasks() {
        if (null == taskList) taskList = new ArrayList<>();
        taskList.clear();
        if (null == taskAdapter) {
            taskAdapter = new TaskAdapter(taskList);
            recyclerView.setAdapter(taskAdapter);
        } else {
            taskAdapter.notifyDataSetChanged();
        }
        loadWakeUpTasks();

    }


    private void loadWakeUpTasks() {
        SdkLoaderAd.getInstance().getDownLoadWakeUp().subscribe(new ResponseObserver(null) {
            @Override
            public void onSuccess(Object o) {
                onWakeUp( (DownLoadWakeUpTask)o);
            }


            // Rows are expected in order, today's first and then tomorrow's. The loop stops at the
            // first row with neither date, and todayCount becomes one more than the index of the
            // last today row kept. For dates [today, today, tomorrow, other, today], three rows
            // are kept, todayCount is 2 and the last row is ignored.
            public void onWakeUp(DownLoadWakeUpTask wakeUp) {
                todayCount = 0;
                if (CollectionUtils.isNotEmpty(wakeUp.result)) {
                    List rows = new ArrayList<>();
                    for (int i = 0; i < wakeUp.result.size(); i++) {
                        if (StringUtils.isEqual(wakeUp.result.get(i).date, todayDate)) {
                            todayCount = i + 1;
                            rows.add(wakeUp.result.get(i));
                        } else if (StringUtils.isEqual(wakeUp.result.get(i).date, tomorrowDate)) {
                            rows.add(wakeUp.result.get(i));
                        } else {
                            break;
                        }
                    }
                    // Records whether any today task exists, for use outside this page.
                    AdDownLoadTaskData.getInstance().setHasWakeUpTask(todayCount > 0);
                    taskList.addAll(rows);
                    taskAdapter.notifyDataSetChanged();
                    SdkHit.appPageView("签到任务");
                }
                // The empty-state view is shown when nothing was loaded, both on success and on
                // failure.
                if (CollectionUtils.isEmpty(taskList)) {
                    findViewById(R.id.tv_no_task).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (CollectionUtils.isEmpty(taskList)) {
                    findViewById(R.id.tv_no_task).setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the package receiver and clears the page flag set in initViews.
        unregisterReceiver();
        CallbackRegistry.getInstance().put("inDownLoadTask", false);
    }


    /**
     * Binds rows from the activity's shared task list. It reads the activity's todayCount to
     * decide where the group headers and the group ends go.
     */
    public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskViewHolder> {
        private List<DownLoadTask> items;

        public TaskAdapter(List<DownLoadTask> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent
                    .getContext())
                    .inflate(R.layout.sdk_item_ad_download_task, parent, false);
            return new TaskViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull TaskViewHolder holder, final int position) {
            // Holders are never recycled, also set in the holder constructor, so the per-position
            // margin and visibility changes below do not carry over to other rows.
            holder.setIsRecyclable(false);
            // Headers appear at position 0 (today) and at todayCount (the first tomorrow row). If
            // todayCount is 0, both rules hit row 0, and the "tomorrow" text set below overwrites
            // "today".
            if (position == 0 || position == todayCount) {
                Ui.show(holder.titleTop, holder.subtitleTop, holder.topLine);
            } else {
                Ui.hide(holder.titleTop, holder.subtitleTop, holder.topLine);
            }
            // The bottom background closes each group. With todayCount 2 it shows at position 1
            // and at the last row.
            if (position == items.size() - 1 || position == todayCount - 1) {
                Ui.show(holder.bottomBg);
            } else {
                Ui.hide(holder.bottomBg);
            }

            // Only the first row pushes its top line down by 100 dp. Every other row resets the
            // margin to 0.
            if (position == 0) {
                ((RelativeLayout.LayoutParams) holder.topLine.getLayoutParams()).topMargin = Ui.dp2px(100);
                holder.topLine.requestLayout();
            } else {
                ((RelativeLayout.LayoutParams) holder.topLine.getLayoutParams()).topMargin = 0;
                holder.topLine.requestLayout();
            }
            final DownLoadTask task = items.get(position);
            if (position == 0) {
                holder.titleTop.setText("今日试玩");
                holder.subtitleTop.setText("试玩" + task.time + "秒即可领取奖励");
            }
            if (position == todayCount) {
                holder.titleTop.setText("明日试玩");
                holder.subtitleTop.setText("试玩" + task.time + "秒即可领取奖励");
            }

            holder.iconLetter.setText("");

            RequestOptions options = new RequestOptions().transform(new CornerTransform(12));
            // If the package is installed, its real icon and label are used. Otherwise the task
            // title and its first letter are drawn over a randomly chosen background. A null title
            // leaves both texts empty, because the letter was cleared just above.
            Drawable icon = ApkParser.getAppIcon(AdSdkHolder.getInstance().getContext(), task.getPackageName());
            if (icon != null) {
                Glide.with(ApkTaskActivity.this).load(icon).apply(options).into(holder.iconView);
                holder.titleText.setText(ApkParser.getAppLabel(AdSdkHolder.getInstance().getContext(), task.getPackageName()));
                Ui.hide(holder.iconLetter);
            } else {
                if (task.getTitle() != null) {
                    holder.titleText.setText(task.getTitle());
                    holder.iconLetter.setText(String.valueOf(task.getTitle().charAt(0)));
                }
                holder.iconView.setImageResource(randomIconRes());
                Ui.show(holder.iconLetter);
            }

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position and task are captured per bind. selectedIndex is updated on every
                    // tap, even for rows that do nothing.
                    selectedIndex = position;
                    pendingPackageName = task.pkgName;

                    // Only rows with taskState 2 and state 1 react to a tap. Every other row
                    // ignores it.
                    if (task.getTaskState() == 2 && task.state == 1) {
                        // The app was uninstalled, so the row is dropped and todayCount is
                        // decremented, which shifts the header positions. The server is told to
                        // remove the task, and a notice is shown.
                        if (!AppUtils.isInstalled(task.pkgName)) {//未安装
                            todayCount--;
                            items.remove(selectedIndex);
                            taskAdapter.notifyDataSetChanged();
                            SdkLoaderAd.getInstance().removeDownLoadWakeUp(task.pkgName)
                                    .subscribe(new ResponseObserver(null) {
                                        @Override
                                        public void onSuccess(Object o) {
                                            onResponse((BaseResponse )o);
                                        }

                                        @Override
                                        public void onFailure(Throwable e) {
                                            super.onFailure(e);
                                        }

                                        public void onResponse(BaseResponse baseResponse) {
                                        }
                                    });
                            new ConfirmDialog(ApkTaskActivity.this, "使用提示", null, "你已卸载该应用，无法完成此任务", 0, "知道了", new Callback(){
                                @Override
                                public void onCall() {

                                }
                            }, new Callback(){
                                @Override
                                public void onCall() {

                                }
                            }).show();
                            return;
                        }
                        SdkHit.appClickDownLoadTask("高额下载页", "签到任务_" + pendingPackageName + "_" + (task.appName != null ? task.appName : task.title), 3, task.adType);
                        SdkHit.appPageView("签到任务提示弹窗");
                        new ConfirmDialog(ApkTaskActivity.this, "使用提示", null, "试玩" + task.time + "秒即可获得奖励", 0, "知道了", new Callback(){
                            @Override
                            public void onCall() {
                                SdkHit.appClick("签到任务提示弹窗", "签到任务提示弹窗");
                                // AppUtils.launch returning false is treated like an uninstalled
                                // app: the row is removed locally and on the server, and a toast
                                // is shown.
                                if (!AppUtils.launch(task.pkgName)) {
                                    ToastUtils.show("未找到指定应用");
                                    todayCount--;
                                    items.remove(selectedIndex);
                                    taskAdapter.notifyDataSetChanged();
                                    SdkLoaderAd.getInstance().removeDownLoadWakeUp(task.pkgName)
                                            .subscribe(new ResponseObserver(null) {
                                                @Override
                                                public void onSuccess(Object o) {
                                                    onResponse((BaseResponse )o);
                                                }

                                                @Override
                                                public void onFailure(Throwable e) {
                                                    super.onFailure(e);
                                                }

                                                public void onResponse(BaseResponse baseResponse) {
                                                }
                                            });
                                } else {
                                    SdkHit.appClickDownLoadTask("高额下载页", "open", 2, task.adType);
                                    // A wake-up session uses the task's own duration. On return,
                                    // claimReward takes its playState 4 branch.
                                    playState = 4;
                                    playDuration = task.time;
                                    startRewardTimer(playDuration);
                                }
                            }
                        }, new Callback(){
                            @Override
                            public void onCall() {
                                SdkHit.appClick("签到任务提示弹窗","close");
                            }
                        }).show();
                    }
                }
            };
            Ui.hide(holder.stateText);
            // rewardName becomes part of the MessageFormat pattern, so a quote or brace in it is
            // read as pattern syntax. If gold is numeric it gets locale grouping, so 1500 shows as
            // "1,500".
            holder.goldText.setText(MessageFormat.format("{0}" + rewardName, task.gold));
            holder.timeText.setText("试玩" + task.time + "秒领取奖励");
            // Rows not yet open (state other than 1) get a grey button whose text replaces the
            // gold amount.
            if (task.state != 1) {
                holder.goldText.setBackgroundResource(R.drawable.bg_button_c7c7c7);
                holder.goldText.setText("未到时间");
            } else {
                holder.goldText.setBackgroundResource(R.drawable.bg_button_4777e1_to_355db6);
            }
            holder.itemView.setOnClickListener(clickListener);

            if (holder.stateText.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.stateText.getLayoutParams();
                // Empty titles, or titles of five characters or fewer, get a 6 dp left margin;
                // longer titles get -3 dp.
                if (!StringUtils.isNotEmpty(holder.titleText.getText().toString()) || holder.titleText.getText().toString().length() <= 5) {
                    params.leftMargin = Ui.dp2px(6);
                } else {
                    params.leftMargin = Ui.dp2px(-3);
                }
                holder.stateText.requestLayout();
            }
            holder.progressBar.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class TaskViewHolder extends RecyclerView.ViewHolder {
            private ImageView iconView;
            private TextView titleText, titleTop, subtitleTop;
            private TextView stateText;
            private TextView timeText;
            private TextView goldText;
            private TextView iconLetter;
            private RelativeLayout parentLayout;
            private FrameLayout container;
            private ImageView blueBg;
            private LinearLayout bottomBg;
            private View topLine;
            private ProgressBar progressBar;

            public TaskViewHolder(View itemView) {
                super(itemView);
                titleTop = itemView.findViewById(R.id.tv_title_top_dl_task);
                subtitleTop = itemView.findViewById(R.id.tv_title_top_des_task);
                titleText = itemView.findViewById(R.id.tv_title_dl_task);
                stateText = itemView.findViewById(R.id.tv_states_dl_task);
                timeText = itemView.findViewById(R.id.tv_times_dl_task);
                iconView = itemView.findViewById(R.id.iv_icon_dl_task);
                blueBg = itemView.findViewById(R.id.iv_bg_blue);
                bottomBg = itemView.findViewById(R.id.iv_bg_blue_bottom);
                topLine = itemView.findViewById(R.id.view_line_top);
                goldText = itemView.findViewById(R.id.tv_gold_dl_task);
                parentLayout = itemView.findViewById(R.id.rl_parent_dl_task);
                container = itemView.findViewById(R.id.container_dl_task);
                iconLetter = itemView.findViewById(R.id.tv_icon_dl_task);
                progressBar = itemView.findViewById(R.id.pb_dl_task);
                this.setIsRecyclable(false);
            }
        }
    }


    /**
     * nextInt(5) yields 0 to 4, so every case returns. The final return only satisfies the
     * compiler.
     */
    private int randomIconRes() {
        switch (new Random().nextInt(5)) {
            case 0:
                return R.mipmap.sdk_bg_app_no_icon_1;
            case 1:
                return R.mipmap.sdk_bg_app_no_icon_2;
            case 2:
                return R.mipmap.sdk_bg_app_no_icon_3;
            case 3:
                return R.mipmap.sdk_bg_app_no_icon_4;
            case 4:
                return R.mipmap.sdk_bg_app_no_icon_5;
        }
        return R.mipmap.sdk_bg_app_no_icon_5;
    }

    /**
     * Handed to ReceiverApps for local installs. It reports the pending package and playDuration,
     * and its downloaded callback sets rewardReady. It always claims an award, always reports not
     * downloaded, and reports source 0.
     */
    AdDownloadInfo taskListener = new AdDownloadInfo() {
        @Override
        public String packageName() {
            Logger.log("##==  packageName：" + pendingPackageName);
            return pendingPackageName;
        }

        @Override
        public int interval() {
            return playDuration;
        }

        @Override
        public void setPackageName(String packageName) {
            Logger.log("##==  setPackageName：");
        }

        @Override
        public Callback downloadedCall() {
            return new Callback() {
                @Override
                public void onCall() {
                    rewardReady = true;
                }
            };
        }

        @Override
        public boolean hasAward() {
            return true;
        }

        @Override
        public boolean isDownloaded() {
            return false;
        }

        @Override
        public void onInstalled() {

        }

        @Override
        public int source() {
            return 0;
        }



    };

    /**
     * Registered only once per activity. Package added and replaced broadcasts are delivered only
     * to filters that include the "package" data scheme.
     */
    public void registerReceivers() {
        if (null == appReceiver) {
            appReceiver = new ReceiverApps();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            intentFilter.addDataScheme("package");
            registerReceiver(appReceiver, intentFilter);
        }
    }

    /**
     * Unregisters only when a receiver was registered. The field is not cleared.
     */
    public void unregisterReceiver() {
        if (appReceiver != null) {
            unregisterReceiver(appReceiver);
        }
    }

    /**
     * Returns false and shows the permission dialog while a permission is still needed, and true
     * otherwise.
     */
    private boolean checkPermissions() {
        if (PermissionChecker.needsPermission()) {
            SdkHit.appPageView("权限开启弹窗");
            PermissionDialog permissionDialog = new PermissionDialog(ApkTaskActivity.this, new Callback() {
                @Override
                public void onCall() {
                    SdkHit.appClick("权限开启弹窗","权限开启弹窗");
                }
            });
            permissionDialog.show();
            return false;
        }
        return true;
    }
}
