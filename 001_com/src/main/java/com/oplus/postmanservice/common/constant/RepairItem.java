/*
 * Repair item codes held as four-digit strings, so leading zeros as in 0101 are kept and codes
 * compare with equals. Within each commented block the first two digits are shared, such as 02 for
 * work performance or 10 for sensor calibration, and the last two digits tell the items of that
 * group apart.
 */
package com.oplus.postmanservice.common.constant;

public class RepairItem {
    //product system attribute
    public static final String CLOSE_ADB_DEBUG = "0101";
    public static final String DEVELOPER_OPTIONS = "0102";
    //work performance
    public static final String CLEAR_CACHE_AND_MEMORY = "0201";
    public static final String DAMAGED_APP_INSTALLED = "0202";
    public static final String OTA_UPDATE = "0203";
    public static final String CLOSE_ENLARGE = "0204";
    public static final String RESTORE_WIFI_SETTING = "0205";
    public static final String RESTORE_BLUETOOTH_SETTING = "0206";
    public static final String OPEN_GPS_SWITCH = "0207";
    public static final String GPS_OPEN_WLAN_SWITCH = "0208";
    public static final String RESTORE_APN_SETTING = "0210";
    //screen and illuminance related
    public static final String SYSTEM_SCREEN_BRIGHTNESS_MODE = "0401";
    public static final String SYSTEM_PROPERTY_HIGH_PERFORMANCE = "0402";
    public static final String HOT_SPOT_DETECTION = "0403";
    //NFC and ESE
    public static final String NFC_ESE_RESET = "0604";
    //The pressure keyFW is updated
    public static final String PRESSURE_KEY_FW_UPDATE = "0701";
    //sensor calibration
    public static final String G_SENSOR_CALIBRATION = "1004";
    public static final String GYROSCOPE_SENSOR_CALIBRATION = "1006";
    //Linear motor calibration
    public static final String LINEAR_VIBRATOR_CALIBRATION = "1202";
    //STORAGE
    public static final String STORAGE_BACKUP_RESTORE = "1801";
    //TRI STAGE SWITCH
    public static final String CALIBRATE_TRI_STAGE_SWITCH = "2601";
    //FACE CAMERA
    public static final String SET_FACE_CAMERA_POLICY = "2208";
}
