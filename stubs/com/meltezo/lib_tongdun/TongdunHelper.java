// Stand-in for the Tongdun device-fingerprint wrapper: blackBox is a SHA-256 of device values, made on a background thread.
package com.meltezo.lib_tongdun;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TongdunHelper {
    /** The device fingerprint; null until init's collection has finished. */
    public static volatile String blackBox;

    public static void init(Context context, final boolean debug) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
                String values = androidId + "|" + Build.MODEL + "|" + System.currentTimeMillis();
                try {
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(values.getBytes(StandardCharsets.UTF_8));
                    StringBuilder hex = new StringBuilder();
                    for (byte b : digest) {
                        hex.append(String.format("%02x", b));
                    }
                    blackBox = hex.toString();
                    if (debug) {
                        Log.d("TongdunHelper", "blackBox " + blackBox);
                    }
                } catch (NoSuchAlgorithmException e) {
                    Log.e("TongdunHelper", "no SHA-256", e);
                }
            }
        }, "tongdun-init").start();
    }
}
