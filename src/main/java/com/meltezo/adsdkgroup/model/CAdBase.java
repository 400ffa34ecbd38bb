/*
 * Base for CAdData implementations. It holds the source's ad object, the request config and the
 * app's listeners, and gives default behaviour that a source may replace. The image and download
 * helpers derive their results from the abstract getters, and ad events go to the server through
 * hit(). setDislikeListener also installs the template listener that turns a template's close into
 * a dislike. destroy() empties the template container and clears every listener, so no callback
 * reaches the app after it.
 */
package com.meltezo.adsdkgroup.model;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.listener.AdInteractionListener;
import com.meltezo.adsdkgroup.listener.DislikeListener;
import com.meltezo.adsdkgroup.listener.DownloadListener;
import com.meltezo.adsdkgroup.listener.TemplateAdListener;
import com.meltezo.adsdkgroup.loader.SdkLoaderAd;

import java.util.List;

/**
 * What every ad source shares: the source's ad object (adEntity), the request, the listeners and
 * the ad events reported to the ad server.
 */
public abstract class CAdBase<T> implements CAdData {
    /**
     * The one-argument constructor sets it; the no-argument constructor leaves it null for the
     * subclass to fill.
     */
    protected T adEntity;
    /**
     * Never set in this class. While it is null, hit() reports only the action, the download flag
     * and the ad type.
     */
    protected BaseAdRequestConfig config;
    protected AdInteractionListener eventListener;
    /**
     * In this class only setDislikeListener sets it, so it stays null until that method runs.
     */
    protected TemplateAdListener templateEventListener;
    protected DownloadListener downLoadListener;
    protected DislikeListener dislikeListener;
    /** The container a template was rendered into. */
    private ViewGroup templateContainer;
    /**
     * Set once by setClosed and never reset, not even by destroy().
     */
    private boolean closed;

    public CAdBase() {
    }

    public CAdBase(T adEntity) {
        this.adEntity = adEntity;
    }

    /**
     * Records an ad event on the ad server; fire-and-forget.
     */
    protected void hit(String action, boolean isDownloadApp, int adType) {
        // config may still be null here; adHit then leaves out the position fields.
        SdkLoaderAd.getInstance().adHit(action, isDownloadApp, adType, config);
    }

    @Override
    public String getImageUrl() {
        List<String> urls = getImageUrls();
        // Returns the first image, or null when the list is null or empty.
        return urls != null && !urls.isEmpty() ? urls.get(0) : null;
    }

    @Override
    public boolean isDownloadApp() {
        // Example: an ad whose interaction type is DEEP_LINK, HTML or UNKNOWN reports false.
        return getInteractionType() == InteractionType.DOWNLOAD;
    }

    /**
     * Sources that track impressions themselves extend this; the base keeps no impression state.
     */
    @Override
    public void recordImpression(View root) {
    }

    /**
     * A click from code: the button's registered click handling runs.
     */
    @Override
    public void handleClick(Activity activity, View button, Point[] points) {
        // points are ignored. Only the button's own click listener runs, together with
        // performClick's sound and accessibility event.
        button.performClick();
    }

    @Override
    public void renderTemplate(ViewGroup root) {
        // Only stores the container so destroy() can empty it; the base adds no views.
        templateContainer = root;
    }

    /**
     * A draw ad is shown like a template: the ad's view goes into the container.
     */
    @Override
    public void renderDraw(ViewGroup container) {
        // A subclass that overrides renderTemplate changes draw rendering as well.
        renderTemplate(container);
    }

    @Override
    public void setAdEventListener(AdInteractionListener listener) {
        eventListener = listener;
    }

    @Override
    public void setDownLoadListener(DownloadListener listener) {
        downLoadListener = listener;
    }

    /**
     * A template's own close button is the user's dislike, so its close event is passed on.
     */
    @Override
    public void setDislikeListener(DislikeListener listener) {
        dislikeListener = listener;
        // Each call builds a new anonymous listener that replaces the old one. Its other events
        // keep their empty defaults.
        templateEventListener = new TemplateAdListener() {
            @Override
            public void onAdClose() {
                setClosed();
                // The field is read when the close arrives, not captured now, so it may have been
                // cleared or replaced in the meantime.
                if (dislikeListener != null) {
                    // The ad type is passed as the source and "close" as the reason.
                    dislikeListener.onDislike(getAdType(), "close");
                }
            }
        };
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void setClosed() {
        closed = true;
    }

    /**
     * Takes a rendered template out of its container and drops the listeners.
     */
    @Override
    public void destroy() {
        if (templateContainer != null) {
            // removeAllViews empties the whole container, including any views the app added to it.
            templateContainer.removeAllViews();
            templateContainer = null;
        }
        // The closed flag is left as it is; only the listeners and the container are dropped.
        eventListener = null;
        templateEventListener = null;
        downLoadListener = null;
        dislikeListener = null;
    }
}
