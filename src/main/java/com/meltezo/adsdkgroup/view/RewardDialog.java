package com.meltezo.adsdkgroup.view;

import android.app.Activity;

/** Shows the gold just granted for an install task. */
public class RewardDialog extends ConfirmDialog {
    public RewardDialog(Activity activity, int gold) {
        super(activity, "恭喜获得", null, "+" + gold, 0, "知道了", null, null);
    }
}
