// Stand-in for the JH aggregated ad SDK's feedlist.FeedListAdListener.
package com.analytics.sdk.client.feedlist;

import com.analytics.sdk.client.AdError;

import java.util.List;

public interface FeedListAdListener {
    void onAdLoaded(List<AdView> adList);

    void onAdClicked(AdView adView);

    void onADExposed(AdView adView);

    void onVideoPause();

    void onVideoLoad();

    void onVideoStart();

    void onAdDismissed(AdView adView);

    void onAdError(AdError error);

    void onAdRenderFail(AdView adView);

    void onAdRenderSuccess(AdView adView);
}
