/*
 * Checks storage health by reading the bad block count from the system storage health service and
 * reporting normal when it is zero or less, abnormal otherwise. startCheck stores the count in
 * badBlockCount, and onResult later reads that field to grade the fault, so startCheck must run
 * first for the grade to match. Abnormal results get one ErrorData with a slight or serious
 * repair, or, above 39 bad blocks, only an unrepairable description.
 */
package com.oplus.postmanservice.performance.storage.detect

import android.content.Context
import android.os.storage.StorageHealthInfoManager
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeBackgroundDetection
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper
import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.detect.result.ErrorData
import com.oplus.postmanservice.detect.result.RepairInfo
import com.oplus.postmanservice.performance.MapUtil
import com.oplus.postmanservice.performance.R

class ItemStorageHealthCheck : RealtimeBackgroundDetection() {
    // bad block 个数
    private var badBlockCount = 0

    override fun getKey(): String {
        return "item_memory_ram"
    }

    override fun getTitle(): StringWrapper {
        return StringWrapper.Builder(context, R.string.memory_health_title)
            .build()
    }

    override fun isCheckable(): Boolean {
        return true
    }

    override fun onManualData(manuCheckData: ManuCheckData) {

    }

    override fun startCheck() {
        val healthInfoMap = getHealthInfoMap()
        // A missing key, a null value stored as an empty string, or any non-integer text all fall
        // back to 0 and so report normal.
        badBlockCount = MapUtil.getIntFromMap(healthInfoMap, "badBlock_runtim", 0)
        if (badBlockCount <= 0) {
            reportResultWithDelay(DiagnosisResult.NORMAL.codeInt)
        } else {
            reportResultWithDelay(DiagnosisResult.ABNORMAL.codeInt)
        }
    }

    override fun onResult(result: Int, diagnosisData: DiagnosisData) {
        if (result == DiagnosisResult.NORMAL.codeInt) {
            diagnosisData.diagnosisResult = DiagnosisResult.NORMAL.code
        } else {
            diagnosisData.diagnosisResult = DiagnosisResult.ABNORMAL.code
            // Abnormal only follows a count above 0, so this branch covers 1 to 10 bad blocks; for
            // example 5 gives repair 1801 with the backup description.
            if (badBlockCount <= 10) {
                val errorData = ErrorData().apply {
                    errorNo = "t00030101"
                    repairList = "1801"
                }
                errorData.addRepairInfo(buildSlightErrorRepair(context))
                diagnosisData.addErrorData(errorData)
            } else if (badBlockCount in 11..39) {
                val errorData = ErrorData().apply {
                    errorNo = "t00030101"
                    repairList = "1802"
                }
                errorData.addRepairInfo(buildSeriousErrorRepair(context))
                diagnosisData.addErrorData(errorData)
            } else {
                // From 40 bad blocks up no ErrorData or RepairInfo is added, only this
                // description.
                diagnosisData.itemDes =
                    context.getString(R.string.result_storage_health_error_serious_unrepair)
            }
        }
    }

    override fun onChangeToForeground() {

    }

    override fun onDestroy() {

    }

    override fun performCheck() {

    }

    /**
     * 构造轻微故障维修项
     */
    private fun buildSlightErrorRepair(context: Context): RepairInfo {
        // Both repair builders produce a non-automatic repair with the same action label; only the
        // repair number and description differ.
        val repairInfo = RepairInfo()
        repairInfo.isAuto = false
        repairInfo.repairNo = "1801"
        repairInfo.actionLabel = context.getString(R.string.rom_repair_label)
        repairInfo.repairDes = context.getString(R.string.result_storage_health_error_slight_backup)
        return repairInfo
    }

    /**
     * 构造严重故障维修项
     */
    private fun buildSeriousErrorRepair(context: Context): RepairInfo {
        val repairInfo = RepairInfo()
        repairInfo.isAuto = false
        repairInfo.repairNo = "1802"
        repairInfo.actionLabel = context.getString(R.string.rom_repair_label)
        repairInfo.repairDes =
            context.getString(R.string.result_storage_health_error_serious_reset)
        return repairInfo
    }

    /**
     * 读取系统存储健康信息，值为空时存为空字符串
     */
    private fun getHealthInfoMap(): Map<String?, String?> {
        val result: MutableMap<String?, String?> = HashMap()

        val storageHealthInfoManager =
            context.getSystemService("storage_healthinfo") as StorageHealthInfoManager
        val map = storageHealthInfoManager.storageHealthInfoMap
        Log.d("StorageHealthCheckItem", "health info map : $map")

        // If the service returns something other than a Map, the result stays empty and the bad
        // block count later defaults to 0.
        if (map is Map<*, *>) {
            for (entry in map.entries) {
                // Entries with a null key are dropped and null values become empty strings, so the
                // returned map holds only non-null keys and values.
                val key = entry.key as String?
                val value = entry.value as String?
                if (key != null) {
                    if (value != null) {
                        result[key] = value
                    } else {
                        result[key] = ""
                    }
                }
            }
        }

        return result
    }
}
