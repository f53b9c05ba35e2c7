package com.calroro.csongs;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calroro.csongs";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 149;
  public static final String VERSION_NAME = "3.1.1";
}
