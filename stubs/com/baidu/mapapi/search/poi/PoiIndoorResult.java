// Stand-in for the Baidu map SDK (not available here): a result kind the stand-in never returns.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
