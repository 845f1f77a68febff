/*
 * Shared package names, activity class names and integer codes. The activity names are built by
 * appending a class path to a package constant, so COMPONENT_ENGINEER_MODE reads
 * com.oplus.engineermode.diagnostic.DiagnosticMainActivity; the others are plain literals.
 */
package com.oplus.postmanservice.common.constant;

public class Constants {
    public static final String PACKAGE_NAME = "com.oplus.postmanservice";
    public static final String PACKAGE_ENGINEER_MODE = "com.oplus.engineermode";
    public static final String PACKAGE_ENGINEER_CAMERA = "com.oplus.engineercamera";
    public static final String PACKAGE_ENGINEER_NETWORK = "com.oplus.engineernetwork";
    public static final String COMPONENT_ENGINEER_MODE = Constants.PACKAGE_ENGINEER_MODE
            + ".diagnostic.DiagnosticMainActivity";
    /**
     * Two package names for the wireless settings app are kept side by side, differing only in
     * their first segment.
     */
    public static final String WIRELESS_SETTINGS_APP = "com.coloros.wirelesssettings";
    public static final String WIRELESS_SETTINGS_APP_OPLUS = "com.oplus.wirelesssettings";
    //Hall sensor
    public static final String MAGNETIC_TEST_ACTIVITY = Constants.PACKAGE_ENGINEER_MODE
            + ".sensor.hall.MagneticDetectHallEffectTestActivity";
    //Side key pressure sensor
    public static final String PRESSURE_DEMO_ACTIVITY = "com.ndt.sidekey.sidekeydemo.DemoActivity";
    //Activity requestCode
    public static final int CHECK_BLUETOOTH_CODE = 102;
    /**
     * Request codes 102 and 103 differ from each other and from the result codes below, 1001 and
     * 99.
     */
    public static final int CHECK_GPS_CODE = 103;

    /*oplus melody*/
    public static final String PACKAGE_NAME_OPLUS_MELODY = "com.oplus.melody";

    public static final int RESULT_CODE_ACTIVITY_CHECK_EXIT = 1001;

    public static final int RESULT_CODE_CACHED = 99;

    public static final String NAVIGATE_UP_PACKAGE = "navigate_parent_package";
    public static final String NAVIGATE_UP_TITLE_ID = "navigate_title_id";
    public static final String APP_PLATFORM_PACKAGE_NAME = "com.oplus.appplatform";

}
