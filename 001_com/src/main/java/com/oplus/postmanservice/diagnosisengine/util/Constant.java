/*
 * Holds fixed string codes for the unlock diagnosis item and its three result descriptions; the
 * private constructor stops the class from being instantiated.
 */
package com.oplus.postmanservice.diagnosisengine.util;

/**
 * 常量
 *
 */

public class Constant {
    // 诊断项ID
    //解锁
    public static final String DIAGNOSIS_ID_UNLOCK = "000301";

    /**
     * 诊断结果描述码，与json文件里对应
     */
    //未解锁
    public static final String DESC_LOCKED = "t00030103";
    //已解锁
    public static final String DESC_UNLOCKED = "t00030102";
    //数据无法获取或解析到的特殊情况
    public static final String DESC_DATA_EXCEPTION = "t00030100";

    private Constant() {
    }

}
