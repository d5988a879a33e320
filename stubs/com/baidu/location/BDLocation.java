// Stand-in for the Baidu location SDK (not available here): one location fix, as set through
// LocationClient.setLocation.
package com.baidu.location;

/**
 * Holds only coordinates, accuracy and address, set by hand, unlike the Baidu SDK's BDLocation,
 * which also reports fix type and time.
 */
public class BDLocation {
    private double latitude;
    private double longitude;
    private float radius;
    private Address address;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddr(Address address) {
        this.address = address;
    }

    public String getCity() {
        return address == null ? null : address.city;
    }

    public String getDistrict() {
        return address == null ? null : address.district;
    }
}
