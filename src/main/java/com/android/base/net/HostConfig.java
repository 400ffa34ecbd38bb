package com.android.base.net;

import com.android.base.application.AppSettings;

/**
 * Host roots from the settings; each ends with "/" so paths are appended as they are.
 */
public class HostConfig {

    public static String baseUrl() {
        return AppSettings.getInstance().get("baseUrl");
    }

    public static String secondaryUrl() {
        return AppSettings.getInstance().get("secondaryUrl");
    }
}
