// Stand-in for the push SDK's PushManager: registering hands the app's receiver a client id derived from ANDROID_ID.
package com.meltezo.pushsdk.core;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
    private static volatile String alias;
    private static volatile String tag;

    /** Registers the device: a clientId event (push type 0), or an error event when the device has no ANDROID_ID. */
    public static void register(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent intent = new Intent(HPushMessageReceiver.ACTION).setPackage(context.getPackageName());
        if (androidId == null) {
            intent.putExtra(HPushMessageReceiver.EXTRA_EVENT, HPushMessageReceiver.EVENT_ERROR)
                    .putExtra(HPushMessageReceiver.EXTRA_DATA, "no device id");
        } else {
            String clientId = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            intent.putExtra(HPushMessageReceiver.EXTRA_EVENT, HPushMessageReceiver.EVENT_CLIENT_ID)
                    .putExtra(HPushMessageReceiver.EXTRA_DATA, clientId)
                    .putExtra(HPushMessageReceiver.EXTRA_PUSH_TYPE, 0);
        }
        context.sendBroadcast(intent);
    }

    /** Binds the device to an alias and a tag. */
    public static void bindAll(Context context, String alias, String tag) {
        PushManager.alias = alias;
        PushManager.tag = tag;
    }

    public static String getAlias() {
        return alias;
    }

    public static String getTag() {
        return tag;
    }
}
