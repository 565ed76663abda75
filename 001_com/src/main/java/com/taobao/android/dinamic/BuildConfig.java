package com.taobao.android.dinamic;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.taobao.android.dinamic";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String DINAMICX_SDK_VERSION = "4.1.30.22";
  public static final String LIBRARY_PACKAGE_NAME = "com.taobao.android.dinamic";
}
