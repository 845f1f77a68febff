/*
 * Answers the mobile_detection_repair command: the request JSON is parsed into RepairParam, turned
 * into a RepairCommand and passed to DetectRepairManager, whose result stream is subscribed to.
 * The completed result arrives as a JSON string, is parsed into RepairResultContainer and remapped
 * into PcRepairResultContainer under the mobile_detection_repair_result command before it goes out
 * through the DataHandler. The nested data classes set the wire field names through Gson
 * annotations.
 */
package com.oplus.postmanservice.protocol

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.oplus.postmanservice.common.utils.CommonUtils
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.detectrepair.api.requst.RepairCommand
import com.oplus.postmanservice.detectrepair.api.result.RepairResult
import com.oplus.postmanservice.detectrepair.api.result.RepairResultContainer
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager
import com.oplus.postmanservice.protocol.common.BaseSignProtocol
import com.oplus.postmanservice.protocol.exception.HandleException

class MobileDetectionRepair : BaseSignProtocol() {
    companion object {
        private const val TAG = "MobileDetectRepair"
        private const val COMMAND_MOBILE_DETECT_REPAIR = "mobile_detection_repair"
        private const val COMMAND_MOBILE_DETECT_REPAIR_RESULT = "mobile_detection_repair_result"
    }

    override fun protocolKey(): String {
        return COMMAND_MOBILE_DETECT_REPAIR
    }

    /**
     * The Disposable returned by subscribe is not kept, so the annotation silences the lint check
     * on that ignored result.
     */
    @SuppressLint("CheckResult")
    @Throws(HandleException::class)
    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        // Runs the base handler first; a HandleException from it ends the call before any repair
        // is started.
        super.handle(protocol, protocolVersion, dataHandler)
        val repairCommand = Gson().fromJson(protocol, RepairParam::class.java).toRepairCommand()
        // Intermediate and non-success emissions send nothing. On an error (also one thrown in the
        // success callback) every requested item is answered FAILED, as the engine reports an item
        // that fails.
        DetectRepairManager.getInstance().repair(repairCommand)
            .subscribe({ res ->
                // Only the final, completed result is forwarded to the PC side
                if (res is RepairResult.Success && res.completed) {
                    val pcRepairResultContainer = Gson().fromJson(res.result, RepairResultContainer::class.java).toPcRepairResultContainer()
                    dataHandler.sendWithPre(pcRepairResultContainer.toJsonObject(), true)
                }
            }, { e ->
                Log.e(TAG, "handle e:$e")
                // Each requested item becomes a FAILED entry, so items a and b give
                // [{detecting_num: a, result: FAILED}, {detecting_num: b, result: FAILED}].
                val failed = repairCommand.repairItems.map { PcRepairResultItem(it, "FAILED") }
                // On this path protocol_version is the app's version name, not the request's
                // protocol version or an engine-reported one.
                val version = CommonUtils.getVersionName(ContextUtils.getContext())
                dataHandler.sendWithPre(PcRepairResultContainer(COMMAND_MOBILE_DETECT_REPAIR_RESULT, version, failed).toJsonObject(), true)
            })
    }

    private fun RepairParam.toRepairCommand(): RepairCommand {
        return RepairCommand(this.detectingNum, this.protocolVersion, this.deviceType)
    }

    /**
     * Copies every entry's repairItem and result in order and keeps the engine's version; an empty
     * resultInfo yields an empty repair_result_info list.
     */
    private fun RepairResultContainer.toPcRepairResultContainer(): PcRepairResultContainer {
        val resultInfo = mutableListOf<PcRepairResultItem>()
        this.resultInfo.forEach {
            resultInfo.add(PcRepairResultItem(it.repairItem, it.result))
        }
        return PcRepairResultContainer(COMMAND_MOBILE_DETECT_REPAIR_RESULT, this.version, resultInfo)
    }

    /**
     * Incoming request body, read by handle and mapped into a RepairCommand.
     */
    data class RepairParam(
        @SerializedName("detecting_num") val detectingNum: MutableList<String>,
        @SerializedName("protocol_version") val protocolVersion: String? = null,
        @SerializedName("device_type") val deviceType: String? = null
    )

    data class PcRepairResultItem(
        @SerializedName("detecting_num") var detectingNum: String,
        @SerializedName("result") val result: String? = null
    )

    data class PcRepairResultContainer(
        @SerializedName("command") var command: String,
        @SerializedName("protocol_version") var protocolVersion: String? = null,
        @SerializedName("repair_result_info") var repairResultInfo: List<PcRepairResultItem>? = null
    )
}
