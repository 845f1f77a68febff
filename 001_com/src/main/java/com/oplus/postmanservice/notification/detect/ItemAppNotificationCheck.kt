/*
 * Runs one per-app notification diagnosis over a given app list and splits the outcome into one
 * result item per abnormal app. startCheck asks NotificationDetectManager for the diagnosis. Each
 * error with a non-empty repairList then yields a copy of the data, narrowed to that error and
 * tagged with the app info parsed from the error's errorType. If no error qualifies, the raw
 * diagnosis data is sent alone. The overall result goes first to AppItemCheckResultHelper and then
 * to the proxy's user-defined callback.
 */
package com.oplus.postmanservice.notification.detect

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeBackgroundDetection
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper
import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.notification.NotificationDetectManager
import com.oplus.postmanservice.notification.utils.AppItemCheckResultHelper
import com.oplus.postmanservice.notification.utils.DiagnosisResourceUtils
import com.oplus.thirdkit.sdk.diagnosis.data.AppInfoData
import java.util.ArrayList
import java.util.Collections

class ItemAppNotificationCheck(diagnosisId: String, appList: List<*>) :
    RealtimeBackgroundDetection() {

    private val mDiagnosisId: String
    private val mAppList: List<*>

    init {
        mDiagnosisId = diagnosisId
        mAppList = appList
    }

    override fun startCheck() {
        val diagnosisData: com.oplus.postmanservice.detect.result.DiagnosisData? =
            NotificationDetectManager.getInstance().runDiagnosis(mDiagnosisId, mAppList)
        // Starts as NORMAL and switches to ABNORMAL on the first error with a repair list. It
        // never switches back for later errors.
        var result: String = DiagnosisResult.NORMAL.code
        val itemList: MutableList<com.oplus.postmanservice.detect.result.DiagnosisData?> = ArrayList<DiagnosisData?>()
        diagnosisData?.let { data ->
            data.errors.forEach { error ->
                error.takeIf { !TextUtils.isEmpty(it.repairList) }?.also {
                    result = DiagnosisResult.ABNORMAL.code
                    // errorType carries the app's AppInfoData as JSON.
                    val appInfo: AppInfoData = parseAppInfo(it.errorType)
                    val parentName: String =
                        DiagnosisResourceUtils.getReminderText(mDiagnosisId, context, appInfo.appName)
                    // Each abnormal error gets its own DiagnosisData filled from the shared data,
                    // so the per-item fields set below differ between items.
                    val itemData: DiagnosisData = DiagnosisData().also { it.set(data) }
                    // The error's repair entries are changed in place, so their repairNo carries
                    // the same app suffix as the item.
                    error.mRepairInfoList.forEach { info ->
                        info.apply {
                            repairNo = appendAppInfo(repairNo, appInfo)
                            this.parentName = parentName
                        }
                    }
                    itemData.itemNo = appendAppInfo(itemData.itemNo, appInfo)
                    itemData.itemName = appendAppInfo(getTitle().toString(), appInfo)
                    // Narrows the item to this single error, so an app's item never lists another
                    // app's errors.
                    itemData.errors = Collections.singletonList(error)
                    itemData.parentName = parentName
                    itemData.parentKey = parentName
                    // At this point result is always ABNORMAL.
                    itemData.diagnosisResult = result
                    itemList.add(itemData)
                }
            }
            // The shared data also carries the overall result, even though it is only sent when no
            // item was built.
            data.diagnosisResult = result
        }
        // Ensures the callback always receives at least one entry. That entry is null if
        // runDiagnosis returned null.
        if (itemList.isEmpty()) {
            itemList.add(diagnosisData)
        }
        // Other listeners learn the result keyed by diagnosis id before the user-defined callback
        // runs.
        AppItemCheckResultHelper.dispatchResult(mDiagnosisId, result)
        proxy.getUserDefinedCallback()?.onUserResult(result, itemList)
        Log.i(TAG, "startDetect: diagnosisId=" + mDiagnosisId + ", size=" + itemList.size)
    }

    override fun performCheck() {
    }

    override fun getKey(): String? {
        return DiagnosisResourceUtils.getAppItemKey(mDiagnosisId)
    }

    /**
     * Get the title of current item which will show in UI.
     *
     * @return UI title.
     */

    override fun getTitle(): com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper {
        return StringWrapper.Builder(proxy.context, DiagnosisResourceUtils.getAppItemTitleRes(mDiagnosisId)).build()
    }

    override fun onResult(result: Int, diagnosisData: DiagnosisData) {
    }

    /**
     * Example: itemName "n1" with pkg "com.example.app", appName "Demo" and uid 10123 gives
     * "n1#pkg:com.example.app;name:Demo;uid:10123". A null appInfo returns itemName unchanged, or
     * "" when itemName is also null.
     */
    fun appendAppInfo(itemName: String?, appInfo: AppInfoData?): String {
        return when (appInfo) {
            null -> {
                if (null == itemName) {
                    ""
                } else {
                    itemName
                }
            }

            else -> {
                itemName + "#pkg:" + appInfo.pkg + ";name:" + appInfo.appName + ";uid:" + appInfo.uid
            }
        }
    }

    /**
     * Malformed JSON makes Gson throw, which aborts startCheck before any result is dispatched.
     */
    fun parseAppInfo(jsonStr: String?): AppInfoData {
        return Gson().fromJson(jsonStr, AppInfoData::class.java)
    }

    companion object {
        private const val TAG: String = "ItemAppNotificationCheck"
    }
}
