/*
 * Shows the SDK's two popups through ConfirmDialog: the reward notice, and the task description
 * with a button that starts the task.
 */
package com.meltezo.adsdkgroup.helper;

import android.app.Activity;

import com.meltezo.adsdkgroup.utils.Callback;
import com.meltezo.adsdkgroup.view.ConfirmDialog;

public class RewardDisplay {
    /** The "got N rewardName" popup. */
    public static void show(Activity activity, int gold, String rewardName) {
        // Example: a gold of 50 shows 50 followed directly by rewardName, with no space.
        new ConfirmDialog(activity, "恭喜获得", null, gold + rewardName, 0, "知道了", null, null).show();
    }

    /** The task's description before it starts; "去完成" runs onGo. */
    public static void show(Activity activity, int adId, String detail, Callback onGo) {
        new ConfirmDialog(activity, "任务说明", null, detail, 0, "去完成", onGo, null).show();
    }
}
