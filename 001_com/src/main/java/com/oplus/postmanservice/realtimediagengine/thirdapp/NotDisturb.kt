/*
 * Declares one history detection item under the notification_reception parent title. Support comes
 * from ThirdAppUtils for DIAGNOSIS_ID, and the title comes from the not_disturb string. It is one
 * of four items in this package, with NotificationFeedback, SleepStandby and ThirdAppNotification,
 * that share both that parent title and a key.
 */
package com.oplus.postmanservice.realtimediagengine.thirdapp

import android.content.Context
import com.oplus.postmanservice.PostmanApplication
import com.oplus.postmanservice.realtimediagengine.R
import com.oplus.postmanservice.realtimediagengine.history.HistoryBaseDetection
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper
import com.oplus.postmanservice.utils.ThirdAppUtils

class NotDisturb(
    context: Context,
    id: String?
) : HistoryBaseDetection(context, id) {

    companion object {
        private const val DIAGNOSIS_ID = "170502"
    }

    override fun isSupportByDevice(): Boolean {
        return ThirdAppUtils.isItemSupport(PostmanApplication.getAppContext(), DIAGNOSIS_ID)
    }

    override fun getTitleWrapper(): TitleWrapper {
        return TitleWrapper.Builder(mContext, R.string.not_disturb).build()
    }

    override fun getParentTitleWrapper(): TitleWrapper {
        return TitleWrapper.Builder(mContext, R.string.notification_reception).build()
    }

    override fun getDiagnosisID(): String {
        return DIAGNOSIS_ID
    }

    /**
     * The key "cat_thirdApp" is shared with the other three reception items, so the key alone
     * cannot tell them apart; only DIAGNOSIS_ID and the title differ.
     */
    override fun getKey(): String {
        return "cat_thirdApp"
    }

}
