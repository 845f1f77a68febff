/*
 * Integer codes for diagnosed power and usage anomalies, grouped under screen, whole-device, app
 * and network headings. The 17 codes run from 10100 to 10116 and no two are equal, but the numbers
 * do not follow the grouping.
 */
package com.oplus.postmanservice.diagnosisengine.diagnoseconfiguration;

/**
 * A final holder of static constants only, with no state and nothing to construct.
 */
public final class ExceptioCode {
    // 屏幕类
    public static final int EX_HIGH_LIGHT = 10100;              // 亮度异常
    public static final int EX_HIGH_REFRESH_RATE = 10101;       // 高刷使用异常
    public static final int EX_HIGH_FRAME_RATE = 10102;         // 高帧率异常

    // 整机变量
    public static final int EX_HIGH_LOAD = 10103;               // 高负载异常

    // APP变量
    public static final int EX_APP_LONG_TIME_USE_CPU = 10104;   // app长时间使用CPU异常
    /**
     * The app group jumps from 10104 to 10111 because 10105 to 10110 belong to the network group
     * below.
     */
    public static final int EX_APP_CONSUMPTION = 10111;         // app耗电异常
    public static final int EX_APP_LONG_TIME_FOREGROUND = 10112;// app长时间前台异常
    public static final int EX_APP_LONG_TIME_BACKGROUND = 10113;// app长时间后台异常
    public static final int EX_APP_WAKEUP = 10114;              // app唤醒异常
    public static final int EX_APP_WAKELOCK = 10115;            // app长时间持锁异常
    public static final int EX_APP_LONG_TIME_USE_NETWORK = 10116;// app长时间上下行流量异常

    // 网络
    public static final int EX_HIGH_VOLUME = 10105;             // 音量过高异常
    public static final int EX_LONG_TIME_5G = 10106;            // 5G网络异常
    public static final int EX_NO_SERVER = 10107;               // 网络无服务异常
    public static final int EX_SEARCH_NETWORK = 10108;          // 剧烈制式搜索异常
    public static final int EX_NETWORK_DOWNLOAD = 10109;        // 移动数据下载异常
    public static final int EX_WIFI_DOWNLOAD = 10110;           // WiFi下载异常
}
