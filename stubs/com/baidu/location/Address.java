// Stand-in for the Baidu location SDK (not available here): the address part of a location fix.
package com.baidu.location;

public class Address {
    public final String province;
    public final String city;
    public final String district;
    /** Administrative division code, e.g. "320106". */
    public final String adcode;

    public Address(String province, String city, String district, String adcode) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.adcode = adcode;
    }
}
