package com.oplus.postmanservice.common.constant;

/**
 * system constants
 */
public class SystemConstants {

    public static final String KEY_ACTION = "action";
    public static final String KEY_STATUS = "status";
    /**
     * Must match the platform USB state broadcast action exactly, or receivers filtering on it
     * never fire.
     */
    public static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";
    /**
     * Name of the boolean extra in that broadcast that tells whether USB is connected.
     */
    public static final String USB_CONNECTED = "connected";

    public static final int TYPE_BOOT_PROGRESS = 2021;

    /**
     * hotspot is in the process of enabling.
     */
    public static final int WIFI_AP_STATE_ENABLING = 12;
    /**
     * status bar disable recent.
     */
    public static final int STATUS_BAR_DISABLE_RECENT = 0x01000000;
    /**
     * sub1
     */
    public static final int SUB1 = 0;

    /**
     * sub2
     */
    public static final int SUB2 = 1;

    /**
     * can be used to return sensors of any type
     */
    public static final int SENSOR_ID_ANY = -1;
    /**
     * Holds constants only. The private constructor prevents instances.
     */
    private SystemConstants() {
    }
}
