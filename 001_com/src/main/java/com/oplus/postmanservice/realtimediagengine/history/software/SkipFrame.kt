/*
 * Provides HistoryBaseDetection with the key, diagnosis ID and title of one software performance
 * history item, and keeps no state beyond the base class.
 */
package com.oplus.postmanservice.realtimediagengine.history.software

import android.content.Context
import com.oplus.postmanservice.realtimediagengine.ResourceIds
import com.oplus.postmanservice.realtimediagengine.history.HistoryBaseDetection
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper

class SkipFrame(context : Context, id : String?) : HistoryBaseDetection(context, id) {
    companion object {
        /**
         * Only this value differs from the six sibling classes, since the key and title resource
         * are the same across all seven.
         */
        private const val DIAGNOSIS_ID = "020101"
    }

    override fun getKey(): String {
        return "software_performance";
    }

    override fun getDiagnosisID(): String {
        return DIAGNOSIS_ID;
    }

    /**
     * Builds a new TitleWrapper on each call from the inherited mContext.
     */
    override fun getTitleWrapper(): TitleWrapper {
        return TitleWrapper.Builder(
            mContext,
                ResourceIds.StringResources.software_performance
        ).build()
    }
}
