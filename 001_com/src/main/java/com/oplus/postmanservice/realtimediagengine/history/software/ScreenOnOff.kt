/*
 * Supplies HistoryBaseDetection with a key, diagnosis ID and title for one software performance
 * history item, and has no fields of its own.
 */
package com.oplus.postmanservice.realtimediagengine.history.software

import android.content.Context
import com.oplus.postmanservice.realtimediagengine.ResourceIds
import com.oplus.postmanservice.realtimediagengine.history.HistoryBaseDetection
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper

class ScreenOnOff(context : Context, id : String?) : HistoryBaseDetection(context, id) {
    companion object {
        /**
         * The key and title resource are shared with six sibling classes, so this string alone
         * identifies ScreenOnOff.
         */
        private const val DIAGNOSIS_ID = "020110"
    }

    override fun getKey(): String {
        return "software_performance";
    }

    override fun getDiagnosisID(): String {
        return DIAGNOSIS_ID;
    }

    /**
     * A fresh TitleWrapper is built on every call, from the same resource the sibling classes use.
     */
    override fun getTitleWrapper(): TitleWrapper {
        return TitleWrapper.Builder(
            mContext,
                ResourceIds.StringResources.software_performance
        ).build()
    }
}
