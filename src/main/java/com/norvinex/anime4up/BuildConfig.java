package com.norvinex.anime4up;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.norvinex.anime4up";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "v2";
  public static final int VERSION_CODE = 2;
}
