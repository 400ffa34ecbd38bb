package com.meltezo.adsdkgroup.model.video;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.listener.RewardAdListener;
import com.meltezo.adsdkgroup.loader.SdkLoaderAd;
import com.meltezo.adsdkgroup.model.AdEntity;

/**
 * A rewarded video served by the ad server: shown full screen in a VideoView. Its events reach the
 * RewardAdListener while it plays, so the listener may be set right after showAd.
 */
public class CAdVideoData {
    /** The ad type of the SDK's own API ads. */
    private static final int AD_TYPE = 1009;

    private final AdEntity.AdExt ad;
    private final BaseAdRequestConfig config;
    private RewardAdListener rewardAdListener;

    public CAdVideoData(AdEntity.AdExt ad, BaseAdRequestConfig config) {
        this.ad = ad;
        this.config = config;
    }

    /**
     * 1: native, the SDK plays the video itself.
     */
    public int getRenderType() {
        return 1;
    }

    public void setRewardAdListener(RewardAdListener listener) {
        rewardAdListener = listener;
    }

    public void showAd(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final Handler handler = new Handler(Looper.getMainLooper());
        final boolean[] failed = {false};
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        final VideoView videoView = new VideoView(activity);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The close button appears once the video has played to the end.
        final TextView close = new TextView(activity);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setTextSize(28);
        close.setPadding(40, 20, 40, 20);
        close.setVisibility(TextView.GONE);
        close.setOnClickListener(v -> dialog.dismiss());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setCancelable(false);

        final Runnable progress = new Runnable() {
            @Override
            public void run() {
                if (rewardAdListener != null) {
                    rewardAdListener.onProgress(videoView.getCurrentPosition(), videoView.getDuration());
                }
                handler.postDelayed(this, 1000);
            }
        };
        videoView.setOnPreparedListener(mp -> {
            videoView.start();
            if (rewardAdListener != null) {
                rewardAdListener.onAdShow();
            }
            SdkLoaderAd.getInstance().adApiExposureTracks(ad.pvUrls, videoView);
            SdkLoaderAd.getInstance().adHit("exposure", false, AD_TYPE, config);
            handler.post(progress);
        });
        videoView.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progress);
            if (rewardAdListener != null) {
                rewardAdListener.onVideoComplete();
                rewardAdListener.onReward();
            }
            SdkLoaderAd.getInstance().adHit("reward", false, AD_TYPE, config);
            close.setVisibility(TextView.VISIBLE);
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            failed[0] = true;
            if (rewardAdListener != null) {
                rewardAdListener.onVideoError();
            }
            dialog.dismiss();
            return true;
        });
        dialog.setOnDismissListener(d -> {
            handler.removeCallbacks(progress);
            videoView.stopPlayback();
            // A failed video reports its error, not a close.
            if (!failed[0]) {
                if (rewardAdListener != null) {
                    rewardAdListener.onAdClose();
                }
                SdkLoaderAd.getInstance().adHit("close", false, AD_TYPE, config);
            }
        });
        dialog.show();
        videoView.setVideoURI(Uri.parse(ad.videoUrl));
    }
}
