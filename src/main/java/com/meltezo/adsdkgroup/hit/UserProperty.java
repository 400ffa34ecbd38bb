/*
 * Describes the current user for the ad server and is built once through the Builder; only userid
 * can change afterwards. putTo copies every property into a request's parameter map as strings, so
 * fields never set still go out with their defaults.
 */
package com.meltezo.adsdkgroup.hit;

import com.meltezo.adsdkgroup.AdSdkHolder;

import java.util.Map;

/**
 * Who the user is, as the ad server sees it; it goes with every hit and ad request.
 */
public class UserProperty {
    private int appid;
    private long userid;
    private String activeChannel;
    private boolean anonymous;
    private boolean filterRegion;
    private String vestPackge;
    private String product;
    private Double[] location;

    public void setUserid(long userid) {
        this.userid = userid;
    }

    /**
     * The package whose resources the SDK's notifications use; an empty vest package means the
     * host app itself.
     */
    public String getVestPackge() {
        // Null and empty are treated the same; the fallback is looked up on each call and is not
        // stored.
        if (vestPackge == null || vestPackge.isEmpty()) {
            return AdSdkHolder.getInstance().getContext().getPackageName();
        }
        return vestPackge;
    }

    /**
     * Adds these properties to request parameters.
     */
    public void putTo(Map<String, String> params) {
        params.put("appid", String.valueOf(appid));
        params.put("userid", String.valueOf(userid));
        // String.valueOf turns a channel that was never set into the text "null" instead of
        // leaving the key out; product below works the same way.
        params.put("channel", String.valueOf(activeChannel));
        params.put("anonymous", String.valueOf(anonymous));
        params.put("filterRegion", String.valueOf(filterRegion));
        // Goes through the getter, so the host package is sent when no vest package is set.
        params.put("vestPackage", getVestPackge());
        params.put("product", String.valueOf(product));
        // Location goes out only as exactly two values, latitude first and then longitude; any
        // other length, or none, leaves both keys out.
        if (location != null && location.length == 2) {
            params.put("lat", String.valueOf(location[0]));
            params.put("lng", String.valueOf(location[1]));
        }
    }

    public static class Builder {
        /**
         * build returns this same instance, so setters called after build change it too.
         */
        private final UserProperty property = new UserProperty();

        public Builder setAppid(int appid) {
            property.appid = appid;
            return this;
        }

        public Builder setUserid(long userid) {
            property.userid = userid;
            return this;
        }

        public Builder setActiveChannel(String activeChannel) {
            property.activeChannel = activeChannel;
            return this;
        }

        public Builder setAnonymous(boolean anonymous) {
            property.anonymous = anonymous;
            return this;
        }

        public Builder setFilterRegion(boolean filterRegion) {
            property.filterRegion = filterRegion;
            return this;
        }

        public Builder setVestPackge(String vestPackge) {
            property.vestPackge = vestPackge;
            return this;
        }

        public Builder setProduct(String product) {
            property.product = product;
            return this;
        }

        public Builder setLocation(Double[] location) {
            property.location = location;
            return this;
        }

        public UserProperty build() {
            return property;
        }
    }
}
