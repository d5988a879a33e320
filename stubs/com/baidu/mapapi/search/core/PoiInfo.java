// Stand-in for the Baidu map SDK (not available here): a place known to the search stand-in.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public String city;
    /** Administrative division code of the place, e.g. 320106. */
    public int adCode;
    public LatLng location;
}
