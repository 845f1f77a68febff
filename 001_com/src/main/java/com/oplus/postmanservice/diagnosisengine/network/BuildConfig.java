package com.oplus.postmanservice.diagnosisengine.network;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.oplus.postmanservice.diagnosisengine.network";
  public static final String BUILD_TYPE = "releaseExp";
  public static final String FLAVOR = "phone";
}
