// Stand-in for GDT's (Tencent ads) express2 NativeExpressADData2: one template ad, a plain "AD" view.
package com.qq.e.ads.nativ.express2;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NativeExpressADData2 {
    private final TextView adView;
    private AdEventListener adEventListener;
    private MediaEventListener mediaListener;
    private boolean rendered;
    private boolean exposed;

    NativeExpressADData2(Context context, int widthDp, int heightDp) {
        float density = context.getResources().getDisplayMetrics().density;
        adView = new TextView(context);
        adView.setText("AD");
        adView.setGravity(Gravity.CENTER);
        adView.setBackgroundColor(Color.LTGRAY);
        adView.setLayoutParams(new ViewGroup.LayoutParams(Math.round(widthDp * density), Math.round(heightDp * density)));
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adEventListener != null) {
                    adEventListener.onClick();
                }
            }
        });
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                reportExposure();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setAdEventListener(AdEventListener listener) {
        adEventListener = listener;
    }

    /**
     * The media listener is only stored and never called, since these views play no video; GDT
     * sends the video events of its video ads to it.
     */
    public void setMediaListener(MediaEventListener listener) {
        mediaListener = listener;
    }

    public void render() {
        rendered = true;
        if (adEventListener != null) {
            adEventListener.onRenderSuccess();
        }
        reportExposure();
    }

    public View getAdView() {
        return adView;
    }

    public void destroy() {
        adEventListener = null;
        mediaListener = null;
        adView.setOnClickListener(null);
    }

    /** Exposure is reported once, when the rendered view is on a window. */
    private void reportExposure() {
        if (rendered && !exposed && adView.isAttachedToWindow() && adEventListener != null) {
            exposed = true;
            adEventListener.onExposed();
        }
    }
}
