/*
 * Builds one system notification whose body is a custom RemoteViews layout inflated from the SDK's
 * configured package, at minimum priority on the "CHANNEL_ID_DOWNLOAD" channel. The setters change
 * the shared RemoteViews or Notification and return this for chaining; nothing appears until show
 * or updateIntent posts it by id. Both the constructor and updateIntent create the tap intent with
 * request code 0 and FLAG_UPDATE_CURRENT, so for an equal intent a new call replaces the extras of
 * the earlier pending intent.
 */
package com.meltezo.adsdkgroup.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.meltezo.adsdkgroup.AdSdkHolder;

/**
 * des:状态栏管理
 */
public final class NotificationHelper {
    private Notification notification;
    private RemoteViews remoteViews;
    private NotificationManager notificationManager;
    private Intent intent;

    /**
     * @param layoutId Notification要显示的布局id
     * @param intent   Notification点击后启动的activity
     */
    public NotificationHelper(int layoutId, Intent intent) {
        this.intent = intent;
        remoteViews = new RemoteViews(AdSdkHolder.getInstance().getConfig().getVestPackge(), layoutId);
        notificationManager = (NotificationManager) AdSdkHolder.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AdSdkHolder.getInstance().getContext(), "CHANNEL_ID_DOWNLOAD");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MIN);
        }
        notification = builder.build();
        // Set after build, so the custom layout replaces whatever content the builder made.
        notification.contentView = remoteViews;
        notification.contentIntent = PendingIntent.getActivity(AdSdkHolder.getInstance().getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * @param iconResId Notification的icon id
     */

    public NotificationHelper setIcon(int iconResId) {
        notification.icon = iconResId;
        return this;
    }

    /**
     * @param viewId Notification上某个ImageView的id
     * @param resId  资源id
     */
    public NotificationHelper setImageResource(int viewId, int resId) {
        remoteViews.setImageViewResource(viewId, resId);
        return this;
    }

    /**
     * @param viewId Notification上某个TextView的id
     * @param text   要显示的文本
     */
    public NotificationHelper setText(int viewId, String text) {
        remoteViews.setTextViewText(viewId, text);
        return this;
    }

    /**
     * Only changes the layout; call show with the same id for the bar to redraw.
     */
    public NotificationHelper setProgress(int viewId, int max, int progress, boolean indeterminate) {
        remoteViews.setProgressBar(viewId, max, progress, indeterminate);
        return this;
    }

    public NotificationHelper show(int id) {
        notificationManager.notify(id, notification);
        return this;
    }

    /**
     * Replaces the tap intent and posts again at once, unlike the setters.
     */
    public NotificationHelper updateIntent(int id, Intent intent) {
        notification.contentIntent = PendingIntent.getActivity(AdSdkHolder.getInstance().getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager.notify(id, notification);
        return this;
    }

    /**
     * @param id 取消特定id的Notification
     */
    public NotificationHelper cancel(int id) {
        notificationManager.cancel(id);
        return this;
    }


}
