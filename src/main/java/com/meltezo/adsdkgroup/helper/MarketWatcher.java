/*
 * Polls once a second on the main thread. Each check reads the usage events since the watch
 * started, takes the last app moved to the foreground, and calls the listener if that app is a
 * market. Polling stops at the first interception or once a minute has passed, and reset restarts
 * the minute.
 */
package com.meltezo.adsdkgroup.helper;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.meltezo.adsdkgroup.AdSdkHolder;

/**
 * Watches, for a minute after an install was handed to the system, whether an app market came to
 * the front instead (some devices divert APK installs to their market). Reads the foreground app
 * through usage access (see PermissionChecker).
 */
public class MarketWatcher {
    public interface Listener {
        void onIntercepted();
    }

    private static final long STEP_MS = 1000;
    private static final long WATCH_MS = 60 * 1000;

    /** The market to watch for; empty means any app that opens market:// links. */
    private final String marketPackage;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Wall-clock start of the current watch; both the usage query window and the one-minute limit
     * count from it.
     */
    private long startTime;

    /**
     * After an interception nothing is posted again, so the listener is called at most once per
     * watch.
     */
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            String front = foregroundPackage();
            if (front != null && isMarket(front)) {
                listener.onIntercepted();
                return;
            }
            // Example: a check 59 s after the start posts one more, so the last check runs about
            // 60 s in; a check at 60 s or later ends the watch.
            if (System.currentTimeMillis() - startTime < WATCH_MS) handler.postDelayed(this, STEP_MS);
        }
    };

    public MarketWatcher(String marketPackage, Listener listener) {
        this.marketPackage = marketPackage;
        this.listener = listener;
        // Watching begins on construction, and the first check runs a second later.
        reset();
    }

    /** Starts watching again from now. */
    public void reset() {
        // Removing the pending check first keeps two polling loops from running at once.
        handler.removeCallbacks(check);
        startTime = System.currentTimeMillis();
        handler.postDelayed(check, STEP_MS);
    }

    /** The app last moved to the front since the watch started, or null. */
    private String foregroundPackage() {
        Context context = AdSdkHolder.getInstance().getContext();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // The query starts at startTime, so an app already in front before the watch counts only
        // if it moves to the front again.
        UsageEvents events = usm.queryEvents(startTime, System.currentTimeMillis());
        UsageEvents.Event event = new UsageEvents.Event();
        String front = null;
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) front = event.getPackageName();
        }
        return front;
    }

    private boolean isMarket(String pkg) {
        if (!marketPackage.isEmpty()) return pkg.equals(marketPackage);
        Context context = AdSdkHolder.getInstance().getContext();
        // Any app able to open a market details link for this app's package counts as a market.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(market, 0)) {
            if (pkg.equals(info.activityInfo.packageName)) return true;
        }
        return false;
    }
}
