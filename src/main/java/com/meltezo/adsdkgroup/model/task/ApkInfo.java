/*
 * Holder for the label and icon read from an APK file.
 */
package com.meltezo.adsdkgroup.model.task;

import android.graphics.drawable.Drawable;

/**
 * Label and icon read from an APK file.
 */
public class ApkInfo {
    public String appName;
    public Drawable appIcon;
}
