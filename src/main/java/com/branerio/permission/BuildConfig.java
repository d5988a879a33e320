package com.branerio.permission;

/**
 * Build constants for the permission library: release build, debug off, no flavor.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.branerio.permission";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 11;
    public static final String VERSION_NAME = "0.0.11";
}
