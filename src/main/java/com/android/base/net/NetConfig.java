package com.android.base.net;

import com.android.base.application.AppSettings;

public class NetConfig {

    /**
     * The environment name from the settings (key env).
     */
    public static String getEnv() {
        return AppSettings.getInstance().get("env");
    }
}
