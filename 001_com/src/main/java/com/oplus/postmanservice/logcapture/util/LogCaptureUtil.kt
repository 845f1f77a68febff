/*
 * Clears captured remote logs once per device reboot, and reads log-capture values from
 * SharedPreferences. checkRemoteLogClear computes the boot instant as wall-clock time minus
 * elapsed realtime, and compares it with the instant stored in the SP_NAME file. On a first run it
 * only stores the instant, and a match within 100 ms does nothing. Any other value counts as a new
 * boot, so it stores the new instant and deletes the logs and zip folders under the app's external
 * files directory. The two getters read the waiting-for-Wi-Fi flag and the capture duration from
 * the same file, defaulting to false and 0.
 */
package com.oplus.postmanservice.logcapture.util

import android.content.Context
import android.os.SystemClock
import com.oplus.postmanservice.common.utils.FileUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.SharedPrefsUtils
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils
import com.oplus.postmanservice.logcapture.util.LogCaptureConstant.REMOTE_LOG_DURATION
import com.oplus.postmanservice.logcapture.util.LogCaptureConstant.SP_NAME
import java.io.File
import kotlin.math.abs

object LogCaptureUtil {
    private const val TAG = "LogCaptureUtil"
    private const val PREF_KEY_BOOT_TIME = "log_catch_boot_time"
    private const val REMOTE_LOG_ROOT_PATH = "logs"
    private const val REMOTE_LOG_COMPRESS_PATH = "zip"
    private const val CLASS_NAME_UPLOAD_ACTIVITY =
        "com.oplus.postmanservice.remotediagnosis.ui.RemoteLogCatchActivity"
    private const val CLASS_NAME_UPLOAD_SERVICE = "com.oplus.postmanservice.service.UploadLogService"
    private const val CLASS_WAIT_WIFI_SERVICE = "com.oplus.postmanservice.service.WaitWifiService"
    private const val PREF_KEY_IS_WAITING_WIFI = "is_waiting_wifi"

    /** 误差时间 */
    private const val BOOT_ERROR_TIME = 100L

    /**
     * 判断是否需要删除日志（如果开机时间没有发生变化，就不去删除了）
     *
     * @param context [Context] 上下文
     */
    @JvmStatic
    fun checkRemoteLogClear(context: Context) {
        // The whole check runs on the pool thread, so the preference read and any deletion do not
        // block the caller.
        TaskThreadPoolUtils.getInstance().execute {
            val lastBootTime = SharedPrefsUtils.getLong(
                context, SP_NAME,
                PREF_KEY_BOOT_TIME, 0
            )
            // 0 is the read default, so it means no instant was ever saved; nothing is deleted on
            // this first run.
            if (lastBootTime == 0L) {
                saveBootTime(context)
                return@execute
            }
            // Example: wall clock 1,000,000 ms with 400,000 ms since boot gives 600,000. A stored
            // 600,050 differs by 50 and skips deletion; a stored 500,000 differs by 100,000 and
            // triggers it.
            val currentBootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
            if (abs(currentBootTime - lastBootTime) <= BOOT_ERROR_TIME) {
                return@execute
            }
            // The new instant is saved before deletion starts, so later calls in the same boot
            // return early even while files are still being removed.
            saveBootTime(context)
            deleteLogFile(context)
        }
    }

    /**
     * 删除之前抓取的日志
     *
     * @param context [Context] 上下文
     */
    @JvmStatic
    private fun deleteLogFile(context: Context) {
        Log.d(TAG, "remove all remote catch log")
        // When getExternalFilesDir returns null (external storage unavailable), nothing is
        // deleted, although the new boot instant is already stored.
        val rootPath = context.getExternalFilesDir(null) ?: return
        val logRootPath =
            rootPath.path + File.separator + REMOTE_LOG_ROOT_PATH + File.separator
        val compressRootPath = rootPath.path + File.separator + REMOTE_LOG_COMPRESS_PATH + File.separator
        // Both folders are deleted in a second task queued on the same pool rather than inline.
        TaskThreadPoolUtils.getInstance().execute {
            FileUtils.deleteFiles(logRootPath)
            FileUtils.deleteFiles(compressRootPath)
        }
    }

    /**
     * 保存启动标志时间
     *
     * @param context [Context] 上下文
     */
    @JvmStatic
    private fun saveBootTime(context: Context) {
        SharedPrefsUtils.putLong(
            context, SP_NAME,
            PREF_KEY_BOOT_TIME, System.currentTimeMillis() - SystemClock.elapsedRealtime()
        )
    }

    /**
     * 获取是否在等待Wi-Fi日志抓取的SP中的逻辑位置
     *
     * @param context [Context] 上下文
     * @return [Boolean] 是否在等待Wi-Fi
     */
    @JvmStatic
    fun getIsWaitingForWifi(context: Context): Boolean {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        return sp.getBoolean(PREF_KEY_IS_WAITING_WIFI, false)
    }

    /**
     * 获取保存在sp里的日志抓取时长
     */
    @JvmStatic
    fun getRemoteLogDuration(context: Context): Long {
        val preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        return preferences.getLong(REMOTE_LOG_DURATION, 0)
    }
}
