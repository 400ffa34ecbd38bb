/*
 * Loads one native express ad through the GDT NativeExpressAD2 SDK as soon as the object is
 * constructed, acting as its own load listener. On success the first returned ad becomes adEntity,
 * and the template listener is told before the load callback. An empty list or onNoAD sends a
 * failure message to both. renderTemplate needs a finished load. It installs event and media
 * listeners on the ad and then calls render. The SDK's callbacks then put the ad view into root
 * and forward clicks, exposures and closes as listener calls and hits tagged 1057.
 */
package com.meltezo.adsdkgroup.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.meltezo.adsdkgroup.listener.AdLoadCallback;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.inter.AdStyle;
import com.qq.e.ads.nativ.express2.AdEventListener;
import com.qq.e.ads.nativ.express2.MediaEventListener;
import com.qq.e.ads.nativ.express2.NativeExpressAD2;
import com.qq.e.ads.nativ.express2.NativeExpressADData2;
import com.qq.e.ads.nativ.express2.VideoOption2;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class CAdDataGdtTemplate2 extends CAdBase<NativeExpressADData2> implements NativeExpressAD2.AdLoadListener {

    private Activity mActivity;
    private AdLoadCallback<CAdData> adCallBack;
    private NativeExpressAD2 nativeExpressAD;
    /**
     * Changes only through setClosed, and the SDK's close callback does not set it.
     */
    private boolean isClosed;

    /**
     * The fields are assigned before requestAd because it reads config and mActivity, and loading
     * starts inside the constructor.
     */
    public CAdDataGdtTemplate2(Activity activity, BaseAdRequestConfig config, AdLoadCallback<CAdData> adCallBack) {
        this.config = config;
        this.mActivity = activity;
        this.adCallBack = adCallBack;
        requestAd();
    }

    private void requestAd() {
        nativeExpressAD = new NativeExpressAD2(mActivity, config.getPosId(), this);
        nativeExpressAD.setAdSize(config.getAdWidth(), config.getAdHight());

        VideoOption2.Builder builder = new VideoOption2.Builder();
        // Video autoplays muted in the feed under every network condition and plays with sound on
        // the detail page, and both duration limits are set to 0.
        builder.setAutoPlayMuted(true)
                .setAutoPlayPolicy(VideoOption2.AutoPlayPolicy.ALWAYS)
                .setDetailPageMuted(false)
                .setMaxVideoDuration(0)
                .setMinVideoDuration(0);

        nativeExpressAD.setVideoOption2(builder.build());
        // Requests exactly one ad, and onLoadSuccess keeps only the first item.
        nativeExpressAD.loadAd(1);
    }


    @Override
    public int getAdIcon() {
        return 0;
    }

    @AdStyle
    @Override
    public int getMaterialType() {
        return 10003;
    }

    @Override
    public int getAdType() {
        return 1057;
    }

    @Override
    public int getRenderType() {
        return 3;
    }

    /**
     * Template ads expose no native fields, so title, desc, source, interaction type and image
     * URLs all return null.
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDesc() {
        return null;
    }

    @Override
    public String getSource() {
        return null;
    }

    @Override
    public InteractionType getInteractionType() {
        return null;
    }

    @Override
    public List<String> getImageUrls() {
        return null;
    }

    /**
     * Left empty because clicks are reported through the onClick of the AdEventListener set in
     * renderTemplate.
     */
    @Override
    public void registerClickView(Activity activity, ViewGroup root, List<View> layClickViewList, List<View> layTouchViewList) {
    }

    @Override
    public void renderTemplate(final ViewGroup root) {
        super.renderTemplate(root);
        // Nothing renders until a successful load has set adEntity.
        if (adEntity == null) {
            return;
        }

        // Clears root right away, and the ad view is added only later in onRenderSuccess.
        if (root.getChildCount() > 0) {
            root.removeAllViews();
        }
        // The listeners are attached before render() is called so that the render callbacks below
        // are received.
        adEntity.setAdEventListener(new AdEventListener() {
            @Override
            public void onClick() {
                if (templateEventListener != null) {
                    templateEventListener.onAdClick();
                }
                if (eventListener != null) {
                    eventListener.onAdClick(null);
                }
                // Each click notifies the template listener, then the generic listener with a null
                // view, then sends a click hit, and exposure follows the same order.
                hit("click", false, 1057);
            }

            @Override
            public void onExposed() {
                if (templateEventListener != null) {
                    templateEventListener.onAdShow();
                }
                if (eventListener != null) {
                    eventListener.onAdShow();
                }
                hit("exposure", false, 1057);
            }

            @Override
            public void onRenderSuccess() {
                // Removes anything added in the meantime so root holds only this ad's view, and
                // nothing is added if the SDK returns no view.
                root.removeAllViews();
                if (adEntity.getAdView() != null) {
                    root.addView(adEntity.getAdView());
                }
            }

            @Override
            public void onRenderFail() {
                // A render failure sends no hit, only the two listener calls.
                if (templateEventListener != null) {
                    templateEventListener.onRenderFail();
                }
                if (eventListener != null) {
                    eventListener.onRenderFail();
                }
            }

            @Override
            public void onAdClosed() {
                // The close callback itself removes the view and destroys the ad, and isClosed
                // stays false until setClosed is called.
                root.removeAllViews();
                adEntity.destroy();
                if (templateEventListener != null) {
                    templateEventListener.onAdClose();
                }
                hit("close", false, 1057);
            }
        });


        // Video events are accepted and ignored.
        adEntity.setMediaListener(new MediaEventListener() {
            @Override
            public void onVideoCache() {

            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onVideoError() {

            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoResume() {

            }

            @Override
            public void onVideoStart() {

            }
        });

        adEntity.render();
    }

    @Override
    public boolean isClosed() {
        return isClosed;
    }

    @Override
    public void setClosed() {
        isClosed = true;
    }

    @Override
    public void onLoadSuccess(List<NativeExpressADData2> adList) {
        // A null or empty list is handled like a failed load, and it also sends a download_failed
        // hit that onNoAD does not send.
        if (null == adList || adList.size() <= 0) {
            if (adCallBack != null) {
                adCallBack.onAdFail("广告加载失败");
            }
            if (templateEventListener != null) {
                templateEventListener.onAdFail("广告加载失败");
            }
            hit("download_failed", false, 1057);
            return;
        }
        // Only the first ad is kept, and the template listener hears of it before adCallBack does.
        adEntity = adList.get(0);
        if (templateEventListener != null) {
            templateEventListener.onAdLoaded();
        }
        if (adCallBack != null) {
            adCallBack.onAdLoad(this);
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        if (templateEventListener != null) {
            // The SDK error's toString() becomes the failure message for both listeners.
            templateEventListener.onAdFail(adError.toString());
        }
        if (adCallBack != null) {
            adCallBack.onAdFail(adError.toString());
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Releases the loaded SDK ad, and adEntity is null if loading failed or has not finished.
        if (adEntity != null) {
            adEntity.destroy();
        }
    }
}
