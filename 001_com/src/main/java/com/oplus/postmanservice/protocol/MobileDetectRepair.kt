/*
 * Runs a batch of repair items sent by the browser and streams the results back.
 * detectRepairCommand counts the entries in repair_items, passes them to DetectRepairManager with
 * a callback, and reports the request as an event. Each onRepairComplete sends one wrapped result
 * through onCommandProcess and adds it to a shared list. When the finished count reaches the item
 * count, onFinished sends the whole list through onCommandComplete, resets the counter and list,
 * and reports the results. The counter, the count and the list belong to the handler instance, so
 * every batch run on that instance shares them.
 */
package com.oplus.postmanservice.protocol

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.oplus.postmanservice.detectrepair.DetectRepairManager
import com.oplus.postmanservice.detectrepair.callback.DetectRepairCallback
import com.oplus.postmanservice.detectrepair.callback.UninstallConfirmListener
import com.oplus.postmanservice.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.Log

/**
 * [Browser发送]MobileDetect网页修复应用命令。处理网页端发送的修复消息
 */
class MobileDetectRepair : IDetectRepairCommandHandler {

    /**
     * Counts onRepairComplete calls in the current batch and is reset to 0 in onFinished.
     */
    private var mFinishedRepair = 0
    /**
     * Number of items in the current batch; each detectRepairCommand call overwrites it.
     */
    private var mRepairCount = 0

    /**
     * 修复应用
     * @param data request
     * @param callback     callback
     */
    override fun detectRepairCommand(
        data: String, callback: IDetectRepairCommandCallback
    ) {
        Log.d("MobileDetectRepair: ", "detectRepairCommand()")
        val jsonObject: JsonObject = JsonParser.parseString(data).asJsonObject
        val itemJsonArray = jsonObject[JSON_KEY_REPAIR_ITEM].toString()
        // For example, a repair_items array of three objects sets mRepairCount to 3, so onFinished
        // runs on the third completion. asJsonArray throws if repair_items is not a JSON array.
        mRepairCount = JsonParser.parseString(itemJsonArray).asJsonArray.size()
        val repairCallback = object : DetectRepairCallback {
            override fun onRepairComplete(name: String, result: String) {
                val repairResult = RepairResult()
                repairResult.mItemNo = name
                repairResult.mRepairResult = result
                mRepairResultList.add(repairResult)
                val resultInfo = RepairResultContainer()
                resultInfo.mCommand = "mobile_detect_repair_result"
                resultInfo.mResult = repairResult
                resultInfo.mProtocolVersion = "V3.1.0"
                val commonResult = JsonParser.parseString(Gson().toJson(resultInfo)).asJsonObject
                // Each single result is sent with code 0 as progress before the batch-end check
                // below.
                callback.onCommandProcess(0, commonResult)
                mFinishedRepair++
                if (mFinishedRepair >= mRepairCount) {
                    onFinished()
                }
            }

            fun onFinished() {
                val resultListInfo = RepairResultListContainer()
                resultListInfo.mCommand = "mobile_detect_repair_result"
                resultListInfo.mResult = mRepairResultList
                resultListInfo.mProtocolVersion = "V3.1.0"
                val commonResultList = JsonParser.parseString(
                    Gson().toJson(resultListInfo)
                ).asJsonObject
                // mResult refers to mRepairResultList itself, so the list must be serialized here
                // before it is cleared below.
                callback.onCommandComplete(0, commonResultList)
                val repairResults = Gson().toJson(mRepairResultList)
                mFinishedRepair = 0
                // Clearing after both serializations keeps the final message and the report
                // complete while leaving the instance empty for the next batch.
                mRepairResultList.clear()
                reportResponseForRepair(repairResults)
            }

            override fun onAppUninstallConfirmed(
                packages: List<String>, listener: UninstallConfirmListener
            ) {
                Log.i(TAG, "onAppUninstallConfirmed: ")
            }
        }
        DetectRepairManager.getInstance().repair(itemJsonArray, repairCallback)
        reportRequestForRepair(itemJsonArray)
    }

    private fun reportRequestForRepair(repairItems: String) {
        EventReporter.Builder("repair_type", "request_repair")
            .setLogMap("repair_info", repairItems).report()
    }

    private fun reportResponseForRepair(result: String) {
        EventReporter.Builder("repair_type", "response_repair")
            .setLogMap("repair_result", result).report()
    }

    /**
     * Gson writes this as {"repair_item": name, "result": result}, where name is the task name
     * passed to onRepairComplete.
     */
    class RepairResult {
        @SerializedName("repair_item")
        lateinit var mItemNo: String

        @SerializedName("result")
        lateinit var mRepairResult: String
    }

    class RepairResultContainer {
        @SerializedName("command")
        lateinit var mCommand: String

        @SerializedName("result_info")
        lateinit var mResult: RepairResult

        @SerializedName("version")
        lateinit var mProtocolVersion: String

        companion object {
            private const val serialVersionUID: Long = -187832423545L
        }
    }

    /**
     * Uses the same command and version keys as RepairResultContainer, but result_info holds an
     * array with every result in the batch.
     */
    class RepairResultListContainer {
        @SerializedName("command")
        lateinit var mCommand: String

        @SerializedName("result_info")
        lateinit var mResult: List<RepairResult>

        @SerializedName("version")
        lateinit var mProtocolVersion: String

        companion object {
            private const val serialVersionUID: Long = -187832423845L
        }
    }

    /**
     * Collects the current batch's results for the final message. It is filled at construction,
     * before any command can run the callback that uses it.
     */
    private val mRepairResultList = ArrayList<RepairResult>()

    companion object {
        private const val JSON_KEY_REPAIR_ITEM = "repair_items"
        private const val TAG = "MobileDetectRepair"
    }
}
