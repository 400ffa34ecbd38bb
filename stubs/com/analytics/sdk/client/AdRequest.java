// Stand-in for the JH aggregated ad SDK's AdRequest: loads plain View feed ads of the asked size on the main looper.
package com.analytics.sdk.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.analytics.sdk.client.feedlist.AdSize;
import com.analytics.sdk.client.feedlist.AdView;
import com.analytics.sdk.client.feedlist.FeedListAdListener;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    private static final int ERROR_NO_AD = 40001;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String codeId;
    private final int adRequestCount;
    private final AdSize adSize;

    private AdRequest(Builder builder) {
        context = builder.context;
        codeId = builder.codeId;
        adRequestCount = builder.adRequestCount;
        adSize = builder.adSize;
    }

    public void loadFeedListAd(final FeedListAdListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(codeId)) {
                    listener.onAdError(new AdError(ERROR_NO_AD, "no ad for an empty code id"));
                    return;
                }
                List<AdView> ads = new ArrayList<>();
                for (int i = 0; i < adRequestCount; i++) {
                    ads.add(new AdView(context, adSize, listener));
                }
                listener.onAdLoaded(ads);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private String codeId;
        private int adRequestCount = 1;
        private AdSize adSize;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setAdRequestCount(int count) {
            adRequestCount = count;
            return this;
        }

        public Builder setAdSize(AdSize adSize) {
            this.adSize = adSize;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
