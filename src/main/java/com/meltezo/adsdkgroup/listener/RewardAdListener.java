/*
 * Callbacks across a rewarded video's life: shown, playback progress, completion or error, reward,
 * skip, click and close.
 */
package com.meltezo.adsdkgroup.listener;

import android.view.View;

/**
 * Events of a rewarded video.
 */
public interface RewardAdListener {
    void onAdShow();

    void onProgress(long current, long total);

    void onVideoComplete();

    void onExtraReward();

    void onAdSkip();

    void onVideoError();

    void onReward();

    void onAdClose();

    void onAdLoaded();

    void onAdClick(View container);
}
