/*
 * Collects one analytics event's name and properties, then hands it to the SensorsData SDK.
 * Callers create a builder, chain putString or putLong, and finish with track, which runs
 * send(false) on a ThreadHelper thread. Before recording, send merges a fixed set of user, device,
 * battery and location properties into the same JSON object, so a caller value under one of those
 * keys is overwritten.
 */
package com.ixlabex.framework.analytics.event;

import com.android.base.broadcast.BatteryReceiver;
import com.android.base.config.DeviceConfig;
import com.android.base.helper.Pref;
import com.android.base.helper.ThreadHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.ixlabex.framework.application.App;
import com.ixlabex.framework.utils.LocationHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class EventBuilder {

    private String eventName;
    /**
     * Per-event property map; the put methods and addCommonProperties all write into this one
     * object.
     */
    private JSONObject properties;

    private EventBuilder(String eventName) {
        this.eventName = eventName;
        properties = new JSONObject();
    }

    public static EventBuilder create(String eventName) {
        return new EventBuilder(eventName);
    }

    /**
     * Returns at once; the common properties are added and the event recorded later on another
     * thread, without a flush.
     */
    public void track() {
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                send(false);
            }
        });
    }

    /**
     * With flush true the SDK is asked to upload right after recording; with false, upload is left
     * to the SDK's own schedule.
     */
    public void send(boolean flush) {

        addCommonProperties();

        SensorsDataAPI sDataApi = SensorsDataAPI.sharedInstance(App.instance());
        // With no shared instance the event is dropped silently, after the common properties were
        // already added.
        if (sDataApi == null) {
            return;
        }
        sDataApi.track(eventName, properties);
        if (flush) {
            sDataApi.flush();
        }

    }

    /**
     * A JSONException is printed and the builder still returned, so a chain never stops on a bad
     * entry.
     */
    public EventBuilder putString(String key, String value) {
        try {
            properties.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public EventBuilder putLong(String key, long value) {
        try {
            properties.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    private EventBuilder addCommonProperties() {

        try {
            properties.put("userId", App.userId());
            properties.put("channel", DeviceConfig.channel);
            properties.put("imei", DeviceConfig.deviceId);
            properties.put("is_charging", BatteryReceiver.isCharging);
            properties.put("battery_level", BatteryReceiver.batteryLevel);
            properties.put("is_anonymity", App.isAnonymous() ? 1 : 0);
            // Coordinates of exactly 0 and 0 count as no location and give area 2; otherwise area
            // is 1 for a restricted user and 0 for others. Example: lat 0 and lon 0 give 2 even
            // when App.isRestrict() is true.
            if(LocationHelper.getLongitude() == 0 && LocationHelper.getLatitude() == 0 ){
                properties.put("area", 2);
            }else {
                properties.put("area", App.isRestrict() ? 1 : 0);
            }
            properties.put("lat", LocationHelper.getLatitude());
            properties.put("lon", LocationHelper.getLongitude());
            properties.put("product", "wjnc");
            properties.put("oaid", Pref.getString("oaid", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }
}
