/*
 * Answers the get_unlock_data command by reading the modem lock status through
 * OplusTelephonyManagerUtils with no request bundle, so the subsystem path falls back to the
 * query-only reason. It sends a get_unlock_data_result response only when the returned bundle has
 * a non-empty query_result and a non-empty state. After sending, it reports the state as an event.
 * Any missing piece ends handling after a debug log, and then nothing is sent or reported.
 */
package com.oplus.postmanservice.unlocking.protocol

import android.text.TextUtils
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.common.BaseProtocol
import com.oplus.postmanservice.unlocking.utils.OplusTelephonyManagerUtils

/**
 * 通道解锁信息查询
 */
class GetUnlockData : BaseProtocol {

    companion object {
        const val COMMAND_GET_UNLOCK_DATA = "get_unlock_data"

        private const val TAG = "GetUnlockData"

        private const val COMMAND_GET_UNLOCK_DATA_RESULT = "get_unlock_data_result"

        private const val KEY_QUERY_RESULT = "queryResult"
        private const val KEY_ITEM_STATE = "state"

        private const val BUNDLE_KEY_ITEM_STATE = "state"
        private const val BUNDLE_KEY_ITEM_QUERY_RESULT = "query_result"
    }

    override fun protocolKey(): String {
        return COMMAND_GET_UNLOCK_DATA
    }

    /**
     * Runs synchronously on the caller's thread, so on the subsystem path the status read can
     * block for up to the utility's five-second wait.
     */
    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        val context = ContextUtils.getContext()
        val resultBundle = OplusTelephonyManagerUtils.getModemLockStatus(context!!, null)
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

        // The bundle uses snake_case keys such as query_result, while the response uses
        // queryResult and state, so renaming one side needs the matching change in the other.
        val resultData = Response(COMMAND_GET_UNLOCK_DATA_RESULT, protocolVersion, "1").toJsonObject(
            KEY_ITEM_STATE to resultState,
            KEY_QUERY_RESULT to queryResult
        )
        dataHandler.sendWithPre(resultData, true)
        // The report comes only after the response is sent, and the !! cannot throw because the
        // isEmpty check above already returned on a null state.
        Reporter.reportChannelUnlockingStatus(resultState!!)
    }


    object Reporter {
        fun reportChannelUnlockingStatus(state: String) {
            EventReporter.Builder("prevent_smuggling", "unlocking_status")
                .setLogMap("status", state)
                .report()
        }
    }
}
