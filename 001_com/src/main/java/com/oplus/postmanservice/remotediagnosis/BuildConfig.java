package com.oplus.postmanservice.remotediagnosis;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.oplus.postmanservice.remotediagnosis";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "phoneDomestic";
  public static final String FLAVOR_area = "domestic";
  public static final String FLAVOR_device_type = "phone";

  public static final String SERVICE_ADDRESS = "https://asdt-server5-cn.service.example";
  public static final String SERVICE_ADDRESS_IN = "https://asdt-server5-in.global.example";
  public static final String SERVICE_ADDRESS_US = "https://asdt-server5-us.global.example";
  public static final String SERVICE_ADDRESS_OLD = "https://asdt.legacy.example";
  public static final String SERVICE_ADDRESS_EXP = "https://asdt-server5-sg.global.example";
  public static final String SERVICE_ADDRESS_EXP_OLD = "https://asdt-server-sg.global.example";
  public static final String SERVICE_ADDRESS_EUEX = "https://asdt-server5-fr.global.example";
  public static final String SERVICE_ADDRESS_TEST = "https://asdt-server.test.example";
  public static final String SERVICE_ADDRESS_TEST_OLD = "https://asdt.romtest.test.example";
  public static final String SERVER_ADDRESS_DEV = "https://asdt-server5-cn-dev.test.example";
  public static final String SERVER_ADDRESS_DEV_FROM_TEST =
      "https://asdt-server5-dev.test.example";
  public static final String SERVER_ADDRESS_TEST2 = "https://asdt-server5-cn.test.example";

  public static final String UPLOAD_DEBUG_URL = "https://httpdns.cloud-test.test.example";
  public static final String UPLOAD_DEBUG_URL_EXP =
      "https://servicetest-sg.support.example";
}
