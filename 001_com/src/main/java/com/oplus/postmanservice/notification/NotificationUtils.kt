/*
 * Runs notification diagnosis and repair through the ThirdkitDiagnosis SDK and adds user-facing
 * repair entries to the results. runDiagnosis first makes sure the track helper has a context. It
 * then parses the SDK's JSON array reply and keeps the first element as DiagnosisData. Except in
 * field diagnosis, it splits each error's repairList and attaches one RepairInfo per repair
 * number. createRepairInfo fills fixed fields, adds a parent name in remote diagnosis, and picks
 * localized strings through the global or the app branch. runRepair returns the SDK's reply
 * string, or "FAILED" on a JSON syntax error.
 */
package com.oplus.postmanservice.notification

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonSyntaxException
import com.oplus.postmanservice.R
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.detect.result.ErrorData
import com.oplus.postmanservice.detect.result.RepairInfo
import com.oplus.postmanservice.notification.NotificationConstants.APP_NOTIFICATION_SETTINGS_ID
import com.oplus.postmanservice.notification.NotificationConstants.DATA_CONSUMPTION_SETTINGS_ID
import com.oplus.postmanservice.notification.NotificationConstants.GLOBAL_NOTIFICATION_ID
import com.oplus.postmanservice.notification.NotificationConstants.LOCK_SCREEN_NOTIFICATION_ID
import com.oplus.postmanservice.notification.NotificationConstants.POWER_CONSUMPTION_BEHAVIOR_CONTROLS_ID
import com.oplus.postmanservice.notification.NotificationConstants.REPAIR_APP_NOTIFICATION_SETTINGS_ID
import com.oplus.postmanservice.notification.NotificationConstants.REPAIR_DATA_CONSUMPTION_SETTINGS_ID
import com.oplus.postmanservice.notification.NotificationConstants.REPAIR_GLOBAL_NOTIFICATION_SETTINGS_ID
import com.oplus.postmanservice.notification.NotificationConstants.REPAIR_LOCK_SCREEN_NOTIFICATIONS_ID
import com.oplus.postmanservice.notification.NotificationConstants.REPAIR_POWER_CONSUMPTION_BEHAVIOR_CONTROLS_ID
import com.oplus.postmanservice.notification.NotificationConstants.REPAIR_SLEEP_STANDBY_ID
import com.oplus.postmanservice.notification.NotificationConstants.REPAIR_TURN_OFF_APP_HIDING_ID
import com.oplus.postmanservice.notification.NotificationConstants.REPAIR_TURN_OFF_DATA_SAVING_ID
import com.oplus.postmanservice.notification.NotificationConstants.REPAIR_TURN_OFF_NOT_DISTURB_NOTIFICATIONS_ID
import com.oplus.postmanservice.notification.NotificationConstants.SLEEP_STANDBY_ID
import com.oplus.postmanservice.notification.NotificationConstants.TURN_OFF_APP_HIDING_ID
import com.oplus.postmanservice.notification.NotificationConstants.TURN_OFF_DATA_SAVING_ID
import com.oplus.postmanservice.notification.NotificationConstants.TURN_OFF_NOT_DISTURB_NOTIFICATIONS_ID
import com.oplus.thirdkit.sdk.diagnosis.ThirdkitDiagnosis
import com.oplus.thirdkit.sdk.diagnosis.data.AppInfoItem
import com.oplus.thirdkit.sdk.util.OplusTrackHelper

