package com.belritix.smartlib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belritix.phone.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "belritix";
  public static final int VERSION_CODE = 122;
  public static final String VERSION_NAME = "2.2.4";
}
