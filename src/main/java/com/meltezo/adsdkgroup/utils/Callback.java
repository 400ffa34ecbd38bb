package com.meltezo.adsdkgroup.utils;

/**
 * A callback with one no-argument method (dialog buttons, download-ready notices).
 */
public interface Callback {
    void onCall();
}
