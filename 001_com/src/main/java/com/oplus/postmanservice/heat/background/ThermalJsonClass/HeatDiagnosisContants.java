/*
 * Shared constants for heat diagnosis: advice codes, an event id, a map key, day-based durations
 * in milliseconds, one shared Gson instance and the result flags. They are all static final, so
 * callers read them without creating an instance.
 */
package com.oplus.postmanservice.heat.background.ThermalJsonClass;

import com.google.gson.Gson;

public class HeatDiagnosisContants {
    public static final String ADVICE_CAMERA = "t04020112";
    public static final String ADVICE_CHARGING_GAME = "t04020119";
    public static final String ADVICE_EVI_HARDWARE = "t04020113";
    public static final String ADVICE_FLASHLIGHT = "t04020102";
    public static final String ADVICE_GAME = "t04020118";
    public static final String ADVICE_GPS = "t04020108";
    public static final String ADVICE_HIGH_BACKLIGHT = "t04020103";
    public static final String ADVICE_HIGH_CPUPROC = "t04020106";
    public static final String ADVICE_HIGH_EVI_TEMP = "t04020120";
    public static final String ADVICE_HIGH_FOREPROC = "t04020107";
    public static final String ADVICE_JOB = "t04020110";
    public static final String ADVICE_LOW_NETWORK_SIGNAL = "t04020105";
    public static final String ADVICE_LOW_PHONE_SIGNAL = "t04020104";
    /**
     * This has the same value as ADVICE_HIGH_EVI_TEMP, so a code equal to "t04020120" matches both
     * names, and comparing against it cannot tell the two apart.
     */
    public static final String ADVICE_LOW_SIGNAL_GAME = "t04020120";
    public static final String ADVICE_PHONE_CHARGING = "t04020101";
    public static final String ADVICE_PHONE_CHARGING2 = "t04020117";
    public static final String ADVICE_PHONE_CHARGING_USE = "t04020116";
    public static final String ADVICE_PHONE_ON = "t04020111";
    public static final String ADVICE_SYNC = "t04020109";
    public static final String ADVICE_UNKNOWN = "t04020114";
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
     */
    public static final long ONE_DAY_MILL = 86400000L;
    public static final String EVENT_HEAT_ID = "040201";
    public static final String KEY_HOUR_TEMP_MAP = "hourtempMap";
    /**
     * The int literal is multiplied by the long 14L, so the product is computed as a long:
     * 86,400,000 × 14 = 1,209,600,000 ms, which is 14 days.
     */
    public static final long mAvailableDay = 86400000 * 14L;
    /**
     * One Gson instance is created when the class loads and is shared by every user of this
     * constant.
     */
    public static final Gson mGson = new Gson();
    /**
     * Results are kept as strings, not booleans: "1" marks heat and "0" marks normal.
     */
    public static final String RESULT_HEAT = "1";
    public static final String RESULT_NORMAL = "0";
    /**
     * A Chinese-language label, stored as a literal string.
     */
    public static final String TEMPERATURE_TYPE = "最高手机温度";
}
