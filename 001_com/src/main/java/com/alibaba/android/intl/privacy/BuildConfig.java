package com.alibaba.android.intl.privacy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.alibaba.android.intl.privacy";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.0.0";
  public static final int VERSION_CODE = -1;
  public static final String MUPP_BUILD_ID = "15005472";
  public static final String SHORT_COMMITID = "b8dfd81";
  public static final String GIT_BRANCH = "develop";
}
