/*
 * Builds the common request parameters that UserApi sends as headers. One static map is reused
 * across calls: device and app values are put only when their key is missing, so they keep the
 * first value seen, while gps is rewritten and accessKey refreshed from App.user() on each call.
 * Callers get the map itself, so any change they make carries into later requests.
 */
package com.ixlabex.framework.network.handler;

import android.os.Build;

import androidx.collection.ArrayMap;

import com.android.base.application.AppSettings;
import com.android.base.config.DeviceConfig;
import com.android.base.helper.Pref;
import com.android.base.util.TextUtil;
import com.ixlabex.framework.application.App;
import com.ixlabex.framework.utils.LocationHelper;

import java.util.Map;

public class CommonParams {
    private static Map<String, Object> cache = new ArrayMap<>();

    public static Map<String, Object> commonParams() {
        // A key stored once, even with a null value, is never read again from its source.
        if (!cache.containsKey("deviceId")) {
            cache.put("deviceId", DeviceConfig.deviceId);
        }

        if (!cache.containsKey("brand")) {
            cache.put("brand", Build.MANUFACTURER);
        }

        if (!cache.containsKey("bs")) {
            cache.put("bs", "default");
        }

        if (!cache.containsKey("appVersion")) {
            cache.put("appVersion", "1.3.0");
        }

        if (!cache.containsKey("os")) {
            cache.put("os", "android");
        }

        if (!cache.containsKey("channel")) {
            cache.put("channel", DeviceConfig.channel);
        }

        if (!cache.containsKey("romVersion")) {
            cache.put("romVersion", "default");
        }

        if (!cache.containsKey("osVersion")) {
            cache.put("osVersion", Build.VERSION.RELEASE);
        }

        if (!cache.containsKey("pkg")) {
            cache.put("pkg", "com.ixlabex.wjnc");
        }

        if (!cache.containsKey("pkgId")) {
            cache.put("pkgId", AppSettings.getInstance().getPkgId());
        }

        if (!cache.containsKey("appId")) {
            cache.put("appId", AppSettings.getInstance().getAppId());
        }

        if (!cache.containsKey("oaid")) {
            // oaid is read from Pref only once, so a value saved later does not reach this map.
            cache.put("oaid", Pref.getString("oaid",""));
        }

        if (!cache.containsKey("mac")) {
            cache.put("mac", DeviceConfig.mac);
        }

        // Rebuilt on each call as latitude,longitude; for example 30.5 and 120.1 give
        // "30.5,120.1".
        String locationStr = LocationHelper.getLatitude() + "," + LocationHelper.getLongitude();
        cache.put("gps", locationStr);

        // accessKey is written only for a user with a non-empty key, and removed when the user has
        // none, so no earlier user's key is sent.
        if (App.user() != null) {
            // When App.user() is null this block is skipped, and any accessKey already in the map
            // stays.
            String accessKey = App.user().getAccessKey();
            if (TextUtil.isNotEmpty(accessKey)) {
                cache.put("accessKey", accessKey);
            } else {
                cache.remove("accessKey");
            }
        }

        return cache;
    }
}
