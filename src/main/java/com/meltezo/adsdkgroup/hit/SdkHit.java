/*
 * Builds a string map for each event and passes it, with the event name, to SdkLoaderAd.event,
 * which does the sending. Each method is one event type: AppPageView, AppClick or
 * AppClickDownLoadTask.
 */
package com.meltezo.adsdkgroup.hit;

import com.meltezo.adsdkgroup.loader.SdkLoaderAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Page views and clicks of the SDK's screens, reported to the ad server.
 */
public class SdkHit {

    public static void appPageView(String page) {
        // A new map is made per call, so events share nothing.
        Map<String, String> params = new HashMap<>();
        params.put("page", page);
        SdkLoaderAd.getInstance().event("AppPageView", params);
    }

    public static void appClick(String page, String element) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page);
        params.put("element", element);
        SdkLoaderAd.getInstance().event("AppClick", params);
    }

    /**
     * kind: 1 an ad-backed task, 2 a plain task, 3 a wake-up row.
     */
    public static void appClickDownLoadTask(String page, String action, int kind, int adType) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page);
        params.put("action", action);
        // Numbers are sent as decimal strings, so kind 1 becomes "1".
        params.put("kind", String.valueOf(kind));
        params.put("adType", String.valueOf(adType));
        SdkLoaderAd.getInstance().event("AppClickDownLoadTask", params);
    }
}
