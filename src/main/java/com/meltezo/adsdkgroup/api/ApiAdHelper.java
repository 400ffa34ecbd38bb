/*
 * Turns a click on one of the SDK's own API ads into an action and reports it. doClick fires the
 * click trackers with the touch points and times filled in, then tries the deep link, the download
 * and the landing page, in that order. A download runs one at a time, shows its progress in a
 * notification and keeps the finished file for later clicks. Before the installer starts, a
 * package-added receiver is registered, and each stage is reported through statusChanged. The
 * receiver stays registered until the package arrives or unregisterReceiver is called.
 */
package com.meltezo.adsdkgroup.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.base.helper.download.DownloadManager;
import com.android.base.helper.download.callback.DownloadCallback;
import com.meltezo.adsdkgroup.R;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.helper.AppUtils;
import com.meltezo.adsdkgroup.listener.AdInteractionListener;
import com.meltezo.adsdkgroup.listener.DownloadListener;
import com.meltezo.adsdkgroup.loader.SdkLoaderAd;
import com.meltezo.adsdkgroup.model.AdEntity;
import com.meltezo.adsdkgroup.utils.StringUtils;
import com.meltezo.adsdkgroup.view.NotificationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries out clicks on the SDK's own API ads: the deep link, else the app download (progress in a
 * notification, then the installer), else the landing page. Each click also fires the ad's click
 * trackers.
 */
public class ApiAdHelper {
    /**
     * The ad type sent with every status hit from this helper.
     */
    private static final int AD_TYPE = 1009;

    private final AdEntity.AdExt ad;
    /** down, up, rawDown, rawUp: live, the ad's touch listener keeps them current. */
    private final Point[] points;
    /** downTime, upTime: live, like the points. */
    private final long[] times;
    private final ViewGroup root;
    private final BaseAdRequestConfig config;
    /**
     * The download callbacks post onto this main-thread handler, so listener calls, notification
     * updates and the downloading and apkFile fields are touched only on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInteractionListener eventListener;
    private DownloadListener downLoadListener;
    /**
     * Set by the first doClick; download, the install receiver and unregisterReceiver all use it,
     * so none of them work before a click.
     */
    private Context context;
    private BroadcastReceiver installReceiver;
    /**
     * True from the start of a download until its success or failure callback runs; clicks in
     * between are ignored.
     */
    private boolean downloading;
    /**
     * The finished APK, kept so that a later click installs it instead of downloading again; it
     * stays null after a failed download.
     */
    private File apkFile;

    public ApiAdHelper(AdEntity.AdExt ad, Point[] points, long[] times, ViewGroup root, BaseAdRequestConfig config) {
        this.ad = ad;
        this.points = points;
        this.times = times;
        this.root = root;
        this.config = config;
    }

