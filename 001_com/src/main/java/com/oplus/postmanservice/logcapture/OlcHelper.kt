/*
 * Turns log-capture requests into actions for the log core service that OlcManager binds, and
 * waits for each answer synchronously. The start entry points build a flat string map serialized
 * to JSON, while stop, cancel and state query send no parameters. All of them funnel into
 * syncExec, which hands an ILogCallBack to OlcManager.execute and blocks up to six seconds on a
 * latch until onResult fills a two-slot array of result code and message. syncExecSuc reduces that
 * array to true only when the code is "1".
 */
package com.oplus.postmanservice.logcapture

import android.text.TextUtils
import com.google.gson.Gson
import com.oplus.olc.coreservice.ILogCallBack
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.Log
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object OlcHelper {
    private const val TAG = "OlcHelper"
    /**
     * Seconds syncExec waits for the callback; added to OlcManager's own connection wait of up to
     * two seconds, one call can block for about eight seconds.
     */
    private const val TIMEOUT_SEC_CALL = 6

    private const val LOG_ACTION_START_CATCH_LOG = "start_catch_log"
    private const val LOG_ACTION_STOP_CATCH_LOG = "stop_catch_log"
    private const val LOG_ACTION_GIVE_UP_CATCH_LOG = "give_up_catch_log"
    private const val LOG_ACTION_GET_LOG_STATE = "get_log_state"

    private const val REMOTE_DIAGNOSIS = "remote_diagnosis"

    /**
     * Result code, as the decimal string of the callback's int, that syncExecSuc treats as
     * success; any other code, or none at all, counts as failure.
     */
    private const val RESULT_SUCCESS = "1"

    /**
     * Layout of the array syncExec returns: slot 0 holds the result code and slot 1 the callback
     * message, and both stay null if no callback arrives.
     */
    private const val LENGTH_RESULT = 2
    private const val INDEX_RESULT_CODE = 0
    private const val INDEX_MSG = 1

    private const val KEY_BUSINESS_TYPE = "business_type"
    private const val KEY_LOG_CATEGORY = "log_category"
    private const val KEY_LOG_PATH = "log_path"
    private const val KEY_TIMEOUT = "timeout"
    private const val KEY_PACKAGE_NAME = "package_name"
    private const val KEY_ACTIVITY = "activity"
    private const val KEY_SERVICE = "service"

    /**
     * Passed through to the service and echoed back in onResult, where the returned value is not
     * checked.
     */
    private const val REQUEST_CATCH = 1
    private const val REQUEST_STOP = 2
    private const val REQUEST_CANCEL = 3
    private const val REQUEST_GET_STATE = 4

    /**
     * 此接口由远程诊断本地调用
     */
    fun sendLogCatch(): Boolean {
        return sendLogCatch(LogCaptureHelper.getRemoteLogDurationMs())
    }

    private fun sendLogCatch(duration: Long): Boolean {
        val category = LogCaptureHelper.getLogCategory()
        // A non-positive duration or a null or empty category returns false before any service
        // call is made.
        if (duration <= 0 || TextUtils.isEmpty(category)) {
            Log.e(TAG, "sendLogCatch params error")
            return false
        }
        val context = ContextUtils.getContext()
        val packageName = context.packageName
        val business = REMOTE_DIAGNOSIS
        val path = LogCaptureHelper.getOlcLogDir()
        val activity = "com.oplus.postmanservice.logcapture.ui.RemoteLogCaptureActivity"
        val service = "com.oplus.postmanservice.logcapture.service.LogCatchStopService"

        val map = HashMap<String, String>()
        map[KEY_BUSINESS_TYPE] = business
        // isEmpty is true for null, so the check above guarantees category is non-null here and
        // the !! cannot throw.
        map[KEY_LOG_CATEGORY] = category!!
        map[KEY_LOG_PATH] = path
        map[KEY_TIMEOUT] = duration.toString()
        map[KEY_PACKAGE_NAME] = packageName
        map[KEY_ACTIVITY] = activity
        map[KEY_SERVICE] = service

        // Serialized as one flat JSON object of string values; for example, a duration of 300000
        // becomes "timeout":"300000".
        val params = Gson().toJson(map)
        return syncExecSuc(LOG_ACTION_START_CATCH_LOG, params, REQUEST_CATCH)
    }

    /**
     * 此接口由其他APP调用
     */
    @JvmStatic
    fun sendLogCatch(type: String, category: String, path: String, pkg: String): Boolean {
        return sendLogCatch(type, category, path, LogCaptureHelper.getRemoteLogDurationMs(), pkg)
    }

    @JvmStatic
    private fun sendLogCatch(
        businessType: String,
        category: String,
        path: String,
        duration: Long,
        packageName: String
    ): Boolean {
        if (duration <= 0 || TextUtils.isEmpty(category)) {
            Log.e(TAG, "sendLogCatch params error")
            return false
        }
        // Callers from other apps get this fixed component string and an empty service name
        // instead of this app's own activity and service.
        val activity = "com.android.launcher/.Launcher"
        val service = ""

        val map = HashMap<String, String>()
        map[KEY_BUSINESS_TYPE] = businessType
        map[KEY_LOG_CATEGORY] = category
        map[KEY_LOG_PATH] = path
        map[KEY_TIMEOUT] = duration.toString()
        map[KEY_PACKAGE_NAME] = packageName
        map[KEY_ACTIVITY] = activity
        map[KEY_SERVICE] = service

        val params = Gson().toJson(map)
        return syncExecSuc(LOG_ACTION_START_CATCH_LOG, params, REQUEST_CATCH)
    }

    @JvmStatic
    fun sendStopLog(): Boolean {
        return syncExecSuc(LOG_ACTION_STOP_CATCH_LOG, null, REQUEST_STOP)
    }

    @JvmStatic
    fun sendCancelLog(): Boolean {
        return syncExecSuc(LOG_ACTION_GIVE_UP_CATCH_LOG, null, REQUEST_CANCEL)
    }

    @JvmStatic
    fun sendGetLogParams(): String? {
        val result = syncExec(LOG_ACTION_GET_LOG_STATE, null, REQUEST_GET_STATE)
        // Null when the service was not connected, the callback did not arrive within the timeout,
        // or it sent no message.
        return result[INDEX_MSG]
    }

    /**
     * Synchronized on the object, so only one request waits at a time, and a second caller blocks
     * until the first returns, which can take the full timeout.
     */
    @Synchronized
    private fun syncExec(action: String, params: String?, requestCode: Int): Array<String?> {
        val countDownLatch = CountDownLatch(1)
        val result = arrayOfNulls<String>(LENGTH_RESULT)

        // If OlcManager returns without invoking the callback because it is not connected or got a
        // RemoteException, the latch is never released and the wait below runs its full six
        // seconds.
        OlcManager.execute(action, params, requestCode, object : ILogCallBack.Stub() {
            override fun onResult(requestCode: Int, resultCode: Int, message: String?) {
                Log.d(TAG, "$action|syncExec resultCode:$resultCode")
                result[INDEX_RESULT_CODE] = resultCode.toString()
                result[INDEX_MSG] = message
                countDownLatch.countDown()
            }
        })
        try {
            // The boolean from await is ignored, so a timeout shows up only as null slots in the
            // array.
            countDownLatch.await(TIMEOUT_SEC_CALL.toLong(), TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            // The thread's interrupt status is restored, and whatever the array holds so far is
            // returned.
            Log.e(TAG, "syncExec InterruptedException")
            Thread.currentThread().interrupt()
        }
        return result
    }

    private fun syncExecSuc(action: String, params: String?, requestCode: Int): Boolean {
        // The constant is compared first, so a null code from a timeout yields false instead of
        // throwing.
        return RESULT_SUCCESS == syncExec(action, params, requestCode)[INDEX_RESULT_CODE]
    }
}
