/*
 * Loads one feed ad through the com.analytics.sdk AdRequest API as soon as the object is
 * constructed, and renders it as a template into a given ViewGroup. The first AdView returned
 * becomes adEntity and is passed to adCallBack, while an empty list or an SDK error reports a
 * failure instead. Clicks and exposures arrive through the same FeedListAdListener and go to the
 * template listener, the generic listener and a hit tagged with getAdType(). renderTemplate needs
 * a finished load, and destroy recycles the view at most once.
 */
package com.meltezo.adsdkgroup.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.analytics.sdk.client.AdError;
import com.analytics.sdk.client.AdRequest;
import com.analytics.sdk.client.feedlist.AdSize;
import com.analytics.sdk.client.feedlist.AdView;
import com.analytics.sdk.client.feedlist.FeedListAdListener;
import com.meltezo.adsdkgroup.listener.AdLoadCallback;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.inter.AdStyle;
import com.meltezo.adsdkgroup.utils.CollectionUtils;

import java.util.List;

/**
 * 模板渲染
 */
public class CAdDataJHTemplate extends CAdBase<AdView> {

    private Activity mActivity;
    private AdLoadCallback<CAdData> adCallBack;
    /**
     * Set only by setClosed, and onAdDismissed does not change it.
     */
    private boolean isClosed;

    /**
     * The assignments come before requestAd because the request reads config and mActivity, and
     * loading starts in the constructor.
     */
    public CAdDataJHTemplate(Activity activity, BaseAdRequestConfig config, AdLoadCallback<CAdData> adCallBack) {
        this.config = config;
        this.mActivity = activity;
        this.adCallBack = adCallBack;
        requestAd();
    }

    private void requestAd() {
        // The width and height from the request config set the requested ad size.
        AdSize adSize = new AdSize(config.getAdWidth(), config.getAdHight());

        // One ad is requested, and only list.get(0) is used.
        AdRequest adRequest = new AdRequest.Builder(mActivity)
                .setCodeId(config.getPosId())
                .setAdRequestCount(1)
                .setAdSize(adSize)
                .build();
        adRequest.loadFeedListAd(new FeedListAdListener() {
            /**
             * 广告成功加载时候回调
             */
            @Override
            public void onAdLoaded(List<AdView> list) {
                // An empty result reaches only adCallBack, so the template listener is not told,
                // unlike in onAdError.
                if (CollectionUtils.isEmpty(list)) {
                    adCallBack.onAdFail("jh is empty");
                } else {
                    adEntity = list.get(0);
                    // Passes the wrapper itself, so the caller receives a CAdData whose adEntity
                    // is already set.
                    adCallBack.onAdLoad(CAdDataJHTemplate.this);
                }
            }

            /**
             * 广告点击时候回调
             */
            @Override
            public void onAdClicked(AdView view) {
                if (templateEventListener != null) {
                    templateEventListener.onAdClick();
                }
                if (eventListener != null) {
                    // The generic listener gets a null view because the SDK reports the click on
                    // its own AdView.
                    eventListener.onAdClick(null);
                }

                hit("click", false, getAdType());
            }

            /**
             * 广告曝光回调
             */
            @Override
            public void onADExposed(AdView adView) {
                // An exposure notifies the template listener, then the generic listener, then
                // sends an exposure hit tagged 1059.
                if (templateEventListener != null) {
                    templateEventListener.onAdShow();
                }

                if (eventListener != null) {
                    eventListener.onAdShow();
                }
                hit("exposure", false, getAdType());
            }

            /**
             * 广告视频暂停回调
             */
            @Override
            public void onVideoPause() {
            }

            /**
             * 广告视频初始化回调
             */
            @Override
            public void onVideoLoad() {

            }

            /**
             * 广告视频开始播放回调
             */
            @Override
            public void onVideoStart() {

            }

            /**
             * 广告关闭回调
             */
            @Override
            public void onAdDismissed(AdView adView) {
            }

            /**
             * 广告请求错误回调
             */
            @Override
            public void onAdError(AdError error) {
                // The error's toString() becomes the message for both callbacks, and no hit is
                // sent.
                if (templateEventListener != null) {
                    templateEventListener.onAdFail(error.toString());
                }
                if (adCallBack != null) {
                    adCallBack.onAdFail(error.toString());
                }
            }

            // Render success and failure are ignored here, so the template listener hears of
            // neither.
            @Override
            public void onAdRenderFail(AdView adView) {

            }

            @Override
            public void onAdRenderSuccess(AdView adView) {

            }
        });
    }


    @Override
    public void renderTemplate(ViewGroup root) {
        super.renderTemplate(root);

        // Returns silently when no ad has loaded yet.
        if (null == adEntity) {
            return;
        }
        // The view is attached to root before render() is called. Old content of root is cleared
        // first.
        root.removeAllViews();
        root.addView(adEntity.getView());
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
    public void destroy() {
        super.destroy();
        // The isRecycled check makes a second destroy call skip recycling.
        if (null != adEntity && !adEntity.isRecycled()) {
            adEntity.recycle();
        }
    }

    @Override
    public int getAdIcon() {
        return 0;
    }

    @AdStyle
    @Override
    public int getMaterialType() {
        // Returns the same material type and render type as the GDT template wrapper, and title,
        // desc, source, interaction type and image URLs all return null.
        return 10003;
    }

    @Override
    public int getAdType() {
        return 1059;
    }

    @Override
    public int getRenderType() {
        return 3;
    }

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
     * Left empty because clicks arrive through onAdClicked of the feed listener.
     */
    @Override
    public void registerClickView(Activity activity, ViewGroup root, List<View> layClickViewList, List<View> layTouchViewList) {
    }
}
