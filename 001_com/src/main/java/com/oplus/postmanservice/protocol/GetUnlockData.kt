/*
 * Answers the browser's unlock-data request by querying the modem lock status, then replies with
 * the state and query result and records the state as an event. A null request, a null bundle, an
 * empty query result or an empty state each ends the handler with at most a log line. In those
 * cases no reply is sent to the client.
 */
package com.oplus.postmanservice.protocol

import android.text.TextUtils
import com.oplus.postmanservice.eventreport.EventReporter
import com.oplus.postmanservice.unlocking.utils.OplusTelephonyManagerUtils
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.utils.Utils
import org.json.JSONException
import org.json.JSONObject

/**
 * [Browser发送]获取通道解锁数据
 */
class GetUnlockData : IBaseCmdHandler {

    override fun handleCommand(dataJson: JSONObject?) {
        if (dataJson == null) return
        val context = ContextUtils.getContext()
        // The request's contents are never read; dataJson only has to be non-null.
        val resultBundle = OplusTelephonyManagerUtils.getModemLockStatus(context, null)
        if (resultBundle == null) {
            Log.d(TAG, "handle resultBundle is null")
            return
        }

        val queryResult = resultBundle.getString(BUNDLE_KEY_ITEM_QUERY_RESULT)
        if (TextUtils.isEmpty(queryResult)) {
            Log.d(TAG, "handle queryResult is null")
            return
        }

        val resultState = resultBundle.getString(BUNDLE_KEY_ITEM_STATE)
        if (TextUtils.isEmpty(resultState)) {
            Log.d(TAG, "handle resultState is null")
            return
        }

        val resultData = JSONObject()
        try {
            resultData.put("command", COMMAND_GET_UNLOCK_DATA_RESULT)
            resultData.put(KEY_ITEM_STATE, resultState)
            resultData.put(KEY_QUERY_RESULT, queryResult)
            // The reply uses the fixed get_unlock_data_result command name, unlike
            // SmugglingProofUploadResult, which builds its name from the request.
            Utils.ackToClient(resultData, "1")
            // The !! cannot throw, because the empty check above already returned when resultState
            // was null. The event is sent after the reply, inside the same try.
            Reporter.reportChannelUnlockingStatus(resultState!!)
        } catch (e: JSONException) {
            Log.e(TAG, "set result json error")
        }
    }

    private object Reporter {

        fun reportChannelUnlockingStatus(state: String) {
            EventReporter.Builder("prevent_smuggling", "unlocking_status")
                .setLogMap("status", state)
                .report()
        }
    }
    companion object {
        /**
         * [Browser发送]获取通道解锁数据
         */
        const val COMMAND_GET_UNLOCK_DATA = "get_unlock_data"

        private const val TAG = "GetUnlockData"

        private const val COMMAND_GET_UNLOCK_DATA_RESULT = "get_unlock_data_result"

        private const val BUNDLE_KEY_ITEM_STATE = "state"

        /**
         * The bundle key is query_result, but the reply's JSON key is queryResult, so the two
         * names are separate contracts.
         */
        private const val BUNDLE_KEY_ITEM_QUERY_RESULT = "query_result"

        private const val KEY_ITEM_STATE = "state"
        private const val KEY_QUERY_RESULT = "queryResult"
    }
}
