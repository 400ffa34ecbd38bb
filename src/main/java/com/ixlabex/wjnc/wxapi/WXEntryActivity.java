/*
 * Turns WX SDK responses into WxEvent posts on the default EventBus. onCreate creates and
 * registers its own IWXAPI and handles the launching intent. onNewIntent handles intents that
 * reach a running instance. onResp maps login, subscribe-message and share responses to an event,
 * then finishes.
 */
package com.ixlabex.wjnc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Errors here are only printed. In that case the activity stays open, because finish runs
        // only from the callbacks.
        try {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
            api.registerApp("YOUR_WX_APP_ID");
            api.handleIntent(getIntent(), this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        System.out.println("Enter the onResp");
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("====", "===comein微信回调onResp code=" + resp.errCode);
        WxEvent event = null;
        // Only these three command types produce an event. Any other response still finishes the
        // activity but posts nothing.
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                // The login payload is the auth code from SendAuth.Resp, and errCode carries the
                // SDK result.
                event = new WxEvent(WxRespType.Login, resp.errCode, authResp.code);
                break;
            case ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE:
                SubscribeMessage.Resp subscribe = (SubscribeMessage.Resp) resp;
                // The whole subscribe response is serialized to a JSON string with fastjson.
                event = new WxEvent(WxRespType.Subscribe, resp.errCode, JSON.toJSONString(subscribe));
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                event = new WxEvent(WxRespType.Share, resp.errCode, "");
                break;
            default:
                break;
        }
        if (event != null) {
            EventBus.getDefault().post(event);
        }
        finish();
    }
}
