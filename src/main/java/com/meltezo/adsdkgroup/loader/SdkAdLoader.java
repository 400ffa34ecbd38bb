/*
 * Entry points that ask the ad server which source serves a request and hand the caller a ready
 * ad. Both methods subscribe to SdkLoaderAd.getAd and copy the server's slot id into the config.
 * They then branch on AdEntity.source: the server's own ads are wrapped and delivered at once,
 * while the GDT and JH template classes receive the callback themselves. An unknown source, a
 * non-zero server code or a network error ends in onAdFail.
 */
package com.meltezo.adsdkgroup.loader;

import android.app.Activity;

import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.listener.AdLoadCallback;
import com.meltezo.adsdkgroup.model.AdEntity;
import com.meltezo.adsdkgroup.model.CAdData;
import com.meltezo.adsdkgroup.model.CAdDataApi;
import com.meltezo.adsdkgroup.model.CAdDataGdtTemplate2;
import com.meltezo.adsdkgroup.model.CAdDataJHTemplate;
import com.meltezo.adsdkgroup.model.video.CAdVideoData;

/**
 * Loads an ad for a position: the ad server says which source serves it (its own API ad, GDT or
 * JH); the network templates load themselves and answer through the same callback.
 */
public class SdkAdLoader {

    public static void loadAd(final Activity activity, final BaseAdRequestConfig config, final AdLoadCallback<CAdData> callback) {
        // With a null composite the request cannot be cancelled from outside; it runs until the
        // answer or an error arrives.
        SdkLoaderAd.getInstance().getAd(config).subscribe(new ResponseObserver<AdEntity>(null) {
            @Override
            public void onSuccess(AdEntity ad) {
                // The network's own slot id for this position.
                config.setPosId(ad.codeId);
                // The constant is on the left of equals, so a null source falls through to the
                // failure branch instead of throwing.
                if (AdEntity.SOURCE_API.equals(ad.source)) {
                    callback.onAdLoad(new CAdDataApi(ad.ext, config));
                } else if (AdEntity.SOURCE_GDT.equals(ad.source)) {
                    // The new object is not kept here; the callback passed in is the only way it
                    // reaches the caller.
                    new CAdDataGdtTemplate2(activity, config, callback);
                } else if (AdEntity.SOURCE_JH.equals(ad.source)) {
                    new CAdDataJHTemplate(activity, config, callback);
                } else {
                    callback.onAdFail("no ad source for position " + config.getRequestPosId() + ": " + ad.source);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                // For a non-zero server code the message is the text built in SdkLoaderAd.data,
                // for example "ad server code 3: x".
                callback.onAdFail(e.getMessage());
            }
        });
    }

    public static void loadVideo(final Activity activity, final BaseAdRequestConfig config, final AdLoadCallback<CAdVideoData> callback) {
        SdkLoaderAd.getInstance().getAd(config).subscribe(new ResponseObserver<AdEntity>(null) {
            @Override
            public void onSuccess(AdEntity ad) {
                config.setPosId(ad.codeId);
                // Only the video source is accepted here. An api, gdt or jh answer for this
                // position ends in onAdFail.
                if (AdEntity.SOURCE_VIDEO.equals(ad.source)) {
                    callback.onAdLoad(new CAdVideoData(ad.ext, config));
                } else {
                    callback.onAdFail("no video ad for position " + config.getRequestPosId() + ": " + ad.source);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                callback.onAdFail(e.getMessage());
            }
        });
    }
}
