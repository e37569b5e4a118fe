package com.welnemex.spectro;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welnemex.jotun";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "jotunPlayStore";
  public static final int VERSION_CODE = 1116240210;
  public static final String VERSION_NAME = "11.16.24";
  public static final boolean is_china_target = false;
  public static final String CAS_PLATFORM_ID = "YOUR_CAS_PLATFORM_ID";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final boolean IS_HERMES_ENABLED = false;
  public static final String FLAVOR_brand = "jotun";
  public static final String THEME = "jotun";
  public static final String FLAVOR_deployment = "playStore";
}
