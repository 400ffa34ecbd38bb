// Stand-in for Baidu LBS's location listener (obfuscated name b_2, BDAbstractLocationListener).
package com.baidu.location;

public abstract class b_2 {
    /** Receives a fix (onReceiveLocation). */
    public abstract void a(BDLocation location);
}
