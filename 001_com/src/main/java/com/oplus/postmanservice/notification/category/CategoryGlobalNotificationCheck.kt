/*
 * When check runs, adds one ItemGlobalNotificationCheck for each id in the global_diagnosis_ids
 * array. Each item is named from its own title and grouped under the system global notification
 * reminder string as its parent name. Unlike the app category, nothing here waits on another
 * check's result.
 */
package com.oplus.postmanservice.notification.category

import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.detect.realtime.checkcategory.CheckCategoryImpl
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper
import com.oplus.postmanservice.notification.R
import com.oplus.postmanservice.notification.detect.ItemGlobalNotificationCheck

class CategoryGlobalNotificationCheck : CheckCategoryImpl() {
    private val globalDiagnosisIds: Array<out String> by lazy {
        context.resources.getStringArray(R.array.global_diagnosis_ids)
    }

    override fun check() {
        addGlobalChecks()
    }

    private fun addGlobalChecks() {
        // An empty array adds no items.
        for (diagnosisId in globalDiagnosisIds) {
            ItemGlobalNotificationCheck(diagnosisId).apply {
                addCheckItem(diagnosisId, this)
                setMode(1)
                proxy.diagnosisData.itemName = this.getTitle().toString()
                // The qualified label selects the category's context, not any context member of
                // the item in apply scope.
                proxy.diagnosisData.parentName = StringWrapper.Builder(
                    this@CategoryGlobalNotificationCheck.context, R.string.system_global_notification_reminder
                ).build().toString()
                proxy.diagnosisData.itemNo = this.proxy.itemNo
                Log.d(TAG, "add diagnosisId=$diagnosisId, itemName=${proxy.diagnosisData.itemName} itemNo=${proxy.diagnosisData.itemNo}")
            }
        }
    }

    companion object {
        private const val TAG = "CategoryGlobalNotificationCheck"
    }
}
