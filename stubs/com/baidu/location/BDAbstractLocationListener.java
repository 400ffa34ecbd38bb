// Stand-in for Baidu LBS's location listener.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    /** Receives a fix. */
    public abstract void onReceiveLocation(BDLocation location);
}