    public void setEventListener(AdInteractionListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setDownLoadListener(DownloadListener downLoadListener) {
        this.downLoadListener = downLoadListener;
    }

    /**
     * The order of CAdDataApi.getInteractionType; a deep link no app can open falls through.
     */
    public void doClick(Activity activity, ViewGroup root) {
        // The application context, not the activity, so the receiver registered through it is not
        // tied to the activity.
        context = activity.getApplicationContext();
        // Trackers fire on every click before any branch, including clicks ignored because a
        // download is running.
        SdkLoaderAd.getInstance().adApiClickTracks(fillMacros(ad.clkUrls));
        // A deep link that no app handles makes view return false, and the click falls through to
        // the download or the landing page.
        if (StringUtils.isNotEmpty(ad.dplurl) && view(activity, ad.dplurl)) {
            return;
        }
        // When there is a download URL, the landing page is never opened, even while the download
        // is already running.
        if (StringUtils.isNotEmpty(ad.downloadUrl)) {
            download(activity);
            return;
        }
        if (StringUtils.isNotEmpty(ad.lpUrl)) {
            view(activity, ad.lpUrl);
        }
    }

    public void unregisterReceiver() {
        if (installReceiver != null) {
            context.unregisterReceiver(installReceiver);
            installReceiver = null;
        }
    }

    /**
     * Returns null for null input, otherwise a new list in the same order. Example: with the down
     * point at (120, 340), __DOWN_X__ becomes 120 and __DOWN_Y__ becomes 340; __WIDTH__ and
     * __HEIGHT__ take root's current size, which is 0 before layout.
     */
    private List<String> fillMacros(List<String> urls) {
        if (urls == null) {
            return null;
        }
        // The order matches points: 0 down, 1 up, 2 raw down, 3 raw up, so points must hold at
        // least four entries.
        String[] names = {"DOWN", "UP", "RAW_DOWN", "RAW_UP"};
        List<String> filled = new ArrayList<>();
        for (String url : urls) {
            for (int i = 0; i < names.length; i++) {
                url = url.replace("__" + names[i] + "_X__", String.valueOf(points[i].x))
                        .replace("__" + names[i] + "_Y__", String.valueOf(points[i].y));
            }
            filled.add(url.replace("__DOWN_TIME__", String.valueOf(times[0]))
                    .replace("__UP_TIME__", String.valueOf(times[1]))
                    .replace("__WIDTH__", String.valueOf(root.getWidth()))
                    .replace("__HEIGHT__", String.valueOf(root.getHeight())));
        }
        return filled;
    }

    private boolean view(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * One download at a time; once downloaded, a click goes straight to the installer.
     */
    private void download(final Activity activity) {
        if (downloading) {
            return;
        }
        // A file already downloaded and still on disk skips the download; if it has been deleted,
        // the download starts over.
        if (apkFile != null && apkFile.exists()) {
            install(activity);
            return;
        }
        downloading = true;
        // The URL's hash is the notification id, so the same URL always reuses one notification.
        final int id = ad.downloadUrl.hashCode();
        final NotificationHelper notification = new NotificationHelper(R.layout.sdk_notification_download, new Intent(context, activity.getClass()))
                .setIcon(context.getApplicationInfo().icon)
                .setText(R.id.tv_notification_title, ad.title)
                .setProgress(R.id.pb_notification_progress, 100, 0, true)
                .show(id);
        if (downLoadListener != null) {
            downLoadListener.onDownLoadStart(ad.title, ad.downloadUrl);
        }
        statusChanged("download_start");
        // The base library's download; its callbacks come off the main thread.
        DownloadManager.getInstance().download(ad.downloadUrl, new DownloadCallback() {
            @Override
            public void onReady(long totalLength) {
            }

            @Override
            public void onLoading(final long current, final long total) {
                handler.post(() -> {
                    if (downLoadListener != null) {
                        downLoadListener.onDownloading(current, total);
                    }
                    // Example: current 3000000 of total 12000000 gives 25 percent.
                    notification.setProgress(R.id.pb_notification_progress, 100, (int) (current * 100 / total), false).show(id);
                });
            }

            @Override
            public void onSuccess(final File saveFile) {
                handler.post(() -> {
                    // Once this is cleared and apkFile is set, a later click goes straight to
                    // install.
                    downloading = false;
                    apkFile = saveFile;
                    notification.cancel(id);
                    if (downLoadListener != null) {
                        downLoadListener.onDownloadFinished();
                    }
                    statusChanged("download_finished");
                    install(activity);
                });
            }

            @Override
            public void onFailure(String message) {
                handler.post(() -> {
                    // apkFile is left unchanged, so the next click downloads again.
                    downloading = false;
                    notification.cancel(id);
                    if (downLoadListener != null) {
                        downLoadListener.onDownloadFailed();
                    }
                    statusChanged("download_failed");
                });
            }
        });
    }

    private void install(Activity activity) {
        // The receiver is registered before the installer starts, so the package-added broadcast
        // cannot be missed.
        registerInstallReceiver(apkFile);
        AppUtils.installApk(apkFile.getPath(), activity);
    }

    /** Waits for the APK's package (any package when the file cannot be read) to be installed. */
    private void registerInstallReceiver(File file) {
        // Only one receiver exists at a time; a second install keeps the earlier receiver and the
        // package it expects.
        if (installReceiver != null) {
            return;
        }
        // Reads the package name from the archive itself; when the file cannot be parsed this is
        // null, and the receiver then accepts any added package.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
        final String pkg = info != null ? info.packageName : null;
        installReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // A broadcast with no data counts as a match.
                if (pkg != null && intent.getData() != null && !pkg.equals(intent.getData().getSchemeSpecificPart())) {
                    return;
                }
                // Unregistering first means a second broadcast is not reported again.
                unregisterReceiver();
                if (downLoadListener != null) {
                    downLoadListener.onInstalled();
                }
                statusChanged("installed");
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(installReceiver, filter);
    }

    /**
     * Each stage goes to the ad server as a hit first, then to the interaction listener.
     */
    private void statusChanged(String action) {
        SdkLoaderAd.getInstance().adHit(action, true, AD_TYPE, config);
        if (eventListener != null) {
            eventListener.onADStatusChanged();
        }
    }
}
