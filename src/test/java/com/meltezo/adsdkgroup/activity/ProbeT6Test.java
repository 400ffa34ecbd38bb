package com.meltezo.adsdkgroup.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.meltezo.adsdkgroup.AdSdkHolder;
import com.meltezo.adsdkgroup.helper.PermissionChecker;
import com.meltezo.adsdkgroup.model.task.AdDownLoadTaskData;
import com.meltezo.adsdkgroup.utils.ApkParser;
import com.meltezo.adsdkgroup.model.task.ApkInfo;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Game;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class ProbeT6Test {
    @Test
    public void probe() throws Exception {
        System.out.println("PROBE now=" + System.currentTimeMillis() + " date=" + new java.util.Date());
        AppActivity a = Game.start();
        Game.grantPermissions(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("PROBE userKey=" + AdSdkHolder.getInstance().getUserKey() + " config=" + AdDownLoadTaskData.getInstance().getConfig());
        System.out.println("PROBE needsPermission=" + PermissionChecker.needsPermission());
        Properties p = new Properties();
        p.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        String apk = p.getProperty("android_resource_apk");
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageArchiveInfo(apk, 0);
        System.out.println("PROBE apk=" + apk + " info=" + info + " app=" + (info == null ? null : info.applicationInfo));
        try {
            ApkInfo ai = ApkParser.parse(apk, a);
            System.out.println("PROBE parsed=" + (ai == null ? null : ai.appName + " " + ai.appIcon));
        } catch (Throwable t) { t.printStackTrace(System.out); }
        long t0 = System.currentTimeMillis();
        SystemClock.setCurrentTimeMillis(t0 + 86400000L);
        System.out.println("PROBE after set: " + System.currentTimeMillis() + " uptime=" + SystemClock.uptimeMillis() + " date=" + new java.util.Date());
        System.out.println("PROBE awt thread time=" + new Thread(() -> {}).getClass());
        final long[] other = new long[1];
        Thread th = new Thread(() -> other[0] = System.currentTimeMillis());
        th.start(); th.join();
        System.out.println("PROBE other thread now=" + other[0]);
    }
}
