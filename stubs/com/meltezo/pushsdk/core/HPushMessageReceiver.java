// Stand-in for the push SDK's HPushMessageReceiver: turns the push service's broadcasts into its hooks.
package com.meltezo.pushsdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class HPushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "HPushMessageReceiver";

    /** Action, extras and events of the push service's broadcasts. */
    public static final String ACTION = "com.meltezo.pushsdk.PUSH";
    static final String EXTRA_EVENT = "event";
    static final String EXTRA_DATA = "data";
    static final String EXTRA_PUSH_TYPE = "pushType";
    static final String EVENT_CLIENT_ID = "clientId";
    static final String EVENT_ERROR = "error";

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra(EXTRA_EVENT);
        String data = intent.getStringExtra(EXTRA_DATA);
        int pushType = intent.getIntExtra(EXTRA_PUSH_TYPE, 0);
        if (event == null) {
            return;
        }
        switch (event) {
            case "custom":
                onReceiveCustom(context, intent);
                break;
            case "passThrough":
                onReceivePassThroughMessage(context, new PushMessage(data));
                break;
            case "clicked":
                onNotificationMessageClicked(context, new PushMessage(data));
                break;
            case "arrived":
                onNotificationMessageArrived(context, new PushMessage(data));
                break;
            case "registerSuccess":
                onRegisterSuccess(context, data, pushType);
                break;
            case EVENT_ERROR:
                onReceiveError(context, data);
                break;
            case "action":
                onReceivepushAction(context, data);
                break;
            case EVENT_CLIENT_ID:
                onReceiveClientId(context, data, pushType);
                break;
            default:
                Log.w(TAG, "unknown push event " + event);
        }
    }

    public void onReceiveCustom(Context context, Intent intent) {
        Log.d(TAG, "custom " + intent);
    }

    public void onReceivePassThroughMessage(Context context, PushMessage message) {
        Log.d(TAG, "pass-through " + message.getData());
    }

    public void onNotificationMessageClicked(Context context, PushMessage message) {
        Log.d(TAG, "clicked " + message.getData());
    }

    public void onNotificationMessageArrived(Context context, PushMessage message) {
        Log.d(TAG, "arrived " + message.getData());
    }

    public void onRegisterSuccess(Context context, String token, int pushType) {
        Log.d(TAG, "registered " + token + " type " + pushType);
    }

    public void onReceiveError(Context context, String error) {
        Log.d(TAG, "error " + error);
    }

    public void onReceivepushAction(Context context, String action) {
        Log.d(TAG, "action " + action);
    }

    public void onReceiveClientId(Context context, String clientId, int pushType) {
        Log.d(TAG, "client id " + clientId + " type " + pushType);
    }
}
