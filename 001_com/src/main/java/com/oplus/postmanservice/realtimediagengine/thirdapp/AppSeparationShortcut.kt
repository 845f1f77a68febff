/*
 * Declares a history detection item built like AppSeparation, with its own diagnosis ID, title
 * string and key. Whether it appears depends only on ThirdAppUtils.isItemSupport for that ID,
 * called with the application context.
 */
package com.oplus.postmanservice.realtimediagengine.thirdapp

import android.content.Context
import com.oplus.postmanservice.PostmanApplication
import com.oplus.postmanservice.realtimediagengine.R
import com.oplus.postmanservice.realtimediagengine.history.HistoryBaseDetection
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper
import com.oplus.postmanservice.utils.ThirdAppUtils

class AppSeparationShortcut(
    context: Context,
    id: String?
) : HistoryBaseDetection(context, id) {

    companion object {
        private const val DIAGNOSIS_ID = "170602"
    }

    override fun isSupportByDevice(): Boolean {
        return ThirdAppUtils.isItemSupport(PostmanApplication.getAppContext(), DIAGNOSIS_ID)
    }

    override fun getTitleWrapper(): TitleWrapper {
        return TitleWrapper.Builder(mContext, R.string.app_separation_shortcut).build()
    }

    override fun getDiagnosisID(): String {
        return DIAGNOSIS_ID
    }

    /**
     * The key is distinct from AppSeparation's "app_separation", unlike the notification items
     * that all share "cat_thirdApp".
     */
    override fun getKey(): String {
        return "app_separation_shortcut"
    }
}
