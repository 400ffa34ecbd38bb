package com.ixlabex.framework.listener;

public interface SplashListener {
    void onSplashFinished();
}
