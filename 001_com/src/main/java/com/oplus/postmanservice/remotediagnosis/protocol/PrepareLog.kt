/*
 * Parses a prepare_log request into PrepareLogInfo and saves its id and auth_id under
 * remote_diagnosis, plus its first log type as log_category for log capture; PrepareLogResult
 * later reads auth_id from that store.
 */
package com.oplus.postmanservice.remotediagnosis.protocol

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.SharedPrefsUtils
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.common.BaseProtocol

class PrepareLog : BaseProtocol {

    companion object {
        const val COMMAND_PREPARE_LOG = "prepare_log"
        private const val TAG = "PrepareLog"
    }

    /**
     * Gson fills these from the JSON keys id, auth_id and types; only the first entry of types is
     * ever used.
     */
    data class PrepareLogInfo(
        @SerializedName("id") val id: String,
        @SerializedName("auth_id") val authId: String,
        @SerializedName("types") val types: List<String>
    )

    override fun protocolKey(): String {
        return COMMAND_PREPARE_LOG
    }

    private fun saveOpenLogInfo(context: Context, id: String, authId: String, logType: List<String>) {
        SharedPrefsUtils.put(context, "remote_diagnosis", "id", id)
        SharedPrefsUtils.put(context, "remote_diagnosis", "auth_id", authId)
        // The id and auth_id are written before this check, so an empty types list still stores
        // them while log_category keeps whatever value it had.
        val type = logType?.firstOrNull() ?: ""
        if (TextUtils.isEmpty(type)) {
            Log.e(TAG, "catch log category error")
            return
        }
        SharedPrefsUtils.putString(
            context,
            "log_capture_shared_data",
            "log_category",
            type
        )
    }

    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        Gson().fromJson(protocol, PrepareLogInfo::class.java).let { info ->
            ContextUtils.getContext().let { context ->
                saveOpenLogInfo(context, info.id, info.authId, info.types)
            }
        }
    }
}
