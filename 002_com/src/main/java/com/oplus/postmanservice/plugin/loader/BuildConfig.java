package com.oplus.postmanservice.plugin.loader;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.oplus.postmanservice.plugin.loader";
  public static final String BUILD_TYPE = "release";
}
