/*
 * Reads and edits one private preferences file, "adsdkgroup", which is fetched anew through the
 * global context on each call.
 */
package com.meltezo.adsdkgroup.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltezo.adsdkgroup.AdSdkHolder;

/** The SDK's SharedPreferences; the varargs hold an optional default. */
public class PrefsStore {
    private static SharedPreferences prefs() {
        return AdSdkHolder.getInstance().getContext().getSharedPreferences("adsdkgroup", Context.MODE_PRIVATE);
    }

    public static String get(String key, String... def) {
        // Defaults after the first are ignored; with no default, a missing key gives null.
        return prefs().getString(key, def.length > 0 ? def[0] : null);
    }

    public static int getInt(String key, int... def) {
        // With no default given, a missing key reads as 0.
        return prefs().getInt(key, def.length > 0 ? def[0] : 0);
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    /**
     * Changes take effect only once the caller applies or commits the returned editor.
     */
    public static SharedPreferences.Editor edit() {
        return prefs().edit();
    }
}
