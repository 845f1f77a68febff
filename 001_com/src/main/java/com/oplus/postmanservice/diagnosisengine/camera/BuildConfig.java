package com.oplus.postmanservice.diagnosisengine.camera;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.oplus.postmanservice.diagnosisengine.camera";
  public static final String BUILD_TYPE = "releaseExp";
  public static final String FLAVOR = "phone";
}
