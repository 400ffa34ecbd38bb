package com.android.base.helper;

import android.util.DisplayMetrics;

import com.android.base.application.BaseApp;

public class ScreenHelper {

    /**
     * dp to px, rounded.
     */
    public static int dp(float dp) {
        return Math.round(dp * metrics().density);
    }

    /**
     * The screen height in px.
     */
    public static int screenHeight() {
        return metrics().heightPixels;
    }

    private static DisplayMetrics metrics() {
        return BaseApp.instance().getResources().getDisplayMetrics();
    }
}
