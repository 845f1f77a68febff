/*
 * Declares one history detection item grouped under the notification_reception parent title.
 * ThirdAppUtils decides support for DIAGNOSIS_ID with the application context, the title comes
 * from the notification_feedback string, and getDiagnosisID returns the same constant.
 */
package com.oplus.postmanservice.realtimediagengine.thirdapp

import android.content.Context
import com.oplus.postmanservice.PostmanApplication
import com.oplus.postmanservice.realtimediagengine.R
import com.oplus.postmanservice.realtimediagengine.history.HistoryBaseDetection
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper
import com.oplus.postmanservice.utils.ThirdAppUtils

class NotificationFeedback(
    context: Context,
    id: String?
) : HistoryBaseDetection(context, id) {

    companion object {
        private const val DIAGNOSIS_ID = "170106"
    }

    override fun isSupportByDevice(): Boolean {
        return ThirdAppUtils.isItemSupport(PostmanApplication.getAppContext(), DIAGNOSIS_ID)
    }

    override fun getTitleWrapper(): TitleWrapper {
        return TitleWrapper.Builder(mContext, R.string.notification_feedback).build()
    }

    override fun getParentTitleWrapper(): TitleWrapper {
        return TitleWrapper.Builder(mContext, R.string.notification_reception).build()
    }

    override fun getDiagnosisID(): String {
        return DIAGNOSIS_ID
    }

    /**
     * The key is the shared "cat_thirdApp" group key, identical to NotDisturb, SleepStandby and
     * ThirdAppNotification. Renaming it here alone would split this item from that group.
     */
    override fun getKey(): String {
        return "cat_thirdApp"
    }
}
