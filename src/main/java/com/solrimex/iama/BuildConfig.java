package com.solrimex.iama;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solrimex.iama";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "online";
  public static final int VERSION_CODE = 39;
  public static final String VERSION_NAME = "1.1.7";
  // Fields from product flavor: online
  public static final String PROVIDER_AUTHORITY = "com.solrimex.iama.provider";
  // Fields from default config.
  public static final boolean DEF_FEATURE_ENABLE_ADS = true;
  public static final String ACCOUNT_TYPE = "com.solrimex.account";
}
