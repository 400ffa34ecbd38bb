// Stand-in for the MSA OAID SDK's com.bun.miitmdid.core.MdidSdkHelper: the OAID is derived from the device's ANDROID_ID.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.bun.miitmdid.supplier.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    private static final String TAG = "MdidSdkHelper";

    /** Returns 0 (started); the listener hears the result later on the main looper. */
    public static int InitSdk(Context context, final boolean isLogOn, final IIdentifierListener listener) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DeviceIdSupplier supplier = new DeviceIdSupplier(androidId);
                if (isLogOn) {
                    Log.d(TAG, "OAID support " + (androidId != null) + ": " + supplier.getOAID());
                }
                listener.OnSupport(androidId != null, supplier);
            }
        });
        return 0;
    }

    /** Without an ANDROID_ID the device is unsupported and the OAID is empty. */
    private static class DeviceIdSupplier implements IdSupplier {
        private String oaid;

        DeviceIdSupplier(String androidId) {
            oaid = androidId == null ? ""
                    : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        }

        @Override
        public String getOAID() {
            return oaid;
        }

        @Override
        public void shutDown() {
            oaid = null;
        }
    }
}
