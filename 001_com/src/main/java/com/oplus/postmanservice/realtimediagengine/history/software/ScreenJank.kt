/*
 * Hands HistoryBaseDetection the key, diagnosis ID and title of one software performance history
 * item, and holds nothing beyond the base class.
 */
package com.oplus.postmanservice.realtimediagengine.history.software

import android.content.Context
import com.oplus.postmanservice.realtimediagengine.ResourceIds
import com.oplus.postmanservice.realtimediagengine.history.HistoryBaseDetection
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper

class ScreenJank(context : Context, id : String?) : HistoryBaseDetection(context, id) {
    companion object {
        /**
         * ScreenJank shares its key and title resource with six other classes here, so only this
         * ID marks it as distinct.
         */
        private const val DIAGNOSIS_ID = "020108"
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
