/*
 * Receives push SDK events by extending HPushMessageReceiver. Each of its eight overrides only
 * forwards to the superclass method with the same arguments. Message, notification, registration,
 * error, action and client-id events therefore behave exactly as in HPushMessageReceiver until
 * handling is added to one of these methods.
 */
package com.ixlabex.framework.support_tech.push;

import android.content.Context;
import android.content.Intent;

import com.meltezo.pushsdk.core.HPushMessageReceiver;
import com.meltezo.pushsdk.core.PushMessage;

/**
 * 推送消息接收器
 */
public class CHReceiver extends HPushMessageReceiver {
    @Override
    public void onReceiveCustom(Context context, Intent customIntent) {
        super.onReceiveCustom(context, customIntent);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, PushMessage message) {
        super.onReceivePassThroughMessage(context, message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, PushMessage message) {
        super.onNotificationMessageClicked(context, message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, PushMessage message) {
        super.onNotificationMessageArrived(context, message);
    }

    @Override
    public void onRegisterSuccess(Context context, String deviceToken, int pushType) {
        // The deviceToken and pushType given on registration are passed on unchanged, so any
        // storing or reporting of them happens in the superclass.
        super.onRegisterSuccess(context, deviceToken, pushType);
    }

    @Override
    public void onReceiveError(Context context, String error) {
        super.onReceiveError(context, error);
    }

    @Override
    public void onReceivepushAction(Context context, String action) {
        super.onReceivepushAction(context, action);
    }

    @Override
    public void onReceiveClientId(Context context, String clientId, int pushType) {
        super.onReceiveClientId(context, clientId, pushType);
    }
}
