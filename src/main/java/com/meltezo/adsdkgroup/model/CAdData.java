/*
 * Contract for one loaded ad, whatever its source. The app uses it to read content, display the
 * ad, route clicks and receive events. CAdBase supplies the listener storage, the closed flag,
 * template tracking and destroy; each source class supplies the content getters and click
 * registration.
 */
package com.meltezo.adsdkgroup.model;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.meltezo.adsdkgroup.inter.AdStyle;
import com.meltezo.adsdkgroup.listener.AdInteractionListener;
import com.meltezo.adsdkgroup.listener.DislikeListener;
import com.meltezo.adsdkgroup.listener.DownloadListener;

import java.util.List;

/**
 * A loaded ad. Render type 1: the app shows title, desc and images in its own views and registers
 * them; 2: renderDraw into a container; 3: renderTemplate.
 */
public interface CAdData {
    int getAdIcon();

    @AdStyle
    int getMaterialType();

    int getAdType();

    int getRenderType();

    String getTitle();

    String getDesc();

    String getSource();

    InteractionType getInteractionType();

    List<String> getImageUrls();

    String getImageUrl();

    boolean isDownloadApp();

    void registerClickView(Activity activity, ViewGroup root, List<View> layClickViewList, List<View> layTouchViewList);

    void recordImpression(View root);

    void handleClick(Activity activity, View button, Point[] points);

    void renderTemplate(ViewGroup root);

    void renderDraw(ViewGroup container);

    void setAdEventListener(AdInteractionListener listener);

    void setDownLoadListener(DownloadListener listener);

    void setDislikeListener(DislikeListener listener);

    /**
     * In CAdBase closed is a one-way flag: setClosed sets it and nothing clears it.
     */
    boolean isClosed();

    void setClosed();

    /**
     * In CAdBase this also empties the container that renderTemplate or renderDraw was given.
     */
    void destroy();
}
