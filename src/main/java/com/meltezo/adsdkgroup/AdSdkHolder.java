package com.meltezo.adsdkgroup;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.android.base.application.AppSettings;
import com.meltezo.adsdkgroup.hit.UserProperty;
import com.meltezo.adsdkgroup.model.task.AdDownLoadTaskData;

/**
 * Entry point and global state of the ad SDK.
 */
public class AdSdkHolder {
    private static final AdSdkHolder INSTANCE = new AdSdkHolder();

    private Context context;
    private String userKey;
    private int appId;
    private String appKey;
    private String serverUrl;
    private boolean debug;
    private UserProperty userProperty;
    private String extraData;
    private String extraInfo;

    private AdSdkHolder() {
    }

    public static AdSdkHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context and the ids, reads the ad server's root (the app's setting
     * adServerUrl), creates the download notification channel and loads the download-task config.
     */
    public void init(Context ctx, String userKey, int appId, String appKey) {
        this.context = ctx.getApplicationContext();
        this.userKey = userKey;
        this.appId = appId;
        this.appKey = appKey;
        serverUrl = AppSettings.getInstance().get("adServerUrl");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("CHANNEL_ID_DOWNLOAD", "CHANNEL_ID_DOWNLOAD", NotificationManager.IMPORTANCE_LOW));
        }
        AdDownLoadTaskData.getInstance().loadConfig();
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Test mode follows the debug switch: outside production the test ad positions are used.
     */
    public boolean isTestMode() {
        return debug;
    }

    public void setUserProperty(UserProperty userProperty) {
        this.userProperty = userProperty;
    }

    public UserProperty getUserProperty() {
        return userProperty;
    }

    /**
     * The user's config; null until the app has set its user property.
     */
    public UserProperty getConfig() {
        return userProperty;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void updateUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getUserKey() {
        return userKey;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public Context getContext() {
        return context;
    }
}
