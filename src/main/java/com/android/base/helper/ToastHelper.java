package com.android.base.helper;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.base.application.BaseApp;

/**
 * Toasts with the application context, shown on the main thread whatever thread calls.
 */
public class ToastHelper {

    public static void show(String message) {
        toast(message, Toast.LENGTH_SHORT);
    }

    public static void showLong(String message) {
        toast(message, Toast.LENGTH_LONG);
    }

    private static void toast(String message, int duration) {
        Runnable show = () -> Toast.makeText(BaseApp.instance(), message, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
