package com.elraren.didi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elraren.didi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dididuobao";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
}
