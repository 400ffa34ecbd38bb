package com.android.base.config;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.android.base.application.AppSettings;
import com.ixlabex.framework.adsdk.AdSdkHelper;
import com.ixlabex.framework.support_tech.oaid.OaidHelper;
import com.ixlabex.framework.utils.LocationHelper;
import com.meltezo.pushsdk.core.PushManager;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

/**
 * Device fields sent with requests and analytics, and the SDK start-up run once the permissions are
 * granted. The fields are "" until initCore fills them, never null (Retrofit refuses null headers).
 */
public class DeviceConfig {
    public static String deviceId = "";
    public static String channel = "";
    public static String mac = "";

    /**
     * Fills the device fields, then starts OAID, location and the ad SDK.
     */
    public static void initCore(Application app) {
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = androidId == null ? "" : androidId;
        mac = readMac(app);
        channel = AppSettings.getInstance().get("channel");

        OaidHelper.getInstance().init(app);
        LocationHelper.getInstance().startLocation(app, null);
        AdSdkHelper.initAds();
    }

    public static void initAnalytics(Application app) {
        SensorsDataAPI.startWithConfigOptions(app, new SAConfigOptions(AppSettings.getInstance().get("analyticsUrl")));
    }

    public static void initPush(Application app) {
        PushManager.register(app);
    }

    /**
     * The Wi-Fi MAC as the system reports it (a fixed placeholder address since Android 6), "" when
     * there is no Wi-Fi service or connection info.
     */
    private static String readMac(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String address = info == null ? null : info.getMacAddress();
        return address == null ? "" : address;
    }
}
