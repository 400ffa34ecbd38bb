package com.android.base.helper;

import android.content.pm.ApplicationInfo;

import com.android.base.application.BaseApp;

public class SystemHelper {

    /**
     * True for a debuggable build.
     */
    public static boolean isDebug() {
        return (BaseApp.instance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
