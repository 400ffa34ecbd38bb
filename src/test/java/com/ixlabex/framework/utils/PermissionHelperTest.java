package com.ixlabex.framework.utils;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.android.base.permission.PermissionCallback;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Game;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /** The user denies the last request. */
    private static PermissionsRequest deny(AppActivity activity, boolean rationale) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(request.requestedPermissions[0], rationale);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED});
        return request;
    }

    /** Back from the settings page that the activity opened. */
    private static Intent backFromSettings(AppActivity activity) {
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        return settings;
    }

    @Test
    public void deniedAsksAgainOrOpensSettings() {
        AppActivity activity = Game.start();
        PermissionsRequest first = deny(activity, true);
        PermissionsRequest second = deny(activity, false);
        assertNotSame(first, second);
        assertEquals("package:com.ixlabex.wjnc", backFromSettings(activity).getDataString());
        assertNotSame(second, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void contactsCalendarAndCameraResultsReachTheCallback() {
        AppActivity activity = Game.start();
        List<String> heard = new ArrayList<>();
        PermissionCallback callback = new PermissionCallback() {
            public void onGranted() {
                heard.add("granted");
            }

            public void onDenied(boolean shouldShowRationale, boolean fromSettings) {
                heard.add(shouldShowRationale + " " + fromSettings);
            }
        };
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PermissionHelper.openAppSettings(activity, 3001, callback);
        backFromSettings(activity);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR, true);
        PermissionHelper.openAppSettings(activity, 3002, callback);
        backFromSettings(activity);
        PermissionHelper.openAppSettings(activity, 3003, callback);
        activity.onRequestPermissionsResult(3003, new String[]{Manifest.permission.CAMERA}, new int[]{PERMISSION_DENIED});
        backFromSettings(activity); // the callback was answered and is gone
        assertEquals("[granted, true true, false false]", heard.toString());
    }
}
