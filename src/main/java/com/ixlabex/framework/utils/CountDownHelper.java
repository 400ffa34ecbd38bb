/*
 * Cancels a CountDownTimer and does nothing when it is null.
 */
package com.ixlabex.framework.utils;

import android.os.CountDownTimer;

public class CountDownHelper {
    public static void cancelTimer(CountDownTimer timer) {
        if ( timer != null ) timer.cancel();
    }
}
