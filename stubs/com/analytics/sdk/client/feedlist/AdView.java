// Stand-in for the JH aggregated ad SDK's feedlist.AdView: one feed ad, a plain "AD" view.
package com.analytics.sdk.client.feedlist;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView {
    private final TextView view;
    private FeedListAdListener listener;
    private boolean rendered;
    private boolean exposed;
    private boolean recycled;

    public AdView(Context context, AdSize adSize, FeedListAdListener listener) {
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        view = new TextView(context);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setLayoutParams(new ViewGroup.LayoutParams(Math.round(adSize.getWidth() * density),
                Math.round(adSize.getHeight() * density)));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdView.this.listener != null) {
                    AdView.this.listener.onAdClicked(AdView.this);
                }
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                reportExposure();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getView() {
        return view;
    }

    public void render() {
        rendered = true;
        if (listener != null) {
            listener.onAdRenderSuccess(this);
        }
        reportExposure();
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        recycled = true;
        listener = null;
        view.setOnClickListener(null);
    }

    /** Exposure is reported once, when the rendered view is on a window. */
    private void reportExposure() {
        if (rendered && !exposed && view.isAttachedToWindow() && listener != null) {
            exposed = true;
            listener.onADExposed(this);
        }
    }
}
