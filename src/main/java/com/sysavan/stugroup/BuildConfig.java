package com.sysavan.stugroup;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String BUILD_TYPE = "release";

  public static final String APPLICATION_ID = "com.sysavan.stugroup";

  public static final int VERSION_CODE = 13000;

  public static final String VERSION_NAME = "1.3.0";
}
