package com.alibaba.ability;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.alibaba.ability";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "withMeta";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0-withMeta";
  @Deprecated
  public static final String APPLICATION_ID = "com.alibaba.ability";
}
