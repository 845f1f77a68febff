/*
 * Holds shared compile-time constants: package and fully qualified activity names, the preferences
 * file name, the notification permission and channel id, split characters, an API level and a
 * delay. As const vals in an object they are inlined wherever Kotlin code uses them, so changing
 * one means rebuilding the code that reads it.
 */
package com.oplus.postmanservice.common.constant

/**
 * desc   : 公共常量
 */
object CommonConstants {
    /**
     * 后台服务包名
     */
    const val POSTMAN_SERVICE_PACKAGE_NAME = "com.oplus.postmanservice"

    /**
     * 健康检测应用包名
     */
    const val PACKAGE_NAME_HEALTH_CHECK = "com.coloros.healthcheck"

    /**
     * 本地数据存储文件
     */
    const val SHARED_PREFS_DATA_SELF_DIAGNOSIS = "self_diagnosis"

    /**
     * 发通知权限
     */
    const val PERMISSION_POST_NOTIFICATION = "android.permission.POST_NOTIFICATIONS"

    /**
     * activity全称
     */
    const val ACTIVITY_NAME_SELF_SERVICE_MAIN_ACTIVITY =
        "com.oplus.postmanservice.self.ui.SelfServiceMainActivity"

    /**
     * activity全称
     */
    const val ACTIVITY_NAME_AFTER_SALE_DETECT_ACTIVITY =
        "com.oplus.postmanservice.aftersaledetect.AfterSaleDetectActivity"

    /**
     * Fully qualified class name of the remote diagnosis screen; like the two names above it, it
     * is a plain string, so a moved or renamed class is not caught at compile time.
     */
    const val ACTIVITY_NAME_REMOTEDIAGNOSIS =
        "com.oplus.postmanservice.remotediagnosis.ui.diagnosis.RemoteDiagnosisActivity"

    /**
     * Android 13 的version
     */
    const val BUILD_VERSION_CODE_T = 33

    /**
     * 特殊字符: "#"
     */
    const val STRING_SPLIT_HASH = "#"

    /**
     * 特殊字符: ":"
     */
    const val STRING_SPLIT_COLON = ":"

    /**
     * 特殊字符: ";"
     */
    const val STRING_SPLIT_SEMICOLON = ";"

    /**
     * 空字符串
     */
    const val STRING_EMPTY = ""

    /**
     * 通知渠道
     */
    const val NOTIFICATION_CHANNEL_ID: String = "postmanservice_notification_channel_1"

    /**
     * 时长200ms
     */
    const val TIME_TWO_HUNDRED_MILLISECONDS = 200L
}
