package com.dorbeza;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "com.example.providers.newsapp";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "tfmt";

  public static final int VERSION_CODE = 700000159;

  public static final String VERSION_NAME = "10.0.48";

  public static final boolean JG_ENABLED = false;
}
