/*
 * Registers a result listener with AppListCheckResultHelper and turns whatever result the helper
 * broadcasts into this detection item's report. An empty app list is reported at once through
 * reportDiagnosisCode. A non-empty list goes through reportResultWithDelay. When AppListUtils
 * finds no apps at all, startCheck broadcasts a result itself so the check still completes.
 */
package com.oplus.postmanservice.notification.detect

import android.util.Log
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper
import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.notification.R
import com.oplus.postmanservice.notification.utils.AppListCheckResultHelper
import com.oplus.postmanservice.notification.view.AppCheckListContainer
import com.oplus.thirdkit.sdk.util.AppListUtils
import java.util.ArrayList

class ItemAppListCheck : RealtimeForegroundDetection() {
    /**
     * Reached through AppListCheckResultHelper. The result code is reported as its decimal string,
     * for example 99 becomes "99".
     */
    private val resultListener = object : OnCheckResultListener {
        override fun onCheckResult(result: Int, appList: List<*>) {
            Log.i(TAG, "onCheckResult: result=$result")
            if (appList.isEmpty()) {
                reportDiagnosisCode(result.toString())
            } else {
                reportResultWithDelay(result)
            }
        }
    }

    override fun startCheck() {
        proxy.reset()
        // The listener is registered before the empty-list branch below notifies, so that
        // notification reaches this item's listener.
        AppListCheckResultHelper.addListener(resultListener)
        if (AppListUtils.getAppList(proxy.context).isNullOrEmpty()) {
            // No apps found: report result code 99 with an empty list
            AppListCheckResultHelper.notifyListeners(99, ArrayList<Any>())
        }
    }

    override fun performCheck() {
    }

    override fun getKey(): String {
        return "item_notification_app_list"
    }

    override fun getDescription(): String {
        // The description is the fully qualified class name of AppCheckListContainer rather than
        // display text.
        return AppCheckListContainer::class.java.name
    }

    override fun getTitle(): StringWrapper {
        return StringWrapper.Builder(proxy.context, R.string.third_app_notification).build()
    }

    override fun getCheckType(): Int {
        return 1
    }

    override fun onResult(result: Int, diagnosisData: DiagnosisData) {
    }

    interface OnCheckResultListener {
        fun onCheckResult(result: Int, appList: List<*>)
    }

    companion object {
        private const val TAG = "ItemAppListCheck"
    }
}
