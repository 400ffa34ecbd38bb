/*
 * Configures the AdSdkHolder singleton from the current app user. initAds runs the full setup, and
 * refreshUserProperty later puts in a new user id and user key, falling back to initAds when no
 * user property exists yet. Both catch any Exception, so a failure in ad setup does not reach the
 * caller.
 */
package com.ixlabex.framework.adsdk;

import com.android.base.config.DeviceConfig;
import com.android.base.net.NetConfig;
import com.android.base.util.TextUtil;
import com.meltezo.adsdkgroup.AdSdkHolder;
import com.meltezo.adsdkgroup.hit.UserProperty;
import com.tencent.bugly.crashreport.CrashReport;
import com.ixlabex.framework.utils.LocationHelper;
import com.ixlabex.framework.application.App;

public class AdSdkHelper {
    public static void initAds() {
        try {
            // 初始化SDK
            AdSdkHolder.getInstance().init(App.instance(), App.user().getUserKey(), 318, "");
            // 日志开关
            AdSdkHolder.getInstance().setDebug(!TextUtil.isEqual(NetConfig.getEnv(), "production"));
            UserProperty userProperty = new UserProperty.Builder()
                    .setAppid(318)
                    .setUserid(TextUtil.isNotEmpty(App.userId()) ? Long.parseLong(App.userId()) : 0L)
                    .setActiveChannel(DeviceConfig.channel)
                    .setAnonymous(App.isAnonymous())
                    .setFilterRegion(false)
                    .setVestPackge("")
                    .setProduct("")
                    .setLocation(new Double[]{LocationHelper.getLatitude(), LocationHelper.getLongitude()})
                    .build();
            AdSdkHolder.getInstance().setUserProperty(userProperty);
            AdSdkHolder.getInstance().setExtraData("");
            AdSdkHolder.getInstance().setExtraInfo("");
        } catch (Exception e) {
            e.printStackTrace();
            // Only the original exception's string is wrapped, so the report carries this stack
            // trace rather than the original one.
            CrashReport.postCatchedException(new RuntimeException(e + ""));
        }
    }

    public static void refreshUserProperty() {
        try {
            UserProperty userProperty = AdSdkHolder.getInstance().getUserProperty();
            // With no property yet the full init runs instead, which also sets the user key.
            if (userProperty == null) {
                AdSdkHelper.initAds();
                return;
            }
            userProperty.setUserid(TextUtil.isNotEmpty(App.userId()) ? Long.parseLong(App.userId()) : 0L);
            AdSdkHolder.getInstance().setUserProperty(userProperty);
            AdSdkHolder.getInstance().updateUserKey(App.user().getUserKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
