/*
 * Handles Android runtime permission requests for AppActivity in two flows. requestPermissions
 * asks for a fixed set of three permissions under REQUEST_PERMISSION_SETTING and calls
 * activity.afterPermissionGranted once all are granted. A denial either asks again or opens the
 * app settings page, and returning from that page re-runs the request. The contacts, calendar and
 * camera codes report through callbacks that openAppSettings stores in a SparseArray keyed by
 * request code. takeCallback removes each one on use. The activity has to forward
 * onRequestPermissionsResult and onActivityResult here for either flow to finish.
 */
package com.ixlabex.framework.utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.base.helper.ToastHelper;
import com.android.base.permission.PermissionCallback;
import com.android.base.util.TextUtil;
import com.ixlabex.framework.analytics.event.EventTracker;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;

public class PermissionHelper {

    /**
     * These codes serve both as SparseArray keys and as activity request codes, so a clash with
     * another code the activity uses would route its result here.
     */
    private static final int REQUEST_PERMISSION_SETTING = 3000;
    private static final int REQUEST_PERMISSION_SETTING_CONTACTS = 3001;
    private static final int REQUEST_PERMISSION_SETTING_CALENDAR = 3002;
    private static final int REQUEST_PERMISSION_SETTING_CAMERA = 3003;

    /**
     * A second openAppSettings with the same code replaces the stored callback, and each entry
     * stays until takeCallback removes it.
     */
    private static SparseArray<PermissionCallback> callbacks = new SparseArray<>();

    /**
     * Empty or null permission names are skipped, and a null activity always counts as not
     * granted.
     */
    public static boolean hasPermissions(AppActivity activity, String... permissions) {
        if (activity == null) {
            return false;
        }
        // Null permission array is always granted
        if (permissions != null) {
            for (String permission : permissions) {
                if (TextUtil.isNotEmpty(permission)
                        && ContextCompat.checkSelfPermission(activity, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    public static void onRequestPermissionsResult(final AppActivity activity, int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_SETTING:
                // This starts true only for a non-empty result, so an empty grantResults array
                // counts as not authorized.
                boolean allAuthorized = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allAuthorized = false;
                        String permission = permissions[i];
                        // Only the first denied permission is acted on, because the break below
                        // leaves the loop. If the rationale can still be shown, the whole request
                        // is repeated; otherwise the user is sent to the settings page.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                            // 提示用户去授权
                            requestPermissions(activity);
                        } else {
                            // 用户拒绝且勾选“不再提醒”，跳转到系统设置页面
                            PermissionHelper.openAppSettings(activity, requestCode);
                            ToastHelper.showLong("");

                        }
                        break;
                    }
                }
                // Reached as true only when every result was granted. After a denial, a new
                // request or the settings screen has already been started.
                if (allAuthorized) {
                    activity.afterPermissionGranted();
                    EventTracker.trackClick("", "");

                }
                break;
            case REQUEST_PERMISSION_SETTING_CONTACTS:
                // The rationale flag is read after the dialog, so the callback can tell a denial
                // that can be asked again (true) from one the system will no longer prompt for
                // (false).
                handleResult(requestCode, grantResults, ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS));
                break;
            case REQUEST_PERMISSION_SETTING_CALENDAR:
                handleResult(requestCode, grantResults, ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_CALENDAR));
                break;
            case REQUEST_PERMISSION_SETTING_CAMERA:
                handleResult(requestCode, grantResults, ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA));
                break;
            default:
                break;
        }
    }

    /**
     * Only grantResults[0] is checked, matching the single permission each of these codes is
     * paired with in the switch above.
     */
    private static void handleResult(int requestCode, int[] grantResults, boolean shouldShow) {
        PermissionCallback callback = takeCallback(requestCode);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 权限已开启
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            // 权限未开启
            if (callback != null) {
                // false marks the denial as coming from the dialog, while checkPermissionResult
                // passes true for the settings-page path.
                callback.onDenied(shouldShow, false);
            }
        }
    }

    /**
     * Runs when the settings screen started by openAppSettings returns. resultCode and data are
     * not used, because the outcome is read from the current permission state.
     */
    public static void onActivityResult(AppActivity activity, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PERMISSION_SETTING:
                // The main set is requested again, so only permissions still missing are asked
                // for, or afterPermissionGranted runs if all were granted in settings.
                requestPermissions(activity);
                break;
            case REQUEST_PERMISSION_SETTING_CONTACTS:
                checkPermissionResult(activity, requestCode, Manifest.permission.READ_CONTACTS);
                break;
            case REQUEST_PERMISSION_SETTING_CALENDAR:
                checkPermissionResult(activity, requestCode, Manifest.permission.WRITE_CALENDAR);
                break;
            case REQUEST_PERMISSION_SETTING_CAMERA:
                checkPermissionResult(activity, requestCode, Manifest.permission.CAMERA);
        }
    }

    /**
     * Nothing happens when no callback was stored for this code.
     */
    private static void checkPermissionResult(AppActivity activity, int requestCode, String permission) {
        PermissionCallback callback = takeCallback(requestCode);
        if (callback != null) {
            if (hasPermissions(activity, permission)) {
                // 权限已开启
                callback.onGranted();
            } else {
                // 权限未开启
                callback.onDenied(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission),
                        true);
            }
        }
    }

    public static void requestPermissions(AppActivity activity) {
        // Get the current system sdk version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            long startRequestTime = System.currentTimeMillis();
            String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE,  Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            List<String> ungrantedPermissions = new ArrayList<>();
            // Collect the permissions still to request
            for (String permission : permissions) {
                // Each permission is checked on its own so that only missing ones are requested.
                // For example, if only location is granted, the dialog asks for phone state and
                // storage.
                if (!hasPermissions(activity, permission)) {
                    ungrantedPermissions.add(permission);
                }

            }
            if (ungrantedPermissions.isEmpty()) {
                // All permission is granted, do something and return.
                activity.afterPermissionGranted();
            } else {
                EventTracker.trackPageView("");
                // The answer arrives in onRequestPermissionsResult under
                // REQUEST_PERMISSION_SETTING.
                ActivityCompat.requestPermissions(
                        activity, ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]),
                        REQUEST_PERMISSION_SETTING);
            }
        } else {
            // Before API 23 permissions are granted at install time, so this branch goes straight
            // on.
            activity.afterPermissionGranted();
            EventTracker.trackClick("", "");

        }
    }

    /**
     * 跳转到系统设置页面
     *
     * @param activity 上下文
     */
    public static void openAppSettings(AppActivity activity, int requestCode) {
        // Opens settings without storing a callback, as the main flow does; that code finishes in
        // onActivityResult without takeCallback.
        openAppSettings(activity, requestCode, null);
    }

    /**
     * 跳转到系统设置页面
     *
     * @param activity 上下文
     */
    public static void openAppSettings(AppActivity activity, int requestCode, PermissionCallback callback) {
        // A null activity returns before anything is stored, so no callback is left waiting.
        if (activity == null) return;
        if (callback != null) {
            callbacks.put(requestCode, callback);
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's own details page in system settings.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Get-and-delete, so a repeated result for the same code finds no callback.
     */
    private static PermissionCallback takeCallback(int requestCode) {
        PermissionCallback callback = callbacks.get(requestCode);
        callbacks.delete(requestCode);
        return callback;
    }

}
