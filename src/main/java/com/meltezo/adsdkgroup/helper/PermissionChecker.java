/*
 * Reads the usage-stats app-op for this app's own uid and package; any mode other than
 * MODE_ALLOWED, including the default mode, counts as not granted.
 */
package com.meltezo.adsdkgroup.helper;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import com.meltezo.adsdkgroup.AdSdkHolder;

public class PermissionChecker {
    /** True while the usage-access permission (needed to time plays in other apps) is not granted. */
    public static boolean needsPermission() {
        Context context = AdSdkHolder.getInstance().getContext();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // The NoThrow variant reports a mode instead of throwing.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode != AppOpsManager.MODE_ALLOWED;
    }
}
