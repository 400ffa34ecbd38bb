package com.meltezo.adsdkgroup.view;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.meltezo.adsdkgroup.utils.Callback;

/** Asks for usage access (needed to time plays in other apps) and opens its settings screen. */
public class PermissionDialog extends ConfirmDialog {
    public PermissionDialog(final Activity activity, final Callback onOpen) {
        super(activity, "开启权限", null, "请开启“使用情况访问权限”，以便统计试玩时长", 0, "去开启", new Callback() {
            @Override
            public void onCall() {
                activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                onOpen.onCall();
            }
        }, null);
    }
}
