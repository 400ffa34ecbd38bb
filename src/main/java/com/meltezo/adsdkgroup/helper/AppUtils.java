/*
 * Package helpers built on the SDK's global context: checking whether a package is installed,
 * launching it, and handing a downloaded APK to the system installer. installApk alone needs an
 * activity, because it starts the installer from one.
 */
package com.meltezo.adsdkgroup.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.meltezo.adsdkgroup.AdSdkHolder;

import java.io.File;

public class AppUtils {
    private static final String FILE_PROVIDER = "com.ixlabex.wjnc.utils.AppFileProvider";

    /**
     * Asks the package manager and treats NameNotFoundException as not installed.
     */
    public static boolean isInstalled(String pkg) {
        try {
            AdSdkHolder.getInstance().getContext().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the package's launcher activity; false when it has none (or is not installed). */
    public static boolean launch(String pkg) {
        Context context = AdSdkHolder.getInstance().getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) return false;
        // NEW_TASK is required because the start comes from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** Hands the APK to the system installer (a content uri from the app's FileProvider on API 24+). */
    public static void installApk(String apkPath, Activity activity) {
        File file = new File(apkPath);
        // From API 24, file uris cannot be passed to another app, so a content uri is built with
        // FILE_PROVIDER's authority; that provider must be declared and must cover the file's
        // directory.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, FILE_PROVIDER, file)
                : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Lets the installer read the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
