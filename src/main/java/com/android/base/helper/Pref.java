package com.android.base.helper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.base.application.BaseApp;

/**
 * The app's default SharedPreferences.
 */
public class Pref {

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static SharedPreferences.Editor edit() {
        return prefs().edit();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApp.instance());
    }
}
