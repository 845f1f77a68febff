package com.oplus.postmanservice.constants;

/**
 * This is the NonSdkConstants class
 *
 */
public class NonSdkConstants {
    /**
     * This is the STATUS_BAR_DISABLE_EXPAND of PhoneWindowManager.
     */
    public static final int STATUS_BAR_DISABLE_EXPAND = 0x00010000;
    /**
     * This is the STATUS_BAR_DISABLE_NOTIFICATION_ICONS of PhoneWindowManager.
     */
    public static final int STATUS_BAR_DISABLE_NOTIFICATION_ICONS = 0x00020000;
    /**
     * This is the STATUS_BAR_DISABLE_SEARCH of PhoneWindowManager.
     */
    public static final int STATUS_BAR_DISABLE_SEARCH = 0x02000000;
    /**
     * This is the WINDOW_INSETS_TYPE_ALL of WindowInsets.
     */
    public static final int WINDOW_INSETS_TYPE_ALL = -1;
    /**
     * This is a parameter of SensorManager.unregisterListener
     */
    public static final int SENSOR_ID_ANY = -1;
    /**
     * This is the SUB1 of SensorType
     */
    public static final int SUB1 = 0;

    /**
     * This is the S_IRWXU of OsConstants.
     */
    public static final int S_IRWXU = 0700;
    /**
     * This is the S_IRWXG of OsConstants.
     */
    public static final int S_IRWXG = 070;
    /**
     * This is the S_IRWXO of OsConstants.
     */
    public static final int S_IRWXO = 07;

}
