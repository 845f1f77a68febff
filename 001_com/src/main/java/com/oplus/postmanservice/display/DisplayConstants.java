package com.oplus.postmanservice.display;

/**
 *@Description 屏幕子系统的常量定义
 **/

public class DisplayConstants {

    // 屏幕检测ID定义
    public static final String DIAGNOSIS_ID_DE_MURA = "090301";
}
