/*
 * Runs a single device-wide notification diagnosis for one id and hands the outcome to the proxy's
 * user-defined callback as a one-element list. Unlike the per-app check, it produces no per-app
 * items. The result becomes ABNORMAL if any error offers a repair list. The title falls back to
 * getLabel when no title resource exists. The check type depends on JudgeUtils.isExpVersion.
 */
package com.oplus.postmanservice.notification.detect

import android.text.TextUtils
import android.util.Log
import com.oplus.postmanservice.common.utils.JudgeUtils
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper
import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.detect.result.ErrorData
import com.oplus.postmanservice.notification.NotificationDetectManager
import com.oplus.postmanservice.notification.utils.DiagnosisResourceUtils

class ItemGlobalNotificationCheck(diagnosisId: String) : RealtimeForegroundDetection() {

    private val mId: String

    init {
        mId = diagnosisId
    }

    override fun startCheck() {
        val data = NotificationDetectManager.getInstance().runDiagnosis(mId)
        var result = DiagnosisResult.NORMAL.code
        data?.apply {
            // Null errors and errors without a repair list are ignored, so a list of only such
            // errors stays NORMAL.
            if (errors.any { error: ErrorData? -> error != null && !TextUtils.isEmpty(error.repairList) }) {
                result = DiagnosisResult.ABNORMAL.code
            }
            // The app name is empty because this diagnosis is not tied to a single app. The same
            // text serves as both parent key and parent name.
            val parentName = DiagnosisResourceUtils.getReminderText(mId, context, "")
            parentKey = parentName
            this.parentName = parentName
            diagnosisResult = result
        }
        // The list holds exactly one element, which is null when runDiagnosis returned null.
        proxy.getUserDefinedCallback()?.onUserResult(result, listOf(data))
        Log.d(TAG, "startDetect: result=$result, id=$mId")
    }

    override fun performCheck() {
    }

    override fun getKey(): String? {
        return DiagnosisResourceUtils.getGlobalItemKey(mId)
    }

    /**
     * Get the title of current item which will show in UI.
     *
     * @return UI title.
     */

    override fun getTitle(): StringWrapper? {
        val resId = DiagnosisResourceUtils.getGlobalItemTitleRes(mId)
        // Resource id 0 is never a valid Android resource, so it signals that no title resource is
        // mapped for this id.
        if (resId == 0) {
            return getLabel()
        }
        return StringWrapper.Builder(proxy.context, resId).build()
    }

    override fun getCheckType(): Int {
        // Yields 1 when JudgeUtils.isExpVersion is true and 0 otherwise.
        return if (JudgeUtils.isExpVersion()) 1 else 0
    }

    override fun onResult(result: Int, diagnosisData: DiagnosisData) {
    }

    companion object {
        private const val TAG: String = "ItemGlobalNotificationCheck"
    }
}
