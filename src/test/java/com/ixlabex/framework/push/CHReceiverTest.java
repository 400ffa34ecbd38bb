package com.ixlabex.framework.push;

import static org.cocos2dx.javascript.GameCallsTest.uploaded;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.ixlabex.framework.application.App;
import com.meltezo.pushsdk.core.HPushMessageReceiver;
import com.meltezo.pushsdk.core.PushManager;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Game;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CHReceiverTest {

    private static void push(Context context, String event, String data, int pushType) {
        context.sendBroadcast(new Intent(HPushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("event", event).putExtra("data", data).putExtra("pushType", pushType));
        Game.idle();
    }

    @Test
    public void passThroughMessageNotifiesUnlessTypeZero() throws Exception {
        AppActivity activity = Game.start();
        Game.grantPermissions(activity);
        push(activity, "passThrough", "{\"type\":\"1\",\"title\":\"Crops\",\"content\":\"ripe\"}", 0);
        push(activity, "passThrough", "{\"type\":\"0\",\"title\":\"silent\"}", 0);
        push(activity, "passThrough", "not json", 0);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("xygy_notifycation Crops " + AppActivity.class.getName() + " ripe",
                manager.getNotificationChannel(shown.getChannelId()).getId() + " " + shown.extras.getString(Notification.EXTRA_TITLE)
                        + " " + tap.getComponent().getClassName() + " " + JSON.parseObject(tap.getStringExtra("notificationMsg")).getString("content"));
        uploaded("AppPush", "到达");
    }

    @Test
    public void clientIdOfTypeZeroBindsTheUser() {
        AppActivity activity = Game.start();
        App.user().setUserId("u-13");
        Game.grantPermissions(activity); // initPush: the service answers with a client id
        assertEquals("u-13 u-13", PushManager.getAlias() + " " + PushManager.getTag());
        App.user().setUserId("u-14");
        push(activity, "clientId", "c1", 1);
        App.user().setUserId("");
        push(activity, "clientId", "c2", 0);
        assertEquals("u-13", PushManager.getAlias());
    }
}
