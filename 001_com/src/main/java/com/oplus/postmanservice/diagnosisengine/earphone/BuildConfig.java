package com.oplus.postmanservice.diagnosisengine.earphone;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.oplus.postmanservice.diagnosisengine.earphone";
  public static final String FLAVOR = "phone";
  public static final String BUILD_TYPE = "releaseExp";
}
