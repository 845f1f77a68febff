/*
 * Defines the six-character string codes that identify individual detection items. The same codes
 * appear in the comma-separated Constants.DETECT_ITEM_ALL list, for example "000001" and "000201".
 * The private constructor stops instantiation.
 */
package com.oplus.postmanservice.constants;

/**
 * Detection item
 *
 */
public class DetectItem {

    //root权限
    public static final String ROOT_STATUS = "000101";
    //系统版本
    public static final String VERSION_CHECK = "000001";
    //DeviceID
    public static final String IMEI_AVAILABLE = "000201";
    //Reboot
    public static final String STABILITY_ANDROID_REBOOT = "010102";
    //KernelReboot
    public static final String STABILITY_KERNEL_REBOOT = "010101";
    //OverCurrent
    public static final String STABILITY_OVER_CURRENT = "010103";
    //系统完整性
    public static final String STABILITY_SYSTEM_INTEGRITY = "010104";
    //EMMC
    public static final String STABILITY_EMMC = "010105";
    //Power Key
    public static final String POWER_KEY_HARD_REBOOT = "010201";
    //RGB过程检测
    public static final String SENSOR_CALIBRATION_RGB = "100801";
    //RGB校准工程模式
    public static final String SENSOR_CALIBRATION_RGB_ENGINEER_MODE = "160101";


    /**
     * Private so the class cannot be instantiated; only the static codes are used.
     */
    private DetectItem() {
    }

}
