/*
 * Wraps one lazily created Baidu LocationClient behind a singleton. startLocation registers an
 * optional OnLocationUpdate listener and starts the client. LocationCallback handles each reading:
 * it stores good coordinates in static fields read by getLatitude and getLongitude, and stops the
 * client after a good fix. It then notifies every listener and drops those that return true.
 * Listeners returning false stay registered for later readings until clearListeners empties the
 * list.
 */
package com.ixlabex.framework.utils;

import android.content.Context;

import com.android.base.helper.Logger;
import com.baidu.location.Address;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位管理类
 *
 */
public class LocationHelper {
    /**
     * These are static so callers can read the last good fix without the singleton. They stay 0
     * until a fix succeeds and keep their old values after a failed reading.
     */
    private static double latitude = 0;
    private static double longitude = 0;

    private LocationClient locationClient = null;
    private Address locationInfo;
    private boolean locationFailed;
    private LocationCallback locationCallback = new LocationCallback();
    private List<OnLocationUpdate> listeners = new ArrayList<>();

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that happen once.
     */
    private static class InstanceHolder {
        static LocationHelper instance = new LocationHelper();
    }

    public static LocationHelper getInstance() {
        return InstanceHolder.instance;
    }

    private LocationHelper() {
    }

    /**
     * Adds the listener (when given) and asks the Baidu client for a fix; the client is created and
     * given the LocationCallback on first use.
     */
    public void startLocation(Context context, OnLocationUpdate listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        // The client is created only when absent, so the callback is not registered twice. After
        // stopLocation clears it, the next start builds a fresh client from the given context.
        if (locationClient == null) {
            locationClient = new LocationClient(context);
            locationClient.registerLocationListener(locationCallback);
        }
        locationClient.start();
    }

    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }
    }


    public static double getLatitude() {
        return latitude;
    }

    public static double getLongitude() {
        return longitude;
    }

    public void clearListeners() {
        try {
            if (listeners != null) {
                listeners.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnLocationUpdate {
        boolean onLocationChanged(double latitude, double longitude, boolean invalid);
    }

    public class LocationCallback extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            double lat = location.getLatitude();// 定位失败时值为4.9E-324
            double lon = location.getLongitude();// 定位失败时值为4.9E-324
            int status = location.getLocType();
            // Only the latitude is tested for the failure marker.
            if (lat == Double.MIN_VALUE) {
                // 定位失败
                locationFailed = true;
                Logger.error("", status);
            } else {
                latitude = lat;
                longitude = lon;
                locationInfo = location.getAddress();
                locationFailed = false;
                // 停止定位
                stopLocation();

                Logger.debug("##== lbs baidu ", latitude, longitude, status,
                        locationInfo.j, locationInfo.c, locationInfo.d,
                        locationInfo.f, locationInfo.g, "listeners: ", listeners);
            }

            // 通知定位监听器
            OnLocationUpdate listener;
            // Iterating from the end lets listeners be removed inside the loop without skipping
            // the next one.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listener = listeners.get(i);
                // 返回true表示已处理，移除当前listener
                if (listener.onLocationChanged(latitude, longitude,
                        status == 62 || (latitude == 0 && longitude == 0))) {
                    listeners.remove(listener);
                }
            }
        }
    }
}
