package com.privetor.activity;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.caltevio.activity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "partner";
  public static final int VERSION_CODE = 13118;
  public static final String VERSION_NAME = "1.3.1.18";
  public static final String A = "YOUR_A_KEY";
  public static final String B = "YOUR_B_KEY";
}
