/*
 * Shared string constants: notification command values (CONFIG, SHOW, HIDE, ID) and the two-digit
 * top-level ids that group diagnostic items by category. Because the ids are strings, a leading
 * zero is part of the value: "05" does not equal "5".
 */
package com.oplus.postmanservice.detectrepair.api.common;

public class Constant {
    public static final String NOTIFICATION_COMMAND = "NOTIFICATION_COMMAND";
    public static final String NOTIFICATION_CONFIG = "CONFIG";
    public static final String NOTIFICATION_SHOW = "SHOW";
    public static final String NOTIFICATION_HIDE = "HIDE";
    public static final String NOTIFICATION_ID = "ID";

    //故障信息对应的顶层id
    /** 基础信息 */
    public static final String DIAGNOSTIC_TOPID_BASIC_INFORMATION = "00";
    /** 稳定性检测 */
    public static final String DIAGNOSTIC_TOPID_STABILITY = "01";
    /** 性能检测 */
    public static final String DIAGNOSTIC_TOPID_PERFORMANCE = "02";
    /** 充电检测 */
    public static final String DIAGNOSTIC_TOPID_CHARGING = "03";
    /** 耗电检测 */
    public static final String DIAGNOSTIC_TOPID_CONSUMPTION = "04";
    /** 网络检测 */
    public static final String DIAGNOSTIC_TOPID_NETWORK = "05";
    /** 无线检测 */
    public static final String DIAGNOSTIC_TOPID_WIRELESS = "06";
    /** 多媒体检测 */
    public static final String DIAGNOSTIC_TOPID_MULTIMEDIA = "20";
    /** 应用检测 */
    public static final String DIAGNOSTIC_TOPID_APPLICATION = "21";
    /** 游戏空间检测 */
    public static final String DIAGNOSTIC_TOPID_GAME = "16";
    /** 小开关状态 */
    public static final String DIAGNOSTIC_TOPID_SWITCH_STATUS = "17";

}
