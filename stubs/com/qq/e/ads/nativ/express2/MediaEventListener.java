// Stand-in for GDT's (Tencent ads) express2 MediaEventListener (the stand-in's ads have no video, so it is never called).
package com.qq.e.ads.nativ.express2;

public interface MediaEventListener {
    void onVideoCache();

    void onVideoComplete();

    void onVideoError();

    void onVideoPause();

    void onVideoResume();

    void onVideoStart();
}
