/*
 * Runs a remote real-time device detection request and reports its outcome back over the same
 * connection and to an optional listener. handle turns the incoming protocol text into a
 * DetectCommand, passes it to the shared DetectRepairManager and subscribes to its results. A
 * completed success is sent as a result frame carrying the health-check data and is added to the
 * unified total result, while a cancel is sent as a user-cancel frame. Failures from the stream
 * reach detectError, which passes numeric codes to the listener.
 */
package com.oplus.postmanservice.remotediagnosis.protocol

import android.annotation.SuppressLint
import android.os.RemoteException
import com.google.gson.Gson
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.detectrepair.api.DetectRepairException
import com.oplus.postmanservice.detectrepair.api.requst.DetectCommand
import com.oplus.postmanservice.detectrepair.api.result.DetectResult
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.common.BaseProtocol
import com.oplus.postmanservice.protocol.listener.MobileDetectListener
import com.oplus.postmanservice.protocol.utils.UnifyResultStructure
import java.util.concurrent.TimeoutException

/**
 * The mobile detect command
 */
class RemoteRealtimeMobileDetect(private val listener: MobileDetectListener?) : BaseProtocol {

    companion object {
        private const val TAG = "RemoteRealtimeMobileDetect"
        private const val COMMAND_REALTIME_MOBILE_DETECT = "mobile_detect_remote"
        private const val COMMAND_REALTIME_MOBILE_DETECT_RESULT = "mobile_detect_remote_result"
        private const val COMMAND_USER_STATUS = "user_cancel_remote_detect"
        private const val KEY_HEALTH_CHECK = "healthCheck"

    }


    /**
     * Maps the failure type to a code for the listener, and the first matching branch wins:
     * timeout -2, remote call failure -1, detection failure -3, anything else 0. With no listener
     * the error is only logged.
     */
    private fun detectError(throwable: Throwable) {
        Log.e(TAG, "detectError:$throwable")
        listener?.apply {
            when (throwable) {
                is TimeoutException -> onDetectError(
                    -2,
                    "start plugin timeout"
                )
                is RemoteException -> onDetectError(
                    -1,
                    "execute plugin error"
                )
                is DetectRepairException -> onDetectError(
                    -3,
                    "detect error"
                )
                else -> onDetectError(
                    0,
                    "unknown error"
                )
            }
        }
    }

    /**
     * The subscription that subscribe returns is not kept, so nothing here can dispose of it
     * later.
     */
    @SuppressLint("CheckResult")
    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        DetectRepairManager.getInstance()
            .detect(Gson().fromJson(protocol, DetectCommand::class.java))
            .subscribe({ result ->
                if (result is DetectResult.Success && result.completed) {
                    // Only a Success flagged completed is reported; a Success that is not
                    // completed, and any other result type, matches neither branch and sends
                    // nothing.
                    val response =
                        Response(COMMAND_REALTIME_MOBILE_DETECT_RESULT, protocolVersion, "1")
                    // The diag_data array is embedded under healthCheck as a JSON string, not as a
                    // nested array.
                    val jsonObject = response.toJsonObject(
                        KEY_HEALTH_CHECK to result.result.toJsonObject().getAsJsonArray("diag_data")
                            .toString()
                    )
                    dataHandler.sendWithPre(jsonObject, true)
                    // The same object that was sent is recorded in the total result.
                    UnifyResultStructure.addToTotalResult(jsonObject)
                    listener?.onDetectCompleted(result.result)
                } else if (result is DetectResult.Cancel) {
                    val cancelResult = Response(
                        COMMAND_USER_STATUS,
                        protocolVersion,
                        null
                    ).toJsonObject()
                    dataHandler.sendWithPre(cancelResult, true)
                    listener?.onDetectCancel()
                }
            },
                { throwable -> detectError(throwable) })
    }

    override fun protocolKey(): String {
        return COMMAND_REALTIME_MOBILE_DETECT
    }
}
