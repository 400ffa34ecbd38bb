// Stand-in for Baidu LBS's BDLocation.
package com.baidu.location;

public class BDLocation {
    /** Fix from the device's last known location. */
    static final int TYPE_GPS_LOCATION = 61;
    /** No fix. */
    static final int TYPE_CRITERIA_EXCEPTION = 62;

    private final double latitude;
    private final double longitude;
    private final int locType;
    private final Address address = new Address();

    BDLocation(double latitude, double longitude, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
    }

    /** Latitude; Double.MIN_VALUE when there is no fix. */
    public double getLatitude() {
        return latitude;
    }

    /** Longitude; Double.MIN_VALUE when there is no fix. */
    public double getLongitude() {
        return longitude;
    }

    /** Location type: 61 for a fix, 62 for none. */
    public int getLocType() {
        return locType;
    }

    /** Address. */
    public Address getAddress() {
        return address;
    }
}
