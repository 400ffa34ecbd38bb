/*
 * Gets the device OAID through MdidSdkHelper and keeps it. init starts the SDK with this object as
 * listener. The SDK later calls OnSupport, which reads the identifier, saves it in Pref under
 * "oaid", shuts the supplier down and hands the value to the callback if one is set.
 */
package com.ixlabex.framework.support_tech.oaid;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.base.helper.Pref;
import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

/**
 * OAID
 */

public class OaidHelper implements IIdentifierListener {


    /**
     * The shared instance is built when this holder class is first initialized, which normally
     * happens on the first getInstance call.
     */
    public static class InstanceHolder {
        static OaidHelper instance = new OaidHelper();
    }

    public static OaidHelper getInstance() {
        return InstanceHolder.instance;
    }

    private String oaid;
    private OaidCallback callback;

    public OaidHelper() {
        oaid = "";
    }

    /**
     * 初始化SDK
     */
    public int init(Context context) {
        return initSdk(context);
    }

    private int initSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        if (idSupplier == null) {
            return;
        }
        // A failure in any step here is only printed, so a throw before the last step means the
        // callback is not told.
        try {
            oaid = idSupplier.getOAID();
            Pref.edit().putString("oaid", oaid).commit();
            idSupplier.shutDown();
            if (callback != null) {
                callback.onOaidReceived(oaid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OaidCallback {
        void onOaidReceived(@NonNull String oaid);
    }
}
