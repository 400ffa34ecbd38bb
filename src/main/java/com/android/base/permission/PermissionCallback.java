package com.android.base.permission;

/**
 * The result of one runtime permission request.
 */
public interface PermissionCallback {

    void onGranted();

    /**
     * @param shouldShowRationale the system would show a rationale (the user did not tick "never ask again")
     * @param fromSettings        the result comes back from the app's settings page
     */
    void onDenied(boolean shouldShowRationale, boolean fromSettings);
}
