/*
 * Shared constants for heat diagnosis: result codes, the heat event id, advice codes described by
 * their trailing notes, the hour-temperature map key, time spans in milliseconds, temperature-type
 * labels and one shared Gson instance.
 */
package com.oplus.postmanservice.diagnosisengine.ThermalJsonClass;

import com.google.gson.Gson;

public class HeatDiagnosisContants {
    /**
     * Result codes are strings, so compare them with equals: "0" is normal and "1" means heat was
     * found.
     */
    public static final String RESULT_NORMAL = "0";
    public static final String RESULT_HEAT   = "1";
    public static final String EVENT_HEAT_ID = "040201";
    //建议
    public static final String ADVICE_PHONE_CHARGING = "t04020101";      //手机充电时发热
    public static final String ADVICE_FLASHLIGHT     = "t04020102";      //手机手电筒长时间开启发热
    public static final String ADVICE_HIGH_BACKLIGHT = "t04020103";   //手机长时间背光较高发热
    public static final String ADVICE_LOW_SIGNAL_GAME = "t04020120";       //手机弱信号环境
    public static final String ADVICE_GAME = "t04020118";     //手机长时间使用大型游戏应用发热
    public static final String ADVICE_CHARGING_GAME = "t04020119";        //手机充电过程中长时间使用大型游戏应用发热
    public static final String ADVICE_LOW_PHONE_SIGNAL = "t04020104";      //手机弱信号环境发热
    public static final String ADVICE_LOW_NETWORK_SIGNAL = "t04020105";   //手机弱网络信号环境长时间使用导致发热
    public static final String ADVICE_HIGH_CPUPROC = "t04020106";  //手机系统CPU占用较高发热
    public static final String ADVICE_HIGH_FOREPROC = "t04020107"; //手机应用前台耗电较高
    public static final String ADVICE_GPS = "t04020108";                 //手机GPS开启时间较长
    public static final String ADVICE_SYNC = "t04020109";                //手机同步开启时间较长
    public static final String ADVICE_JOB = "t04020110";                 //手机JOB开启时间较长
    public static final String ADVICE_PHONE_ON = "t04020111";            //手机长时间开机发热
    public static final String ADVICE_CAMERA = "t04020112";      //手机相机
    public static final String ADVICE_EVI_HARDWARE = "t04020113";        //环境因素/硬件原因导致手机发热
    public static final String ADVICE_PHONE_CHARGING2 = "t04020117";     //手机充电中发热
    public static final String ADVICE_PHONE_CHARGING_USE = "t04020116";  //手机充电时使用手机导致发热
    public static final String ADVICE_HIGH_EVI_TEMP = "t04020120";         //使用环境温度过高引起的手机发热
    public static final String ADVICE_UNKNOWN = "t04020114";             //发热原因未知

    public static final String KEY_HOUR_TEMP_MAP = "hourtempMap";        //每天的温度稀疏矩阵
    /**
     * 1000 × 24 × 3600 = 86,400,000 ms. The product is computed in int and then widened to long,
     * and it fits.
     */
    public static final long ONE_DAY_MILL = 1000*24*3600;  //一天的时间戳
    /**
     * Display labels for the temperature type: the first for phones, the second for tablets, as
     * its note marks.
     */
    public static final String TEMPERATURE_TYPE = "最高手机温度";
    public static final String TABLET_TEMPERATURE_TYPE = "最高设备温度";   //平板升温项
    /**
     * A single static Gson, so callers reuse one instance instead of building their own.
     */
    public static final Gson mGson=new Gson();
    /**
     * 1000 × 60 × 60 × 24 × 14 = 1,209,600,000 ms. That is still under the int limit of
     * 2,147,483,647, so the int arithmetic does not overflow before widening to long.
     */
    public static final long mAvailableDay=1000*60*60*24*14;  //14天的时间戳
}
