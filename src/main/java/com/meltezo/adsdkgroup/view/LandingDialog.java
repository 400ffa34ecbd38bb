/*
 * Shows a prompt that asks the user to install or open an app from a downloaded APK and try it for
 * a set time, then asks the server for a reward when the user comes back. A button click starts
 * the trial: it launches the installed app and starts a countdown, or starts the APK install and
 * watches for an app-market hand-off. The dialog's own window-focus callback is how a return is
 * detected, and it only acts when waitingForReturn was set by a click. The outcome then depends on
 * the shared flags marketIntercepted and rewardReady: a notice for a market install, a reward
 * request, or a retry prompt.
 */
package com.meltezo.adsdkgroup.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meltezo.adsdkgroup.R;
import com.meltezo.adsdkgroup.broadcast.ReceiverApps;
import com.meltezo.adsdkgroup.helper.AppUtils;
import com.meltezo.adsdkgroup.helper.CallbackRegistry;
import com.meltezo.adsdkgroup.helper.Logger;
import com.meltezo.adsdkgroup.helper.MarketWatcher;
import com.meltezo.adsdkgroup.helper.PermissionChecker;
import com.meltezo.adsdkgroup.helper.PrefsStore;
import com.meltezo.adsdkgroup.helper.RewardDisplay;
import com.meltezo.adsdkgroup.hit.SdkHit;
import com.meltezo.adsdkgroup.inter.AdDownloadInfo;
import com.meltezo.adsdkgroup.loader.ResponseObserver;
import com.meltezo.adsdkgroup.loader.SdkLoaderAd;
import com.meltezo.adsdkgroup.model.task.AdDownLoadTaskData;
import com.meltezo.adsdkgroup.model.task.ApkInfo;
import com.meltezo.adsdkgroup.model.task.DownLoadTask;
import com.meltezo.adsdkgroup.model.task.RewardMessage;
import com.meltezo.adsdkgroup.utils.ApkParser;
import com.meltezo.adsdkgroup.utils.Callback;
import com.meltezo.adsdkgroup.utils.StringUtils;
import com.meltezo.adsdkgroup.view.transform.CornerTransform;

import java.text.MessageFormat;

/**
 * des：安装任务引导弹窗
 */
