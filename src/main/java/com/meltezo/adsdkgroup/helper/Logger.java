/*
 * Writes debug messages to logcat under the single tag AdSdk.
 */
package com.meltezo.adsdkgroup.helper;

import android.util.Log;

public class Logger {
    private static final String TAG = "AdSdk";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
