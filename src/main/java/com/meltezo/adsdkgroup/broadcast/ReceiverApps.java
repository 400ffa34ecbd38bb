/*
 * Matches package-install broadcasts against a static list of pending download tasks. For each
 * match it reports the install at once and the finished play after a delay. register and
 * unregister edit the shared list, and onReceive walks a copy so that it can remove matches while
 * iterating.
 */
package com.meltezo.adsdkgroup.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.meltezo.adsdkgroup.helper.Logger;
import com.meltezo.adsdkgroup.inter.AdDownloadInfo;
import com.meltezo.adsdkgroup.utils.Callback;
import com.meltezo.adsdkgroup.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered by the task screens for package added/replaced. When an installed package matches a
 * registered AdDownloadInfo (an empty packageName() takes the installed one), it tells the info
 * onInstalled() and, interval() seconds later, runs its downloadedCall() to mark the play done.
 * A matched info is dropped from the list.
 */
public class ReceiverApps extends BroadcastReceiver {
    /**
     * Static, so a registration outlives the screen that made it until it is matched or
     * unregistered.
     */
    private static final List<AdDownloadInfo> LISTENERS = new ArrayList<>();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void register(AdDownloadInfo info) {
        // Duplicates by equals are skipped, so registering the same info twice fires once.
        if (!LISTENERS.contains(info)) LISTENERS.add(info);
    }

    public static void unregister(AdDownloadInfo info) {
        LISTENERS.remove(info);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null) return;
        String pkg = intent.getData().getSchemeSpecificPart();
        Logger.log("##==  installed：" + pkg);
        for (AdDownloadInfo info : new ArrayList<>(LISTENERS)) {
            // An info with no package name takes this one, so it matches whatever is installed
            // next.
            if (StringUtils.isEmpty(info.packageName())) info.setPackageName(pkg);
            if (!StringUtils.isEqual(pkg, info.packageName())) continue;
            LISTENERS.remove(info);
            info.onInstalled();
            final Callback played = info.downloadedCall();
            HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    played.onCall();
                }
            }, info.interval() * 1000L);
        }
    }
}
