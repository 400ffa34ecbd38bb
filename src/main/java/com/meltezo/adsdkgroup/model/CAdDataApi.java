/*
 * Adapts a self-served ad entity (AdEntity.AdExt) to the CAdBase contract, taking its title,
 * images and interaction type from the entity's fields. registerClickView gives each click view
 * two listeners. A touch listener records press and release coordinates and times. A click
 * listener reports the click and then hands that gesture data to an ApiAdHelper, which is created
 * on the first click. Registering the views also records the impression, which fires the entity's
 * exposure trackers, onAdShow and an exposure hit. destroy unregisters the helper's receiver only
 * if a click has created one.
 */
package com.meltezo.adsdkgroup.model;

import android.app.Activity;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meltezo.adsdkgroup.listener.AdInteractionListener;
import com.meltezo.adsdkgroup.api.ApiAdHelper;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.inter.AdStyle;
import com.meltezo.adsdkgroup.loader.SdkLoaderAd;
import com.meltezo.adsdkgroup.utils.CollectionUtils;
import com.meltezo.adsdkgroup.utils.StringUtils;

import java.util.List;

/**
 * <pre>
 *     desc  : 对于聚合广告中的个别渠道自营流量样式适配
 * </pre>
 */
public class CAdDataApi extends CAdBase<AdEntity.AdExt> {
    /**
     * These Point objects and the times go into ApiAdHelper by reference on the first click, so later
     * touches update what the helper sees.
     */
    private Point pointDown = new Point();
    private Point pointUp = new Point();
    private Point rawPointDown = new Point();
    private Point rawPointUp = new Point();
    private boolean autoClick = true;
    /**
     * Stays null until the first click, and destroy uses that to decide whether there is a
     * receiver to unregister.
     */
    private ApiAdHelper apiAdHelper;
    /** downTime, upTime. */
    private final long[] times = new long[2];

    /**
     * The config assigned here is the inherited field, which ApiAdHelper receives when the first
     * click creates it.
     */
    public CAdDataApi(AdEntity.AdExt adEntity, BaseAdRequestConfig adRequestConfig) {
        super(adEntity);
        this.config = adRequestConfig;
    }

    @Override
    public int getAdIcon() {
        return 0;
    }

    @AdStyle
    @Override
    public int getMaterialType() {
        // Only styles 101, 201 and 301 pass through, and any other value, such as 0, falls back to
        // 101.
        if (101 == adEntity.style) {
            return 101;
        } else if (201 == adEntity.style) {
            return 201;
        }
        if (301 == adEntity.style) {
            return 301;
        }
        return 101;
    }

    @Override
    public int getAdType() {
        return 1009;
    }

    @Override
    public int getRenderType() {
        return 1;
    }

    @Override
    public String getTitle() {
        // An empty title falls back to content, so getTitle and getDesc can return the same text.
        if (StringUtils.isNotEmpty(adEntity.title)) {
            return adEntity.title;
        }
        return adEntity.content;
    }

    @Override
    public String getDesc() {
        return adEntity.content;
    }

    @Override
    public String getSource() {
        return adEntity.adSource;
    }

    @Override
    public InteractionType getInteractionType() {

        // The checks run in this order, so an entity with both a deep link and a download URL is
        // DEEP_LINK, and isDownloadApp then returns false.
        if (StringUtils.isNotEmpty(adEntity.dplurl)) {
            return InteractionType.DEEP_LINK;
        }
        if (StringUtils.isNotEmpty(adEntity.downloadUrl)) {
            return InteractionType.DOWNLOAD;
        }
        if (StringUtils.isNotEmpty(adEntity.lpUrl)) {
            return InteractionType.HTML;
        }

        return InteractionType.UNKNOWN;
    }

    @Override
    public List<String> getImageUrls() {
        return adEntity.imgs;
    }

    @Override
    public String getImageUrl() {
        // Returns an empty string instead of null when the image list is null or empty, and
        // otherwise returns the first image.
        if (CollectionUtils.isNotEmpty(adEntity.imgs)) {
            return adEntity.imgs.get(0);
        }

        return "";
    }

    @Override
    public void recordImpression(View rootView) {
        super.recordImpression(rootView);
        // Sends the entity's pvUrls exposure trackers with the root view, then notifies the
        // listener, then sends an exposure hit tagged with the download flag and ad type 1009.
        SdkLoaderAd.getInstance().adApiExposureTracks(adEntity.pvUrls, rootView);
        if (eventListener != null) {
            eventListener.onAdShow();
        }
        hit("exposure", isDownloadApp(), getAdType());
    }

    @Override
    public void registerClickView(Activity activity, final ViewGroup root, List<View> layClickViewList, List<View> layTouchViewList) {

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only DOWN and UP are stored, so moves and cancels leave the last recorded values
                // in place.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pointDown.x = (int) event.getX();
                    pointDown.y = (int) event.getY();
                    rawPointDown.x = (int) event.getRawX();
                    rawPointDown.y = (int) event.getRawY();
                    times[0] = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    pointUp.x = (int) event.getX();
                    pointUp.y = (int) event.getY();
                    rawPointUp.x = (int) event.getRawX();
                    rawPointUp.y = (int) event.getRawY();
                    times[1] = System.currentTimeMillis();
                }
                // Returning false leaves the touch unconsumed, so the view still dispatches the
                // click listener set below.
                return false;
            }
        };

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hit("click", isDownloadApp(), getAdType());
                if (eventListener != null) {
                    eventListener.onAdClick(v);
                }
                // The helper and its listeners are handed over only once, and later clicks reuse
                // it because the shared Point and times objects already hold the new gesture's
                // values.
                if (apiAdHelper == null) {
                    apiAdHelper = new ApiAdHelper(adEntity, new Point[]{pointDown, pointUp, rawPointDown, rawPointUp}, times, root, config);
                    apiAdHelper.setEventListener(eventListener);
                    apiAdHelper.setDownLoadListener(downLoadListener);
                }
                apiAdHelper.doClick(activity, root);
            }
        };


        // Every click view shares the same two listeners, so the points and times always come from
        // whichever view was touched last.
        for (View clickView : layClickViewList) {
            clickView.setOnTouchListener(touchListener);
            clickView.setOnClickListener(clickListener);
        }

        // The impression is recorded as soon as the views are registered, so calling
        // registerClickView twice records it twice.
        recordImpression(root);

    }

    @Override
    public boolean isDownloadApp() {
        // True only when the entity has a download URL and no deep link.
        return getInteractionType() == InteractionType.DOWNLOAD;
    }

    @Override
    public void setAdEventListener(AdInteractionListener listener) {
        super.setAdEventListener(listener);
    }

    @Override
    public void destroy() {
        super.destroy();
        // The helper is null when the ad was never clicked, and then there is no receiver to
        // unregister.
        if (apiAdHelper != null) {
            apiAdHelper.unregisterReceiver();
        }
    }

    public Point[] getPoint() {
        // Returns the view-relative down and up points from getX/getY, not the raw screen ones.
        return new Point[]{pointDown, pointUp};
    }

    @Override
    public void handleClick(Activity activity, View button, Point[] points) {
        super.handleClick(activity, button, points);
    }
}
