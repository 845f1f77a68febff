/*
 * Holds the shared constants for remote log capture: an intent action string, a default capture
 * duration, and a 15000 ms timeout for capture without a PC. It also holds a timestamp pattern,
 * the SharedPreferences file name and duration key, and the folder, file-name prefix and ".zip"
 * suffix strings for logs and archives.
 */
package com.oplus.postmanservice.logcapture.util

object LogCaptureConstant {
    /**
     * 跨端协议
     */
    const val REMOTE_LOG_CAPTURE_ACTION = "oplus.intent.action.REMOTE_LOG_CAPTURE"

    /**
     * 默认抓取时间
     */
    const val LOG_DURATION_DEFAULT = 72

    /**
     * 无PC日志抓取超时时间
     */
    const val REMOTE_LOG_TIMEOUT = 15000L

    /**
     * 时间模板
     */
    const val TIME_FORMAT = "yyyy_MM_dd_HH_mm_ss"

    /**
     * 远程诊断日志类型
     */
    const val LOG_TYPE = "log_category"

    /**
     * 日志文件夹名称
     */
    const val LOG_NAME = "RemoteLog_"

    /**
     * 日志文件名称(FieldDiagnosis)
     */
    const val FIELD_DIAGNOSIS_LOG_NAME = "Field_Diagnosis_Upload_Log_"

    /**
     * 压缩路径
     */
    const val ZIP_PATH = "zip"

    /**
     * 日志压缩包后缀
     */
    const val LOG_SUFFIX = ".zip"

    /**
     * 远程诊断日志时长
     */
    const val REMOTE_LOG_DURATION = "remote_log_duration"

    /**
     * sp名称
     */
    const val SP_NAME = "log_capture_shared_data"

    /**
     * FieldDiagnosisDetail日志路径
     */
    const val FIELD_DIAGNOSIS_ZIP_PATH = "field_diagnosis_log_zip"
}
