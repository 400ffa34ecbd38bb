package com.ixlabex.framework.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixlabex.framework.listener.SplashListener;

/**
 * Full-screen splash over the game: it takes the touches while shown, removes itself after
 * SHOW_MILLIS and then tells its listener.
 */
public class SplashView extends FrameLayout {
    private static final long SHOW_MILLIS = 2000;

    private SplashListener splashListener;

    public SplashView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        postDelayed(this::finish, SHOW_MILLIS);
    }

    public void setSplashListener(SplashListener splashListener) {
        this.splashListener = splashListener;
    }

    private void finish() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (splashListener != null) {
            splashListener.onSplashFinished();
        }
    }
}
