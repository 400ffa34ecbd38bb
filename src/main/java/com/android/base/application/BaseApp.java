package com.android.base.application;

import android.app.Application;

/**
 * Base Application: keeps the running instance for code that has no Context at hand.
 */
public class BaseApp extends Application {
    private static BaseApp instance;

    public static BaseApp instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public String getApplicationId() {
        return getPackageName();
    }
}
