/*
 * Runs a background storage health check. It reads the platform storage health map, takes the
 * integer stored under "badBlock_runtim", and sorts that count into four bands. A count of zero or
 * less is normal. The next two bands each add an error that offers backup repair "1801" or reset
 * repair "1802". The highest band sets only a description saying the storage cannot be repaired.
 * startDetect fills mResult and reports through delayResultCallback, and onDetectComplete then
 * turns the item result into a normal or abnormal diagnosis code.
 */
package com.oplus.postmanservice.realtimediagengine.memory

import android.content.Context
import com.oplus.compat.os.storage.StorageHealthInfoNative
import com.oplus.compat.utils.util.UnSupportedApiVersionException
import com.oplus.postmanservice.protocol.result.DiagnosisData
import com.oplus.postmanservice.protocol.result.DiagnosisResult
import com.oplus.postmanservice.protocol.result.ErrorData
import com.oplus.postmanservice.protocol.result.RepairInfo
import com.oplus.postmanservice.realtimediagengine.ResourceIds
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItemResult
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeBackgroundDetection
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.utils.MapUtil
import java.util.HashMap

/**
 * 存储健康信息检测
 */
class StorageHealthCheckItem(context: Context?, diagId: String?) :
    RealtimeBackgroundDetection(context, diagId) {
    override fun getKey(): String {
        return KEY
    }

    override fun getTitleWrapper(): TitleWrapper {
        return TitleWrapper.Builder(mContext, MemoryResources.StringResources.memory_health_title)
            .build()
    }

    override fun isSupportByDevice(): Boolean {
        return true
    }

    override fun startDetect(diagId: String) {
        val healthInfo = healthInfoMap
        // 0 is passed as the default value, so an empty map, such as the one returned after an
        // unsupported API version, leads to the normal branch.
        val rtbb = MapUtil.getInt(healthInfo, HEALTH_INFO_KEY_RTBB, 0)
        if (rtbb <= 0) {
            // Worked bands with RTBB_SLIGHT 10 and RTBB_SERIOUS 40: 0 or below gives NORMAL, 10
            // gives backup repair 1801, 11 to 39 give reset repair 1802, and 40 or more give the
            // unrepairable description. Every Int falls in exactly one branch, so exactly one
            // callback is made.
            delayResultCallback(CheckItemResult.NORMAL)
        } else if (rtbb <= RTBB_SLIGHT) {
            //<= 10，则具备备份修复能力
            val errorData = ErrorData()
            errorData.setErrorNo("t00030101")
            // Both repairable bands use error number t00030101 and differ only in the repair list
            // and the attached RepairInfo, so the repair number is what tells them apart.
            errorData.setRepairList(STORAGE_HEALTH_INFO_REPAIR)
            val repairInfo = createBackupRepairInfo(mContext)
            errorData.addRepairInfo(repairInfo)
            mResult.addErrorData(errorData)
            delayResultCallback(CheckItemResult.ERROR)
        } else if (RTBB_SLIGHT < rtbb && rtbb < RTBB_SERIOUS) {
            // 大于10且小于40，则具备重置修复能力
            val errorData = ErrorData()
            errorData.setErrorNo("t00030101")
            errorData.setRepairList(STORAGE_HEALTH_INFO_REPAIR_CLOUD)
            val repairInfo = createResetRepairInfo(mContext)
            errorData.addRepairInfo(repairInfo)
            mResult.addErrorData(errorData)
            delayResultCallback(CheckItemResult.ERROR)
        } else if (rtbb >= RTBB_SERIOUS) {
            // >= 40，直接返回无法修复的结果
            mResult.setItemDes(
                mContext.getString(MemoryResources.StringResources.result_storage_health_error_serious_unrepair)
            )
            // This band adds no ErrorData and therefore offers no repair action. The result is
            // ERROR with only the item description set.
            delayResultCallback(CheckItemResult.ERROR)
        }
    }

    /**
     * Left empty because startDetect does its work within the call and holds no listener or
     * resource to release.
     */
    override fun stopDetect(diagId: String) {}

    /**
     * 获取健康信息Map
     */
    private val healthInfoMap: Map<String, String>
        /**
         * Built again on every read. Keys that are not Strings are dropped, and values that are
         * not Strings are stored as "", so such a value under the count key never reads as a
         * number.
         */
        private get() {
            val healthInfoMap: MutableMap<String, String> =
                HashMap()
            try {
                // Only UnSupportedApiVersionException is caught. In that case the empty map is
                // returned and the check reports normal.
                val healthMap = StorageHealthInfoNative.getStorageHealthInfoMap()
                Log.d(TAG, "health info map : $healthMap")
                // The native result is tested with is Map<*, *> before use; any other value leaves
                // the map empty.
                if (healthMap is Map<*, *>) {
                    healthMap.forEach { (key: Any?, value: Any?) ->
                        if (key is String) {
                            if (value is String) {
                                healthInfoMap[key] = value
                            } else {
                                healthInfoMap[key] = ""
                            }
                        }
                    }
                }
            } catch (e: UnSupportedApiVersionException) {
                Log.e(TAG, "get health info map error :", e)
            }
            return healthInfoMap
        }

    /**
     * 创建备份修复
     */
    private fun createBackupRepairInfo(context: Context): RepairInfo {
        val repairInfo = RepairInfo()
        // The repair is marked as not automatic. The action label is shared with the reset repair;
        // only the repair number and description differ.
        repairInfo.setMIsAuto(false)
        repairInfo.setMRepairNo(STORAGE_HEALTH_INFO_REPAIR)
        val repairLabel = context.getString(ResourceIds.StringResources.rom_repair_label)
        repairInfo.setMActionLabel(repairLabel)

        // 修复描述
        val repairDes =
            context.getString(ResourceIds.StringResources.result_storage_health_error_slight_backup)
        repairInfo.setMRepairDes(repairDes)
        return repairInfo
    }

    /**
     * 创建重置修复
     */
    private fun createResetRepairInfo(context: Context): RepairInfo {
        // Same shape as createBackupRepairInfo, but with repair number 1802 and the reset
        // description.
        val repairInfo = RepairInfo()
        repairInfo.setMIsAuto(false)
        repairInfo.setMRepairNo(STORAGE_HEALTH_INFO_REPAIR_CLOUD)
        val repairLabel = context.getString(ResourceIds.StringResources.rom_repair_label)
        repairInfo.setMActionLabel(repairLabel)
        // 修复描述
        val repairDes =
            context.getString(ResourceIds.StringResources.result_storage_health_error_serious_reset)
        repairInfo.setMRepairDes(repairDes)
        return repairInfo
    }

    override fun onDetectComplete(result: Int): DiagnosisData {
        // Any result other than NORMAL, including ERROR from every band above zero, maps to
        // ABNORMAL.
        if (result == CheckItemResult.NORMAL) {
            mResult.setDiagnosisResult(DiagnosisResult.NORMAL.getCode())
        } else {
            mResult.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode())
        }
        return mResult
    }

    companion object {
        private const val TAG = "StorageHealthCheckItem"
        private const val KEY = "item_memory_ram"

        // 返回 storage health 的repairno 1801
        private const val STORAGE_HEALTH_INFO_REPAIR = "1801"

        // 返回 storage health 的repairno 1802
        private const val STORAGE_HEALTH_INFO_REPAIR_CLOUD = "1802"

        // 健康等级map的key
        private const val HEALTH_INFO_KEY_RTBB = "badBlock_runtim"

        // rtbb次数小于等于10，为轻度
        private const val RTBB_SLIGHT = 10

        // rtbb次数大于10且小于40，为需要修复的重度
        private const val RTBB_SERIOUS = 40
    }
}
