/*
 * Holds the parameters of one ad request. They are filled once through the Builder and read by the
 * loaders. Only posId can change after build, because it has a setter and the Builder does not set
 * it.
 */
package com.meltezo.adsdkgroup.config;

import android.view.ViewGroup;

/**
 * What an ad request asks for. requestPosId is the app's ad position; posId is the ad network's
 * slot id for it, which the ad server names when it answers (SdkAdLoader sets it).
 */
public class BaseAdRequestConfig {
    private int requestPosId;
    private String posId;
    private boolean goldPostion;
    private String adPage;
    private int position;
    private int adWidth;
    private int adHeight;
    private ViewGroup parentView;

    public int getRequestPosId() {
        return requestPosId;
    }

    /**
     * Null until setPosId is called.
     */
    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public boolean isGoldPostion() {
        return goldPostion;
    }

    public String getAdPage() {
        return adPage;
    }

    public int getPosition() {
        return position;
    }

    public int getAdWidth() {
        return adWidth;
    }

    /**
     * Returns the height given to setAdHeight.
     */
    public int getAdHight() {
        return adHeight;
    }

    public static class Builder {
        /**
         * One config per Builder; every setter writes straight into it.
         */
        private final BaseAdRequestConfig config = new BaseAdRequestConfig();

        public Builder setRequestPosId(int requestPosId) {
            config.requestPosId = requestPosId;
            return this;
        }

        public Builder setGoldPostion(boolean goldPostion) {
            config.goldPostion = goldPostion;
            return this;
        }

        public Builder setAdPage(String adPage) {
            config.adPage = adPage;
            return this;
        }

        public Builder setPosition(int position) {
            config.position = position;
            return this;
        }

        public Builder setAdWidth(int adWidth) {
            config.adWidth = adWidth;
            return this;
        }

        public Builder setAdHeight(int adHeight) {
            config.adHeight = adHeight;
            return this;
        }

        public Builder setParentView(ViewGroup parentView) {
            config.parentView = parentView;
            return this;
        }

        /**
         * Returns the same instance each time, with no copy, so setters called later on this
         * Builder change configs already handed out. Ints that were never set stay 0, and strings
         * stay null.
         */
        public BaseAdRequestConfig build() {
            return config;
        }
    }
}
