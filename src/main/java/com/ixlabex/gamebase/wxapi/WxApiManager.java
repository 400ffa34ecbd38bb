/*
 * Makes one IWXAPI for the app, registered with the app id from AppSettings, and hands it out
 * through a lazily built singleton.
 */
package com.ixlabex.gamebase.wxapi;

import com.android.base.application.AppSettings;
import com.android.base.application.BaseApp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxApiManager {
    /**
     * Read once when the class is initialized, so later changes in AppSettings are not picked up.
     */
    public static final String appId = AppSettings.getInstance().getWxAppId();
    public static final String wxLoginAction = BaseApp.instance().getApplicationId() + ".wx.login";
    private static WxApiManager instance;
    private static IWXAPI api;

    private WxApiManager() {
        if (null == api) {
            api = WXAPIFactory.createWXAPI(BaseApp.instance(), appId, true);
            api.registerApp(appId);
        }
    }

    public static WxApiManager getInstance() {
        if (null == instance) {
            instance = new WxApiManager();
        }
        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }
}