public class LandingDialog extends Dialog {
    private TextView titleView;
    private TextView descView;
    private ImageView iconView;
    private TextView buttonView;
    private ImageView closeView;
    private Activity activity;
    private DownLoadTask task;
    private String packageName;
    private boolean permissionRequested;
    private MarketWatcher interceptor;
    private boolean skipFocusCheck;
    private Handler handler;
    private int playTime;
    /**
     * Fires playTime seconds after the app is launched; e.g. playTime 15 posts it 15000 ms later,
     * and a user who returns after 10 s still sees rewardReady false.
     */
    private Runnable startPlayRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.log("##==  isAddReward：true");
            rewardReady = true;
        }
    };
    private boolean rewardReady;
    private ConfirmDialog tipDialog;
    private String rewardName;
    private ReceiverApps installReceiver;
    /**
     * Passed to ReceiverApps.register while an install is pending; its answers give the target
     * package and the trial length, and onInstalled cancels any pending countdown and removes the
     * task for that package.
     */
    AdDownloadInfo installListener = new AdDownloadInfo() {
        @Override
        public String packageName() {
            Logger.log("##==  packageName：" + packageName);
            return packageName;
        }

        @Override
        public int source() {
            return 0;
        }

        @Override
        public int interval() {
            return playTime;
        }

        @Override
        public void setPackageName(String pkgName) {
            Logger.log("##==  setPackageName：");
            // The first package name reported wins; later calls are ignored once packageName is
            // set.
            if (StringUtils.isEmpty(packageName)) {
                Logger.log("##==  设置目标包名：" + pkgName);
                packageName = pkgName;
                task.pkgName = pkgName;
            }
        }

        @Override
        public boolean hasAward() {
            return true;
        }

        @Override
        public boolean isDownloaded() {
            return false;
        }

        // A second way to mark the reward ready besides the countdown.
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
        public void onInstalled() {
            Logger.log("##==  onInstalled：");
            if (null != handler) {
                handler.removeCallbacks(startPlayRunnable);
            }
            rewardReady = false;
            AdDownLoadTaskData.getInstance().removeApkTaskByPkgName(packageName);
        }
    };
    private boolean waitingForReturn;
    private boolean marketIntercepted;

    /**
     * The context must be an Activity, or the cast throws ClassCastException; it is needed later
     * to register the receiver and launch other dialogs.
     */
    public LandingDialog(@NonNull Context context, DownLoadTask task) {
        super(context, R.style.dialog);
        this.activity = (Activity) context;
        this.task = task;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_overlay_apk_task);
        initViews();
        registerInstallReceiver(activity);
    }

    @Override
    public void show() {
        super.show();
        // onCreate registers the receiver at the first show only; a later show registers it again.
        registerInstallReceiver(activity);
        bindTaskData();
        CallbackRegistry.getInstance().put("inDownLoadTask", true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        CallbackRegistry.getInstance().put("inDownLoadTask", false);
        unregisterInstallReceiver();
    }

    /**
     * Runs on each focus change, but does work only when the window gains focus after a click set
     * waitingForReturn; the flag is cleared at once, so one launch is judged once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Set when the retry prompt's button is pressed, so the focus event that comes back as
        // that prompt closes is swallowed instead of being judged as a return from the app.
        if (skipFocusCheck) {
            skipFocusCheck = false;
            return;
        }
        if (hasFocus && waitingForReturn) {
            waitingForReturn = false;

            if (null != CallbackRegistry.getInstance().get("AppActivateService")) {
                ((Service) CallbackRegistry.getInstance().get("AppActivateService")).stopSelf();
                CallbackRegistry.getInstance().put("AppActivateService",null);
            }

            // A market install forfeits the reward: the package is recorded in DOWNLOAD_TASK_APKS,
            // the task is dropped by position, and a notice replaces this dialog.
            if (marketIntercepted) {
                marketIntercepted = false;
                SdkHit.appPageView("应用市场拦截弹窗");
                String downLoadTaskApks = PrefsStore.get("DOWNLOAD_TASK_APKS", "");
                PrefsStore.edit().putString("DOWNLOAD_TASK_APKS", downLoadTaskApks + task.pkgName).apply();

                AdDownLoadTaskData.getInstance().remove(task.pos);
                tipDialog = new ConfirmDialog(activity, "安装异常提示", null, "检测到您从应用市场下载，将无法获得该任务奖励！", 0, "知道了", new Callback() {
                    @Override
                    public void onCall() {
                        SdkHit.appClick("应用市场拦截弹窗", "应用市场拦截弹窗");
                    }
                }, new Callback() {
                    @Override
                    public void onCall() {
                        SdkHit.appClick("应用市场拦截弹窗", "close");
                    }
                });
                tipDialog.show();
                // Posted: removing this window inside its own focus callback leaves the system's focus
                // handling that follows without a view (NullPointerException in ViewRootImpl).
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
                return;
            }

            // The countdown ran out before the user returned, so the trial counts; the flag is
            // cleared first so a second focus event cannot request the reward twice.
            if (rewardReady) {
                rewardReady = false;
                String downLoadTaskApks = PrefsStore.get("DOWNLOAD_TASK_APKS", "");
                PrefsStore.edit().putString("DOWNLOAD_TASK_APKS", downLoadTaskApks + task.pkgName).apply();
                // An expired task gets its own request and dialog, and this dialog stays open.
                if (handleExpiredTask(task)) return;
                SdkLoaderAd
                        .getInstance()
                        .addDownLoadTaskReward(0L, task.adType, false, task.pkgName, false, task.appName)
                        .subscribe(new ResponseObserver<RewardMessage>(null) {
                            @Override
                            public void onSuccess(RewardMessage reward) {
                                SdkHit.appClickDownLoadTask("高额下载页", "安装奖励发放", 2,task.adType);
                                // A buildRemain of 1 picks the RewardDialog; any other value shows
                                // RewardDisplay with the configured reward name, kept from
                                // bindTaskData when the config is null.
                                if (reward.buildRemain == 1) {
                                    new RewardDialog(activity, reward.gold).show();
                                } else {
                                    if (null != AdDownLoadTaskData.getInstance().getConfig()) {
                                        rewardName = AdDownLoadTaskData.getInstance().getConfig().rewardName;
                                    }
                                    RewardDisplay.show(activity, reward.gold, rewardName);
                                }
                                dismiss();
                            }

                            // On failure the dialog stays open, and rewardReady is already false,
                            // so the next return shows the retry prompt.
                            @Override
                            public void onFailure(Throwable t) {
                                super.onFailure(t);

                            }
                        });
            } else {
                // Returned too early: the retry button redoes the same launch or install path as
                // the main button, but does not create the handler, so it relies on the one made
                // by that earlier click.
                SdkHit.appPageView("重新试玩弹窗");
                tipDialog = new ConfirmDialog(activity, "试玩时长不足", null, "时长不足，请重新试玩", 0, "重新试玩", new Callback() {
                    @Override
                    public void onCall() {
                        skipFocusCheck = true;
                        waitingForReturn = true;
                        SdkHit.appClick("重新试玩弹窗", "重新试玩弹窗");
                        if (AppUtils.isInstalled(task.pkgName)) {
                            packageName = task.pkgName;
                            SdkHit.appClickDownLoadTask("高额下载页", "open", 2,task.adType);
                            AppUtils.launch(task.pkgName);
                            playTime = AdDownLoadTaskData.getInstance().getConfig().playTime;
                            startPlayCountdown(playTime);
                        } else {
                            SdkHit.appClickDownLoadTask("高额下载页", "install", 2,task.adType);
                            AppUtils.installApk(task.path, activity);
                            playTime = AdDownLoadTaskData.getInstance().getConfig().playTime;
                            ReceiverApps.register(installListener);
                            registerInstallInterceptor();
                        }
                        tipDialog.dismiss();
                    }
                }, new Callback() {
                    @Override
                    public void onCall() {
                        SdkHit.appClick("重新试玩弹窗", "close");
                    }
                });
                tipDialog.show();
            }
        }
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title_apk_task);
        descView = findViewById(R.id.tv_des_apk_task);
        iconView = findViewById(R.id.iv_icon_apk_task);
        buttonView = findViewById(R.id.tv_button_apk_task);
        closeView = findViewById(R.id.iv_close);
        // Each close adds one to a per-package counter in PrefsStore, e.g. a stored 2 becomes 3
        // under "APK_TASK_CLOSE_COUNT" plus the package name.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int closeCount = PrefsStore.getInt("APK_TASK_CLOSE_COUNT" + task.getPackageName());
                PrefsStore.edit().putInt("APK_TASK_CLOSE_COUNT" + task.getPackageName(), closeCount + 1).apply();
                SdkHit.appClick("安装任务引导弹窗", "close");
                dismiss();
            }
        });
    }

    private void bindTaskData() {
        SdkHit.appPageView("安装任务引导弹窗");
        rewardName = AdDownLoadTaskData.getInstance().getConfig().rewardName;
        ApkInfo apkInfo = ApkParser.parse(task.getPath(), activity);
        // When the APK cannot be parsed, the title and icon keep their layout values and
        // task.appName is left unchanged.
        if (apkInfo != null) {
            titleView.setText(apkInfo.appName);
            RequestOptions options = new RequestOptions().transform(new CornerTransform(8));
            Glide.with(activity).load(apkInfo.appIcon).apply(options).into(iconView);
            task.appName = apkInfo.appName;
        }
        // MessageFormat formats the integer with grouping for the default locale, e.g. a playTime
        // of 1500 appears as "1,500".
        descView.setText(MessageFormat.format("安装完成并试玩{0}秒，可获得{1}", AdDownLoadTaskData.getInstance().getConfig().playTime, task.config.gold + rewardName));

        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkHit.appClick("安装任务引导弹窗", "安装任务引导弹窗");
                // The permission check runs only until it has shown its dialog once; after that,
                // clicks skip it even if the permission is still missing.
                if (!permissionRequested)
                    if (!checkPermission()) return;
                // Created lazily on the click, which runs on the main thread, so the countdown
                // runnable is posted to that thread's looper.
                if (null == handler) {
                    handler = new Handler();
                }
                if (AppUtils.isInstalled(task.pkgName)) {
                    packageName = task.pkgName;
                    AppUtils.launch(task.pkgName);
                    playTime = AdDownLoadTaskData.getInstance().getConfig().playTime;
                    startPlayCountdown(playTime);
                } else {
                    AppUtils.installApk(task.path, activity);
                    playTime = AdDownLoadTaskData.getInstance().getConfig().playTime;
                    ReceiverApps.register(installListener);
                    registerInstallInterceptor();
                }
                // Set after the launch or install call so the focus regained when the user comes
                // back triggers the check in onWindowFocusChanged.
                waitingForReturn = true;
            }
        });
    }

    private void startPlayCountdown(int playTime) {
        Logger.log("##==  startPlayRunnable");
        // Converts seconds to milliseconds.
        handler.postDelayed(startPlayRunnable, playTime * 1000);
    }

    /**
     * Clears any earlier interception result before a new install; an existing watcher is reset
     * and reused rather than replaced.
     */
    private void registerInstallInterceptor() {
        marketIntercepted = false;
        if (null != interceptor) {
            interceptor.reset();
        } else {
            interceptor = new MarketWatcher("", new MarketWatcher.Listener() {
                @Override
                public void onIntercepted() {
                    SdkHit.appClick("高额下载页", "应用市场拦截");
                    marketIntercepted = true;
                    if (null != installListener) {
                        ReceiverApps.unregister(installListener);
                    }
                }
            });
        }
    }

    private boolean handleExpiredTask(DownLoadTask task) {
        // Age is measured from task.createTime against config.timeout in seconds; e.g. a timeout
        // of 600 means a task created more than 600000 ms ago is expired.
        if (null != task && null != task.config && System.currentTimeMillis() - task.createTime > task.config.timeout * 1000) {
            SdkLoaderAd.getInstance()
                    .addDownLoadTaskReward(0L, task.adType, true, task.pkgName, false, null != task.cAdData ? task.cAdData.getTitle() : task.appName)
                    .subscribe(new ResponseObserver<RewardMessage>(null) {
                        @Override
                        public void onSuccess(RewardMessage reward) {
                            SdkHit.appClickDownLoadTask("高额下载页", "过期奖励发放", null == task.cAdData ? 2 : 1, task.adType);
                            SdkHit.appPageView("倒计时结束弹窗");
                            tipDialog = new ConfirmDialog(activity, "倒计时结束", Html.fromHtml("任务消失，获得<font color='#9C6148'>" + reward.gold + rewardName + "</font>"), "请在指定时间内完成任务，否则无法获得高额奖励哦！", 0, "知道了", new Callback() {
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
                            tipDialog.show();
                        }
                    });
            return true;
        }
        return false;
    }

    // Shows the permission dialog when a permission is still missing; returns whether to go on.
    private boolean checkPermission() {
        if (PermissionChecker.needsPermission()) {
            SdkHit.appPageView("权限开启弹窗");
            new PermissionDialog(activity, new Callback() {
                @Override
                public void onCall() {
                    SdkHit.appClick("权限开启弹窗", "权限开启弹窗");
                }
            }).show();
            permissionRequested = true;
            return false;
        }
        return true;
    }

    public void registerInstallReceiver(Activity activity) {
        // The null check keeps onCreate and show from registering twice on the first show; the
        // activity field is replaced by the one passed in.
        if (null == installReceiver) {
            this.activity = activity;
            installReceiver = new ReceiverApps();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // PACKAGE_ADDED and PACKAGE_REPLACED carry a package: URI, so without this scheme the
            // filter would match neither broadcast.
            intentFilter.addDataScheme("package");
            activity.registerReceiver(installReceiver, intentFilter);
        }
    }

    public void unregisterInstallReceiver() {
        // Clearing the field lets the next show register a new receiver.
        if (null != activity && null != installReceiver) {
            activity.unregisterReceiver(installReceiver);
            installReceiver = null;
        }
    }
}
