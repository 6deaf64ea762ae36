package com.calvanor.finpro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "app.finpro";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "2.9";
}
