/*
 * Builds the app-notification check category in two stages. check queues an app-list refresh on a
 * worker pool, registers itself with AppListCheckResultHelper and adds an ItemAppListCheck under
 * id "221510". When that list check reports a normal result through onCheckResult, one
 * ItemAppNotificationCheck is added for each configured app diagnosis id, and each gets the
 * reported app list. When JudgeUtils.isExpVersion() is true, check adds nothing.
 */
package com.oplus.postmanservice.notification.category

import com.oplus.postmanservice.common.utils.JudgeUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils
import com.oplus.postmanservice.detect.realtime.checkcategory.CheckCategoryImpl
import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.notification.R
import com.oplus.postmanservice.notification.detect.ItemAppListCheck
import com.oplus.postmanservice.notification.detect.ItemAppNotificationCheck
import com.oplus.postmanservice.notification.utils.AppListCheckResultHelper
import com.oplus.thirdkit.sdk.diagnosis.data.AppInfoItem
import com.oplus.thirdkit.sdk.util.AppListUtils

class CategoryAppNotificationCheck : CheckCategoryImpl(),
    ItemAppListCheck.OnCheckResultListener {
    /**
     * Read from resources on first access, which happens inside addAppChecks.
     */
    private val appDiagnosisIds: Array<out String> by lazy {
        context.resources.getStringArray(R.array.app_diagnosis_ids)
    }

    override fun onCheckResult(result: Int, appList: List<*>) {
        // Any result other than normal adds no per-app items.
        if (result == DiagnosisResult.NORMAL.codeInt) {
            addAppChecks(appList)
        }
    }

    override fun check() {
        if (JudgeUtils.isExpVersion()) {
            return
        }

        // The refresh runs asynchronously; check goes on to add the list item without waiting for
        // it.
        TaskThreadPoolUtils.getInstance().execute {
            AppListUtils.refreshAppList(context)
        }
        AppListCheckResultHelper.addListener(this)
        ItemAppListCheck().apply {
            addCheckItem("221510", this)
            setMode(1)
            // Copies the item's title and number into its diagnosis data, as addAppChecks does for
            // each per-app item.
            proxy.diagnosisData.itemName = this.getTitle().toString()
            proxy.diagnosisData.itemNo = this.proxy.itemNo
        }
    }

    private fun addAppChecks(appList: List<*>) {
        for (diagnosisId in appDiagnosisIds) {
            ItemAppNotificationCheck(diagnosisId, appList).apply {
                addCheckItem(diagnosisId, this)
                setMode(1)
                proxy.diagnosisData.itemName = this.getTitle().toString()
                proxy.diagnosisData.itemNo = this.proxy.itemNo
                Log.d(TAG, "add diagnosisId=$diagnosisId, itemName=${proxy.diagnosisData.itemName} itemNo=${proxy.diagnosisData.itemNo}")
            }
        }
    }

    companion object {
        private const val TAG = "CategoryAppNotificationCheck"
    }
}
