package com.obbetia.connect.healthmanager;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.obbetia.connect.healthmanager";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String ALGORITHM_KEY = "REPLACE_WITH_ALGORITHM_KEY";
  public static final int VERSION_CODE = Integer.parseInt("2024111501");
  public static final String VERSION_NAME = "2.16.1";
}
