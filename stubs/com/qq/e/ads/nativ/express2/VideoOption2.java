// Stand-in for GDT's (Tencent ads) express2 VideoOption2: the video options of an ad request.
package com.qq.e.ads.nativ.express2;

public class VideoOption2 {
    /**
     * Only ALWAYS exists in this stub; GDT's policy enum also offers WIFI and NEVER.
     */
    public enum AutoPlayPolicy {
        ALWAYS
    }

    boolean autoPlayMuted;
    AutoPlayPolicy autoPlayPolicy;
    boolean detailPageMuted;
    int maxVideoDuration;
    int minVideoDuration;

    public static class Builder {
        private final VideoOption2 option = new VideoOption2();

        public Builder setAutoPlayMuted(boolean muted) {
            option.autoPlayMuted = muted;
            return this;
        }

        public Builder setAutoPlayPolicy(AutoPlayPolicy policy) {
            option.autoPlayPolicy = policy;
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            option.detailPageMuted = muted;
            return this;
        }

        public Builder setMaxVideoDuration(int seconds) {
            option.maxVideoDuration = seconds;
            return this;
        }

        public Builder setMinVideoDuration(int seconds) {
            option.minVideoDuration = seconds;
            return this;
        }

        public VideoOption2 build() {
            return option;
        }
    }
}
