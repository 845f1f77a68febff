/*
 * Runs a repair request. First, handle claims the shared DetectFilter status for SELF_DIAGNOSIS.
 * It then parses the whole request body as a RepairCommand and subscribes to the repair stream
 * from DetectRepairManager. Success results reach a SelfDetectDataHandler as progress messages,
 * followed by one completed message that also releases the status. Non-success results and stream
 * errors only release the status and log; unlike the detect handler, no exception reply or event
 * report is sent.
 */
package com.oplus.postmanservice.self.protocol

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.detectrepair.api.requst.RepairCommand
import com.oplus.postmanservice.detectrepair.api.result.RepairResult
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.common.BaseProtocol
import com.oplus.postmanservice.protocol.exception.HandleException
import com.oplus.postmanservice.self.SelfDetectDataHandler

class MobileDetectRepair : BaseProtocol {

    companion object {
        private const val COMMAND_MOBILE_DETECT_REPAIR = "mobile_detect_repair"
        private const val COMMAND_MOBILE_DETECT_REPAIR_RESULT = "mobile_detect_repair_result"
        private const val TAG = "MobileDetectRepair"
    }

    @SuppressLint("CheckResult")
    @Throws(HandleException::class)
    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        Log.i(TAG, "protocol=$protocol")
        // Refused with HandleException(-1) when another detection type holds the status; nothing
        // is parsed in that case.
        if (!DetectFilter.setDetectStatus(DetectTypeEnum.SELF_DIAGNOSIS)) {
            Log.e(TAG, "getCurrentDetectType: ${DetectFilter.getCurrentDetectType()}")
            throw HandleException(-1)
        }
        // The body is not checked for emptiness and is parsed as the RepairCommand JSON itself,
        // not as a wrapper object.
        Gson().fromJson<RepairCommand>(protocol, RepairCommand::class.java).run {
            DetectRepairManager.getInstance().repair(this)
                .subscribe(
                    { repairResult ->
                        when {
                            // With a handler that is not a SelfDetectDataHandler, even a Success
                            // goes to the else branch and releases the status.
                            repairResult is RepairResult.Success && dataHandler is SelfDetectDataHandler -> {
                                // Serialized once before branching, so progress and completed
                                // messages carry the same command-tagged JSON.
                                val result = repairResult.result.toJsonObject(
                                    "command" to COMMAND_MOBILE_DETECT_REPAIR_RESULT
                                ).toString()
                                if (repairResult.completed) {
                                    dataHandler.sendCompleted(result)
                                    DetectFilter.resetIdleStatus()
                                } else {
                                    dataHandler.sendProcess(result)
                                }
                            }
                            else -> {
                                // The caller receives nothing on this path; only the shared status
                                // is reset.
                                DetectFilter.resetIdleStatus()
                            }
                        }
                    },
                    { error ->
                        Log.e(TAG, "handle e:$error")
                        DetectFilter.resetIdleStatus()
                    })
        }
    }

    override fun protocolKey(): String {
        return COMMAND_MOBILE_DETECT_REPAIR
    }
}
