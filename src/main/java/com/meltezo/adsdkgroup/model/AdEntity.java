/*
 * Gson model of the load answer. SdkAdLoader compares source with the four constants to pick the
 * ad class. For api and video sources, ext holds the whole creative.
 */
package com.meltezo.adsdkgroup.model;

import java.util.List;

/**
 * The ad server's answer for a position: the source that serves it, the network's slot id, and
 * for the server's own ads the ad itself.
 */
public class AdEntity {
    /**
     * Matched case-sensitively with equals. Any other value makes the load fail.
     */
    public static final String SOURCE_API = "api";
    public static final String SOURCE_GDT = "gdt";
    public static final String SOURCE_JH = "jh";
    public static final String SOURCE_VIDEO = "video";

    public String source;
    /**
     * Copied into the request config with setPosId before the ad object is built.
     */
    public String codeId;
    public AdExt ext;

    /**
     * An ad served by the SDK's own API.
     */
    public static class AdExt {
        /** 101, 201 or 301. */
        public int style;
        public String title;
        public String content;
        public String adSource;
        /** Deep link. */
        public String dplurl;
        public String downloadUrl;
        /** Landing page. */
        public String lpUrl;
        public List<String> imgs;
        /** Impression trackers. */
        public List<String> pvUrls;
        /** Click trackers; ApiAdHelper fills their macros. */
        public List<String> clkUrls;
        /** The video of a rewarded video ad. */
        public String videoUrl;
    }
}