internal class NotificationUtils {
    companion object {
        const val TAG = "NotificationUtils"

        // Set once the track helper has been given the context
        private var tracked: Boolean = false

        /**
         * Fills manual-repair texts for the four global repair IDs. Each branch sets isAuto to
         * false and takes the title, action label and summary from string resources.
         */
        private fun addGlobalRepairInfo(repairInfo: RepairInfo, repairID: String?) {
            when (repairID) {
                REPAIR_GLOBAL_NOTIFICATION_SETTINGS_ID -> {
                    repairInfo.isAuto = false
                    repairInfo.repairName =
                        ContextUtils.getContext().getString(R.string.global_notification_settings_repair_title)
                    repairInfo.actionLabel = ContextUtils.getContext().getString(R.string.setting_repair_action)
                    repairInfo.repairDes =
                        ContextUtils.getContext().getString(R.string.global_notification_settings_repair_summary)
                }
                REPAIR_SLEEP_STANDBY_ID -> {
                    repairInfo.isAuto = false
                    repairInfo.repairName =
                        ContextUtils.getContext().getString(R.string.sleep_standby_repair_title)
                    repairInfo.actionLabel = ContextUtils.getContext().getString(R.string.setting_repair_action)
                    repairInfo.repairDes =
                        ContextUtils.getContext().getString(R.string.sleep_standby_repair_summary)
                }
                REPAIR_LOCK_SCREEN_NOTIFICATIONS_ID -> {
                    repairInfo.isAuto = false
                    repairInfo.repairName =
                        ContextUtils.getContext().getString(R.string.lock_screen_notification_repair_title)
                    // Lock-screen repair uses the "open" action label, and the do-not-disturb
                    // repair below uses "close". The other global repairs use the settings label.
                    repairInfo.actionLabel = ContextUtils.getContext().getString(R.string.open_repair_action)
                    repairInfo.repairDes =
                        ContextUtils.getContext().getString(R.string.lock_screen_notification_repair_summary)
                }
                REPAIR_TURN_OFF_NOT_DISTURB_NOTIFICATIONS_ID -> {
                    repairInfo.isAuto = false
                    repairInfo.repairName =
                        ContextUtils.getContext().getString(R.string.turn_off_not_disturb_notifications_repair_title)
                    repairInfo.actionLabel = ContextUtils.getContext().getString(R.string.close_repair_action)
                    repairInfo.repairDes =
                        ContextUtils.getContext().getString(R.string.turn_off_not_disturb_notifications_repair_summary)
                }
                else -> {
                    // Not reached through addRepairInfo, which sends only the four IDs above to
                    // this method. For any other ID the RepairInfo keeps just its fixed fields.
                    Log.i(TAG, "addGlobalRepairInfo unknown repairID : $repairID")
                }
            }
        }

        /**
         * Same pattern for the five per-app repair IDs. All of them are manual repairs with the
         * settings action label.
         */
        private fun addAppRepairInfo(repairInfo: RepairInfo, repairID: String?) {
            when (repairID) {
                REPAIR_APP_NOTIFICATION_SETTINGS_ID -> {
                    repairInfo.isAuto = false
                    repairInfo.repairName =
                        ContextUtils.getContext().getString(R.string.app_notification_setting_repair_title)
                    repairInfo.actionLabel = ContextUtils.getContext().getString(R.string.setting_repair_action)
                    repairInfo.repairDes =
                        ContextUtils.getContext().getString(R.string.app_notification_setting_repair_summary)
                }
                REPAIR_TURN_OFF_APP_HIDING_ID -> {
                    repairInfo.isAuto = false
                    repairInfo.repairName =
                        ContextUtils.getContext().getString(R.string.turn_off_app_hiding_repair_title)
                    repairInfo.actionLabel = ContextUtils.getContext().getString(R.string.setting_repair_action)
                    repairInfo.repairDes =
                        ContextUtils.getContext().getString(R.string.turn_off_app_hiding_repair_summary)
                }
                REPAIR_POWER_CONSUMPTION_BEHAVIOR_CONTROLS_ID -> {
                    repairInfo.isAuto = false
                    repairInfo.repairName =
                        ContextUtils.getContext().getString(R.string.power_consumption_behavior_control_repair_title)
                    repairInfo.actionLabel = ContextUtils.getContext().getString(R.string.setting_repair_action)
                    repairInfo.repairDes =
                        ContextUtils.getContext().getString(R.string.power_consumption_behavior_control_repair_summary)
                }
                REPAIR_DATA_CONSUMPTION_SETTINGS_ID -> {
                    repairInfo.isAuto = false
                    repairInfo.repairName =
                        ContextUtils.getContext().getString(R.string.data_consumption_settings_repair_title)
                    repairInfo.actionLabel = ContextUtils.getContext().getString(R.string.setting_repair_action)
                    repairInfo.repairDes =
                        ContextUtils.getContext().getString(R.string.data_consumption_settings_repair_summary)
                }
                REPAIR_TURN_OFF_DATA_SAVING_ID -> {
                    repairInfo.isAuto = false
                    repairInfo.repairName =
                        ContextUtils.getContext().getString(R.string.turn_off_data_saving_repair_title)
                    repairInfo.actionLabel = ContextUtils.getContext().getString(R.string.setting_repair_action)
                    repairInfo.repairDes =
                        ContextUtils.getContext().getString(R.string.turn_off_data_saving_repair_summary)
                }
                else -> {
                    // Reached for any ID outside both sets, because addRepairInfo sends every
                    // non-global ID here. Examples are an empty string from a trailing comma or "
                    // 1505" with a leading space. The RepairInfo then keeps only repairNo,
                    // repairType and possibly parentName.
                    Log.i(TAG, "addAppRepairInfo unknown repairID : $repairID")
                }
            }
        }

        /**
         * Chooses the text branch by ID. Anything not recognized as global, including unknown IDs,
         * goes to the app branch.
         */
        private fun addRepairInfo(repairInfo: RepairInfo, repairID: String) {
            if (isGlobalRepairId(repairID)) {
                addGlobalRepairInfo(repairInfo, repairID)
            } else {
                addAppRepairInfo(repairInfo, repairID)
            }
        }

        /**
         * Matches detection IDs, not repair IDs. It is true only for the four global items, while
         * isAppSettingId covers the other five, and any other string is false in both.
         */
        fun isGlobalSettingId(id: String): Boolean {
            return when (id) {
                GLOBAL_NOTIFICATION_ID,
                LOCK_SCREEN_NOTIFICATION_ID,
                SLEEP_STANDBY_ID,
                TURN_OFF_NOT_DISTURB_NOTIFICATIONS_ID -> {
                    true
                }
                else -> {
                    false
                }
            }
        }

        fun isAppSettingId(id: String): Boolean {
            return when (id) {
                APP_NOTIFICATION_SETTINGS_ID,
                TURN_OFF_APP_HIDING_ID,
                POWER_CONSUMPTION_BEHAVIOR_CONTROLS_ID,
                DATA_CONSUMPTION_SETTINGS_ID,
                TURN_OFF_DATA_SAVING_ID -> {
                    true
                }
                else -> {
                    false
                }
            }
        }

        /**
         * Builds one RepairInfo per repair number found in an error's repairList.
         */
        private fun createRepairInfo(repairID: String): RepairInfo {
            val repairInfo = RepairInfo()
            // Set first because setRepairParentName switches on repairNo.
            repairInfo.repairNo = repairID
            // Every notification repair entry gets type 1.
            repairInfo.repairType = 1
            // The parent name is added only in remote diagnosis. Other detect types leave
            // parentName unset.
            if (DetectFilter.getCurrentDetectType() == DetectTypeEnum.REMOTE_DIAGNOSIS) {
                setRepairParentName(repairInfo)
            }
            addRepairInfo(repairInfo, repairID)
            return repairInfo
        }

        /**
         * Matches repair IDs 1501 to 1504. Note that 1503 is lock screen and 1502 is sleep
         * standby, unlike the order of the detection-ID check above.
         */
        fun isGlobalRepairId(id: String): Boolean {
            return when (id) {
                REPAIR_GLOBAL_NOTIFICATION_SETTINGS_ID,
                REPAIR_SLEEP_STANDBY_ID,
                REPAIR_LOCK_SCREEN_NOTIFICATIONS_ID,
                REPAIR_TURN_OFF_NOT_DISTURB_NOTIFICATIONS_ID -> {
                    true
                }
                else -> {
                    false
                }
            }
        }

        /**
         * Only the four global repair IDs get a parent name, all sharing one reminder string. For
         * other IDs the return inside the when leaves parentName untouched.
         */
        private fun setRepairParentName(repairInfo: RepairInfo) {
            val parentName = when (repairInfo.repairNo) {
                REPAIR_GLOBAL_NOTIFICATION_SETTINGS_ID,
                REPAIR_SLEEP_STANDBY_ID,
                REPAIR_LOCK_SCREEN_NOTIFICATIONS_ID,
                REPAIR_TURN_OFF_NOT_DISTURB_NOTIFICATIONS_ID -> {
                    ContextUtils.getContext().getString(R.string.system_global_notification_reminder)
                }
                else -> {
                    Log.i(TAG, "setRepairParentName no set repairNo: ${repairInfo.repairNo}")
                    return
                }
            }
            repairInfo.parentName = parentName
        }

        /**
         * Adds repair entries to each error in place. A null DiagnosisData, a null error list or
         * an empty error list changes nothing.
         */
        private fun attachRepairInfo(diagnosisData: DiagnosisData?) {
            val errorList: MutableList<ErrorData>? = diagnosisData?.errors
            if (errorList == null || errorList.size <= 0) {
                return
            }
            errorList.forEach {
                // Errors with a null or empty repairList get no repair entries.
                if (TextUtils.isEmpty(it.repairList)) {
                    return@forEach
                } else {
                    // Splits on commas without trimming. For example, "1501,1505" yields a global
                    // entry for 1501 and an app entry for 1505, while "1501, 1505" passes " 1505"
                    // through unmatched.
                    it.repairList?.split(",")?.forEach { repairNo ->
                        it.addRepairInfo(createRepairInfo(repairNo))
                    }
                }
            }

        }
        /**
         * Gives the track helper the application context once per process. The flag is set after
         * the call, so if setContext throws, the next call tries again.
         */
        fun reportTrack() {
            if (tracked) return
            OplusTrackHelper.getInstance().setContext(ContextUtils.getContext())
            tracked = true
        }

        /**
         * Returns the parsed result, or a SWITCH-coded fallback if the SDK reply is not valid
         * JSON.
         */
        fun runDiagnosis(diagnosisId: String?, filter: List<*>?):DiagnosisData {
            reportTrack()
            val diagnosisData = try {
                // The SDK reply is a JSON string, and the filter is passed through unchanged.
                val data = ThirdkitDiagnosis.detectWithFilter(ContextUtils.getContext(), diagnosisId, filter)
                Log.i(TAG, "startSdkDetect result = $data")
                val gson = Gson()
                // The reply must be a JSON array. Element 0 is turned back into text and read as
                // DiagnosisData, and any further elements are ignored.
                val json = gson.fromJson(data, JsonArray::class.java).get(0).toString()
                gson.fromJson(json, DiagnosisData::class.java)!!
            } catch (e: JsonSyntaxException) {
                // The fallback records only the result code and the requested item number. The
                // return inside also leaves runDiagnosis at once, so no repair entries are
                // attached.
                DiagnosisData().apply {
                    diagnosisResult = DiagnosisResult.SWITCH.code
                    itemNo = diagnosisId
                }.also {
                    Log.e(TAG, e.toString())
                    return it
                }
            }
            // Field diagnosis returns the SDK data as-is. Every other detect type gets RepairInfo
            // entries attached.
            if (DetectFilter.getCurrentDetectType() != DetectTypeEnum.FIELD_DIAGNOSIS) {
                attachRepairInfo(diagnosisData)
            }
            return diagnosisData
        }

        /**
         * Returns the SDK's repair reply string, or "FAILED" on a JSON syntax error.
         */
        fun runRepair(repairNo: String, appInfo: AppInfoItem?): String {
            reportTrack()
            try {
                // With appInfo, the repair is applied to that app. The elvis fallback to the plain
                // repair runs only when appInfo is null, because a null reply inside let hits !!
                // and throws instead of falling through.
                return appInfo?.let {
                    ThirdkitDiagnosis.repairWithItem(ContextUtils.getContext(), repairNo, it)!!
                }?:ThirdkitDiagnosis.repair(ContextUtils.getContext(), repairNo)!!
            } catch (e: JsonSyntaxException) {
                Log.e(TAG, "startRepair Exception : ${e}")
                // Only JSON syntax errors become "FAILED". A null SDK reply throws through !!
                // instead.
                return "FAILED"
            }
        }

    }
}
