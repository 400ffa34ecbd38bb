package com.meltezo.adsdkgroup.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.res.Resources;
import android.view.View;

public class Ui {
    public static void show(View... views) {
        for (View view : views) view.setVisibility(View.VISIBLE);
    }

    public static void hide(View... views) {
        for (View view : views) view.setVisibility(View.GONE);
    }

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** A short pulse (grow and shrink back) that draws the eye to the view. */
    public static void highlight(View view) {
        ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.15f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.15f, 1f))
                .setDuration(600)
                .start();
    }
}
