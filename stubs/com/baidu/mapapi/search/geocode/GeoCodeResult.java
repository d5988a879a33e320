// Stand-in for the Baidu map SDK (not available here): a forward geocoding result (never returned
// by the stand-in).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
