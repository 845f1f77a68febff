/*
 * Declares one history detection item whose support, title and diagnosis ID all come from
 * DIAGNOSIS_ID and the lock_screen_notification string. Unlike the notification reception items,
 * it sets no parent title and has a key of its own rather than "cat_thirdApp".
 */
package com.oplus.postmanservice.realtimediagengine.thirdapp

import android.content.Context
import com.oplus.postmanservice.PostmanApplication
import com.oplus.postmanservice.realtimediagengine.R
import com.oplus.postmanservice.realtimediagengine.history.HistoryBaseDetection
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper
import com.oplus.postmanservice.utils.ThirdAppUtils

class LockScreenNotification(
    context: Context,
    id: String?
) : HistoryBaseDetection(context, id) {

    companion object {
        private const val DIAGNOSIS_ID = "170105"
    }

    /**
     * Support is asked with the application context, so the result depends only on the ID passed.
     */
    override fun isSupportByDevice(): Boolean {
        return ThirdAppUtils.isItemSupport(PostmanApplication.getAppContext(), DIAGNOSIS_ID)
    }

    override fun getTitleWrapper(): TitleWrapper {
        return TitleWrapper.Builder(mContext, R.string.lock_screen_notification).build()
    }

    override fun getDiagnosisID(): String {
        return DIAGNOSIS_ID
    }

    override fun getKey(): String {
        return "lock_screen_notification"
    }

}
