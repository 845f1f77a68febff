/*
 * Runs the software performance check by asking PerformanceDetectManager to diagnose this item and
 * its sub-items, then turning known repair codes found in each error into RepairInfo entries.
 * startCheck drives the whole flow: it names each DiagnosisData and sets it to normal, marks it
 * abnormal when a known code appears, and hands the combined result and data to the user-defined
 * callback, with buildRepairInfo supplying the per-code text.
 */
package com.oplus.postmanservice.performance.software.detect

import android.util.Log
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeBackgroundDetection
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper
import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.detect.result.RepairInfo
import com.oplus.postmanservice.performance.PerformanceDetectManager
import com.oplus.postmanservice.performance.R

/**
 * 软件性能检测项检测
 */
class ItemSoftwarePerformance : RealtimeBackgroundDetection() {

    companion object {
        private const val TAG = "ItemSoftwarePerformance"

        // 低内存检测--维修项代码
        private const val LOW_MEMORY_ACTION = "0201"

        // ota最新版本待升级
        private const val OTA_NEW_VERSION_ACTION = "0203"

        // 软件兼容性
        private const val SOFTWARE_COMPATIBILITY = "0209"
    }

    override fun startCheck() {
        Log.i(TAG, "startDetect")

        // Only String entries of proxy.results are kept as sub-item keys, and the item's own
        // number goes first in the list passed to diagnose.
        val subItemKeys = proxy.results.filterIsInstance<String>()
        val dependency = mutableListOf(proxy.itemNo)
        dependency.addAll(subItemKeys)

        // diagnose must return a non-null list here, or the !! throws before any callback is made.
        val diagnosisData = PerformanceDetectManager.getInstance().diagnose(dependency)!!
        diagnosisData.forEach {
            it.itemName = getTitle().toString()
            // 默认结果：正常
            it.diagnosisResult = DiagnosisResult.NORMAL.code
            for (errorData in it.errors) {
                if (errorData.repairList == null) {
                    continue
                }
                // repairList is comma-separated; for example "0201,0999" yields a RepairInfo for
                // 0201 and marks the item abnormal, while 0999 is ignored because it is not one of
                // the three known codes.
                val errorDataList = errorData.repairList!!.split(",")
                //构造已知的异常数据
                errorDataList.forEach { code ->
                    when (code) {
                        LOW_MEMORY_ACTION, SOFTWARE_COMPATIBILITY,
                        OTA_NEW_VERSION_ACTION
                        -> {
                            errorData.addRepairInfo(buildRepairInfo(code))
                            it.diagnosisResult = DiagnosisResult.ABNORMAL.code
                        }
                    }
                }
            }
        }
        // The overall result is abnormal if any single DiagnosisData was marked abnormal above; an
        // empty list gives normal.
        val result =
            if (diagnosisData.any { it.diagnosisResult == DiagnosisResult.ABNORMAL.code }) {
                DiagnosisResult.ABNORMAL.code
            } else {
                DiagnosisResult.NORMAL.code
            }
        // If no user-defined callback is set, the result is not delivered anywhere.
        proxy.getUserDefinedCallback()?.onUserResult(result, diagnosisData)
    }

    override fun performCheck() {
        Log.i(TAG, "stopDetect")
    }

    override fun getKey(): String {
        return "software_performance"
    }

    override fun getTitle(): StringWrapper {
        return StringWrapper.Builder(context, R.string.software_performance)
            .build()
    }

    override fun onResult(result: Int, diagnosisData: DiagnosisData) {
        Log.i(TAG, "onDetectComplete")
    }


    /**
     * Code 0209 gets only its repair number; 0201 adds a description, and 0203 is marked
     * non-automatic with an action label and a description.
     */
    private fun buildRepairInfo(repairNo: String): RepairInfo {
        val repairInfo = RepairInfo()
        repairInfo.repairNo = repairNo
        if (repairNo == LOW_MEMORY_ACTION) {
            repairInfo.repairDes =
                context.getString(R.string.history_low_memory_repair_des)
        } else if (repairNo == OTA_NEW_VERSION_ACTION) {
            //ota
            repairInfo.isAuto = false
            repairInfo.actionLabel =
                context.getString(R.string.history_ota_new_version_repair_action)
            repairInfo.repairDes =
                context.getString(R.string.history_ota_new_version_repair_des)
        }
        return repairInfo
    }
}
