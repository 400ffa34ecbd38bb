// Stand-in for Baidu LBS's BDLocation, with the obfuscated getters the app calls.
package com.baidu.location;

public class BDLocation {
    /** Fix from the device's last known location. */
    static final int TYPE_GPS_LOCATION = 61;
    /** No fix. */
    static final int TYPE_CRITERIA_EXCEPTION = 62;

    private final double latitude;
    private final double longitude;
    private final int locType;
    private final a_2 address = new a_2();

    BDLocation(double latitude, double longitude, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
    }

    /** Latitude; Double.MIN_VALUE when there is no fix. */
    public double j() {
        return latitude;
    }

    /** Longitude; Double.MIN_VALUE when there is no fix. */
    public double k() {
        return longitude;
    }

    /** Location type: 61 for a fix, 62 for none. */
    public int q() {
        return locType;
    }

    /** Address. */
    public a_2 u() {
        return address;
    }
}
