/*
 * Callbacks an ad fires as it renders or fails to render, is shown, is clicked, and changes
 * download state.
 */
package com.meltezo.adsdkgroup.listener;

import android.view.View;

/**
 * Events of a shown ad.
 */
public interface AdInteractionListener {
    void onRenderFail();

    void onAdShow();

    void onAdClick(View container);

    /**
     * The ad's download or install state changed.
     */
    void onADStatusChanged();
}
