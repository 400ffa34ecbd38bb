package com.ixlabex.framework.application;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.android.base.application.BaseApp;
import com.android.base.broadcast.BatteryReceiver;
import com.ixlabex.framework.model.VmUserInfo;

/**
 * The application and the current user's session.
 */
public class App extends BaseApp {
    private VmUserInfo user;

    public static App instance() {
        return (App) BaseApp.instance();
    }

    public static VmUserInfo user() {
        return instance().user;
    }

    public static String userId() {
        return user().userId;
    }

    public static boolean isAnonymous() {
        return user().isAnonymous;
    }

    public static boolean isRestrict() {
        return user().isRestricted;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        user = VmUserInfo.load();
        registerReceiver(new BatteryReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel of the push notifications (PushNotifier); the ad SDK makes its own.
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel("xygy_notifycation", "xygy_notifycation", NotificationManager.IMPORTANCE_HIGH));
        }
    }
}
