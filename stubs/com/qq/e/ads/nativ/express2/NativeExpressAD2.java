// Stand-in for GDT's (Tencent ads) express2 NativeExpressAD2: loads plain View ads of the asked size on the main looper.
package com.qq.e.ads.nativ.express2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD2 {
    /** GDT's "no ad" error code. */
    private static final int ERROR_NO_AD = 5004;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface AdLoadListener {
        void onLoadSuccess(List<NativeExpressADData2> adList);

        void onNoAD(AdError adError);
    }

    private final Context context;
    private final String posId;
    private final AdLoadListener listener;
    private int adWidth;
    private int adHeight;
    private VideoOption2 videoOption;

    public NativeExpressAD2(Context context, String posId, AdLoadListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    /** Width and height in dp, as GDT takes them. */
    public void setAdSize(int width, int height) {
        adWidth = width;
        adHeight = height;
    }

    /**
     * The option is stored but nothing in this stub reads it, so video settings change none of the
     * views made here, whereas GDT applies them to the video ads it loads.
     */
    public void setVideoOption2(VideoOption2 option) {
        videoOption = option;
    }

    public void loadAd(final int count) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(ERROR_NO_AD, "no ad for an empty slot id"));
                    return;
                }
                List<NativeExpressADData2> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new NativeExpressADData2(context, adWidth, adHeight));
                }
                listener.onLoadSuccess(ads);
            }
        });
    }
}
