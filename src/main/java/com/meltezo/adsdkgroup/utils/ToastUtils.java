package com.meltezo.adsdkgroup.utils;

import android.widget.Toast;

import com.meltezo.adsdkgroup.AdSdkHolder;

public class ToastUtils {
    public static void show(String msg) {
        Toast.makeText(AdSdkHolder.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
