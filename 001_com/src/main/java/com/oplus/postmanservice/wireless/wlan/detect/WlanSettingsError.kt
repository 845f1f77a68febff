/*
 * Runs a wireless detection for one mode entry, reduces the returned diagnosis items to a single
 * status, and passes that status and the items to the optional user callback from proxy.
 * startCheck creates a WirelessDetection with an anonymous listener and runs it. When the
 * detection completes, onComplete computes the status and labels every item with this check's
 * title. It then splits each error's comma-separated repair list and turns each token into a
 * repair entry through buildRepairInfo. performCheck and onResult are empty, so all of the work
 * starts from startCheck.
 */
package com.oplus.postmanservice.wireless.wlan.detect

import com.oplus.postmanservice.detect.IDetectCompleteListener
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeBackgroundDetection
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper
import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.detect.result.RepairInfo
import com.oplus.postmanservice.wireless.R
import com.oplus.postmanservice.wireless.WirelessDetection

class WlanSettingsError : RealtimeBackgroundDetection() {

    companion object {
        private const val REPAIR_SCANEAR_SETTINGS_ABNORMAL_CODE = "0205"
    }
    override fun getKey(): String {
        return "wlan_settings_error"
    }

    override fun getTitle(): StringWrapper {
        return StringWrapper.Builder(context, R.string.wlan_settings_error_label).build()
    }

    override fun performCheck() {
    }

    override fun onResult(result: Int, diagnosisData: DiagnosisData) {
        // 不需要实现
    }
    override fun startCheck() {
        val wirelessDetection = WirelessDetection(object : IDetectCompleteListener<DiagnosisData> {
            override fun onComplete(list: List<DiagnosisData>) {
                val result: String
                // An empty list reports NORMAL. Otherwise any ABNORMAL or REFERENCE item makes the
                // whole result ABNORMAL.
                if (list.size > 0) {
                    var sum = 0
                    for (diagnosisData in list) {
                        if (diagnosisData.diagnosisResult == DiagnosisResult.ABNORMAL.code
                            || diagnosisData.diagnosisResult == DiagnosisResult.REFERENCE.code
                        ) {
                            sum++
                        }
                    }
                    // Example: for items NORMAL and REFERENCE, sum is 1, so the result is
                    // ABNORMAL. For two NORMAL items, sum is 0, so the result is NORMAL.
                    result = if (sum > 0) DiagnosisResult.ABNORMAL.code else DiagnosisResult.NORMAL.code
                } else {
                    result = DiagnosisResult.NORMAL.code
                }
                for (diagnosisData in list) {
                    // This overwrites whatever item name the detection set, giving every item this
                    // check's title.
                    diagnosisData.itemName = getTitle().toString()
                    for (errorData in diagnosisData.errors) {
                        // A blank list is skipped here, and a null list is skipped by the check
                        // below, so only non-null, non-blank lists are split.
                        if (errorData.repairList == null || !errorData.repairList!!
                                .isBlank()
                        ) {
                            if (errorData.repairList != null) {
                                // Tokens are not trimmed, so one with surrounding spaces will not
                                // equal the known code. Tokens that do not match are dropped.
                                for (repair in errorData.repairList!!.split(",")) {
                                    val repairInfo: RepairInfo? = buildRepairInfo(repair)
                                    repairInfo?.let { errorData.addRepairInfo(it) }
                                }
                            }
                        }
                    }
                }
                // If proxy returns no callback, the computed result and list are not delivered
                // anywhere.
                proxy.getUserDefinedCallback()?.onUserResult(result, list)
            }

            override fun onCancel() {
                super.onCancel()
            }

            override fun onFinish() {
                super.onFinish()
            }
        })
        // The detection is given exactly one mode entry.
        val completionMode = listOf("060210")
        wirelessDetection.run(completionMode)
    }


    /**
     * Only a token equal to the companion constant yields a RepairInfo, with its description read
     * from resources. Every other token returns null.
     */
    fun buildRepairInfo(repairNo: String): RepairInfo? {
        if (REPAIR_SCANEAR_SETTINGS_ABNORMAL_CODE == repairNo) {
            val repairInfo = RepairInfo()
            repairInfo.repairNo = repairNo
            repairInfo.repairDes = context.getString(R.string.history_restore_wifi_settings_repair_des)
            return repairInfo
        }
        return null
    }
}
