/*
 * Shows a pushed message as a system notification; tapping it opens AppActivity with the message
 * as JSON in the notificationMsg extra. The method is synchronized on the class, so concurrent
 * pushes build their notifications one at a time.
 */
package com.ixlabex.framework.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.android.base.helper.GsonHelper;
import com.ixlabex.framework.application.App;
import com.ixlabex.wjnc.R;

import java.util.Random;

import org.cocos2dx.javascript.AppActivity;

public class PushNotifier {

    /**
     * 处理消息通知
     */
    public static synchronized void showNotification(PushMsg message) {

        NotificationManager notificationManager = (NotificationManager) App.instance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        Intent intent = new Intent(App.instance(), AppActivity.class);
        intent.putExtra("notificationMsg", GsonHelper.get().toJson(message));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A distinct action per call keeps each PendingIntent apart despite request code 0, so
        // FLAG_UPDATE_CURRENT does not overwrite an earlier notification's extras.
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        PendingIntent contentIntent = PendingIntent.getActivity(App.instance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            // On Android 8 and later, a notification shows only if a channel with this id exists.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(App.instance(), "xygy_notifycation");
            builder.setContentTitle(message.title)
                    .setContentText(message.content)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis());
            builder.setContentIntent(contentIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                builder.setPriority(Notification.PRIORITY_MAX);
            }

            Notification notification = builder.build();
            // Adds vibration to the default bits without clearing the others.
            notification.defaults |= Notification.DEFAULT_VIBRATE;

            Random random = new Random();
            // A random id keeps each push as its own notification; reusing an id would replace the
            // earlier one.
            notificationManager.notify(random.nextInt(), notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
