/*
 * An activity that receives WX SDK callbacks and fans them out to handlers in a static list.
 * onResume hands the launching intent to the shared IWXAPI from WxApiManager. onReq and onResp
 * forward each event to every registered handler in order, then finish.
 */
package com.ixlabex.gamebase.wxapi;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.List;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static, so registrations outlive any one activity until they are removed. add skips
     * duplicates, so each handler is called once per event.
     */
    private static List<IWXAPIEventHandler> handlers = new ArrayList<>();

    public static boolean add(IWXAPIEventHandler handler) {
        if (!handlers.contains(handler))
            handlers.add(handler);
        return true;
    }

    public static boolean remove(IWXAPIEventHandler handler) {
        return handlers.remove(handler);
    }

    public static boolean removeAll() {
        handlers.clear();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WxApiManager.getInstance().getApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Loops over a copy, so handlers can add or remove themselves during the callback without
        // a ConcurrentModificationException. Null entries are dropped from the real list.
        for (IWXAPIEventHandler handler : new ArrayList<>(handlers)) {
            if (null == handler) {
                remove(null);
            } else {
                handler.onReq(baseReq);
            }
        }
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        for (IWXAPIEventHandler handler : new ArrayList<>(handlers)) {
            if (null == handler) {
                remove(null);
            } else {
                handler.onResp(baseResp);
            }
        }
        finish();
    }
}
