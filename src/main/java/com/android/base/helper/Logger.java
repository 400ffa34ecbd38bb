package com.android.base.helper;

import android.util.Log;

/**
 * Log wrapper: joins its arguments with spaces under one tag.
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void error(String message, Object... args) {
        Log.e(TAG, join(message, args));
    }

    public static void debug(Object... args) {
        Log.d(TAG, join(null, args));
    }

    private static String join(String first, Object[] args) {
        StringBuilder sb = new StringBuilder(first == null ? "" : first);
        for (Object arg : args) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(arg);
        }
        return sb.toString();
    }
}
