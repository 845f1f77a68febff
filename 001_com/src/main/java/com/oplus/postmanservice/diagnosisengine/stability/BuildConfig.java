package com.oplus.postmanservice.diagnosisengine.stability;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.oplus.postmanservice.diagnosisengine.stability";
  public static final String BUILD_TYPE = "releaseExp";
  public static final String FLAVOR = "phone";
}
