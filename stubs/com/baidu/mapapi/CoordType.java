// Stand-in for the Baidu map SDK (not available here): coordinate systems.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL, GCJ02
}
