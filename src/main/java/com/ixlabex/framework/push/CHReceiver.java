/*
 * Push receiver that defers each callback to the base class and logs some of them. A pass-through
 * message is tracked as an arrival, parsed from JSON into PushMsg, and shown through PushNotifier
 * unless its type is empty or "0". When a client id arrives with type 0 and a user id is known,
 * PushManager.bindAll is called with the user id as both arguments.
 */
package com.ixlabex.framework.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.base.helper.GsonHelper;
import com.android.base.util.TextUtil;
import com.meltezo.pushsdk.core.HPushMessageReceiver;
import com.meltezo.pushsdk.core.PushManager;
import com.meltezo.pushsdk.core.PushMessage;
import com.ixlabex.framework.application.App;
import com.ixlabex.framework.analytics.event.EventTracker;

public class CHReceiver extends HPushMessageReceiver {

    private static final Long timeoutMillis = 30 * 1000L;

    @Override
    public void onReceiveCustom(Context context, Intent message) {
        super.onReceiveCustom(context, message);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, PushMessage message) {
        super.onReceivePassThroughMessage(context, message);

        Log.e("----", "-----onReceivePassThroughMessage" + message.getData());

        try {
            // The arrival is tracked before parsing, so a message that fails to parse is still
            // counted.
            EventTracker.trackPush("到达", "远程推送", "");
            // A null or malformed payload throws here or at pushMsg.type, and the catch below
            // swallows it.
            PushMsg pushMsg = GsonHelper.get().fromJson(message.getData(), PushMsg.class);
            // For example, a payload of {"type":"0"} or one without type returns here with no
            // notification.
            if ("0".equals(pushMsg.type) || TextUtil.isEmpty(pushMsg.type)) {
                return;
            }

            PushNotifier.showNotification(pushMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, PushMessage message) {
        super.onNotificationMessageClicked(context, message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, PushMessage message) {

        Log.e("----", "-----onNotificationMessageArrived" + message.getData());

        super.onNotificationMessageArrived(context, message);

    }

    @Override
    public void onRegisterSuccess(Context context, String token, int type) {

        Log.e("----", "-----onRegisterSuccess");

        super.onRegisterSuccess(context, token, type);
    }

    @Override
    public void onReceiveError(Context context, String msg) {
        super.onReceiveError(context, msg);
    }

    @Override
    public void onReceivepushAction(Context context, String action) {
        super.onReceivepushAction(context, action);
    }

    @Override
    public void onReceiveClientId(Context context, String clientId, int type) {
        super.onReceiveClientId(context, clientId, type);
        if (type == 0) {

            Log.e("----", "-----onReceiveClientId" + clientId);
            // Without a user id, nothing is bound in this callback.
            if (TextUtil.isNotEmpty(App.userId())) {
                PushManager.bindAll(App.instance(), App.userId(), App.userId());
            }
        }
    }

}
