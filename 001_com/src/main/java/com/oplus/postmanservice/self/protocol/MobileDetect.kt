/*
 * Runs a self-diagnosis request. First, handle claims the shared DetectFilter status for
 * SELF_DIAGNOSIS. It then turns the request JSON into a list of detecting numbers and hands that
 * list to DetectRepairManager. Results from the detect stream go to a SelfDetectDataHandler as
 * progress messages until one is marked completed. A completed success, a non-success result and a
 * stream error each call DetectFilter.resetIdleStatus, so a later detection can claim the status
 * again. Reporter emits start, result-returned and stop events around this flow.
 */
package com.oplus.postmanservice.self.protocol

import android.annotation.SuppressLint
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.DateUtils
import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.toJson
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.detectrepair.api.requst.DetectCommand
import com.oplus.postmanservice.detectrepair.api.result.DetectResult
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.common.BaseProtocol
import com.oplus.postmanservice.protocol.exception.HandleException
import com.oplus.postmanservice.self.SelfDetectDataHandler

class MobileDetect : BaseProtocol {

    companion object {
        private const val COMMAND_MOBILE_DETECT = "mobile_detect"
        private const val COMMAND_MOBILE_DETECT_RESULT = "mobile_detect_result"
        private const val TAG = "MobileDetect"
    }

    data class MobileDetectItem(
            @SerializedName("detecting_num")
            val detectingNum: String,
            @SerializedName("is_detect_history")
            val isDetectHistory: Boolean
    )

    /**
     * Shape of the request body: {"detect_item": [{"detecting_num": ..., "is_detect_history":
     * ...}]}.
     */
    data class MobileDetectParam(
            @SerializedName("detect_item")
            val detectItem: List<MobileDetectItem>
    )

    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is dropped; the
     * subscription is not held here, so handle cannot cancel it.
     */
    @SuppressLint("CheckResult")
    @Throws(HandleException::class)
    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        Log.i(TAG, "protocol=$protocol")
        /**
         * If another detection type already holds the status, the request is refused with
         * HandleException(-1) before anything is reported or started.
         */
        if (!DetectFilter.setDetectStatus(DetectTypeEnum.SELF_DIAGNOSIS)) {
            Log.e(TAG, "getCurrentDetectType: ${DetectFilter.getCurrentDetectType()}")
            throw HandleException(-1)
        }
        Reporter.reportDiagnosisStarted()
        val detectItems = arrayListOf<String>()
        /**
         * An empty body skips parsing, and an empty list goes into DetectCommand. For example,
         * {"detect_item":[{"detecting_num":"3"},{"detecting_num":"7"}]} yields ["3","7"].
         */
        if (!TextUtils.isEmpty(protocol)) {
            val gson = Gson()
            val detectItem = gson.fromJson<MobileDetectParam>(protocol, MobileDetectParam::class.java)
            for (item in detectItem.detectItem) {
                detectItems.add(item.detectingNum)
            }
        }
        DetectRepairManager.getInstance().detect(DetectCommand(detectItems))
                .subscribe(
                        { detectResult ->
                            when {
                                // A Success counts only when the handler is a
                                // SelfDetectDataHandler; with any other handler every result falls
                                // to the else branch, which resets the status and sends nothing.
                                detectResult is DetectResult.Success && dataHandler is SelfDetectDataHandler -> {
                                    if (detectResult.completed) {
                                        // The result-returned event comes before the completed
                                        // message and the finished event after it; the status is
                                        // released only after both.
                                        Reporter.reportDiagnosisResultReturned()
                                        dataHandler.sendCompleted(detectResult.result.toJsonObject(
                                                "command" to COMMAND_MOBILE_DETECT_RESULT)
                                                .toString())
                                        Reporter.reportDiagnosisFinished()
                                        DetectFilter.resetIdleStatus()
                                    } else {
                                        // Results that are not final are streamed as progress and
                                        // leave the status held.
                                        dataHandler.sendProcess(detectResult.result.toJsonObject(
                                                "command" to COMMAND_MOBILE_DETECT_RESULT)
                                                .toString())
                                    }
                                }
                                else -> {
                                    // Because the status is released first, a new request sent in
                                    // answer to the exception reply is not refused by
                                    // setDetectStatus.
                                    DetectFilter.resetIdleStatus()
                                    if (dataHandler is SelfDetectDataHandler) {
                                        dataHandler.sendException(
                                                Response(COMMAND_MOBILE_DETECT_RESULT, protocolVersion).toJson())
                                    }
                                }
                            }
                        },
                        { error ->
                            Log.e(TAG, "handle e:$error")
                            // Stream errors are handled like a non-success result: they are
                            // logged, the status is released, and an exception Response carrying
                            // only the result command and the request's protocolVersion is sent.
                            DetectFilter.resetIdleStatus()
                            if (dataHandler is SelfDetectDataHandler) {
                                dataHandler.sendException(
                                        Response(COMMAND_MOBILE_DETECT_RESULT, protocolVersion).toJson())
                            }
                        })
    }

    override fun protocolKey(): String {
        return COMMAND_MOBILE_DETECT
    }

    /**
     * Event reports keyed by diag_type; the start and stop events also log the formatted current
     * time.
     */
    object Reporter {

        fun reportDiagnosisFinished() {
            // 结束
            EventReporter
                    .Builder("diag_type", "stop_diag")
                    .setLogMap("time", DateUtils.formatCurrentTime())
                    .report()
        }

        fun reportDiagnosisResultReturned() {
            // 返回
            EventReporter
                    .Builder("diag_type", "return_diag_result")
                    .report()
        }

        fun reportDiagnosisStarted() {
            // 开始
            EventReporter
                    .Builder("diag_type", "start_diag")
                    .setLogMap("time", DateUtils.formatCurrentTime())
                    .report()
        }
    }
}
