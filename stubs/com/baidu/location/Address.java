// Stand-in for Baidu LBS's address; the stand-in does no reverse geocoding, so the fields stay null.
package com.baidu.location;

public class Address {
    public String j;
    public String c;
    public String d;
    public String f;
    public String g;
}
