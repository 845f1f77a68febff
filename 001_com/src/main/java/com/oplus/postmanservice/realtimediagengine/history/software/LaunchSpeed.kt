/*
 * Provides HistoryBaseDetection with the key, diagnosis ID and title of a software performance
 * history item, and adds no fields to the base class.
 */
package com.oplus.postmanservice.realtimediagengine.history.software

import android.content.Context
import com.oplus.postmanservice.realtimediagengine.ResourceIds
import com.oplus.postmanservice.realtimediagengine.history.HistoryBaseDetection
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper

class LaunchSpeed(context : Context, id : String?) : HistoryBaseDetection(context, id) {
    companion object {
        /**
         * This ID is the only thing that separates LaunchSpeed from the other software classes,
         * which share its key and title resource.
         */
        private const val DIAGNOSIS_ID = "020103"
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
