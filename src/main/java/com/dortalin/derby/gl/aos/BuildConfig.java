package com.dortalin.derby.gl.aos;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dortalin.derby.gl.aos";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2023050818;
  public static final String VERSION_NAME = "1.0.0";
}
