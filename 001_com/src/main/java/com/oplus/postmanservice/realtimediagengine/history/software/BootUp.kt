/*
 * Feeds HistoryBaseDetection a key, diagnosis ID and title for one software performance history
 * item, and keeps no state beyond what the base class holds.
 */
package com.oplus.postmanservice.realtimediagengine.history.software

import android.content.Context
import com.oplus.postmanservice.realtimediagengine.ResourceIds
import com.oplus.postmanservice.realtimediagengine.history.HistoryBaseDetection
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper

class BootUp(context : Context, id : String?) : HistoryBaseDetection(context, id) {
    companion object {
        private const val DIAGNOSIS_ID = "020111"
    }

    override fun getKey(): String {
        // Six other classes in this package return this same key and build their titles from the
        // same resource, so DIAGNOSIS_ID is the only value that differs.
        return "software_performance";
    }

    override fun getDiagnosisID(): String {
        return DIAGNOSIS_ID;
    }

    override fun getTitleWrapper(): TitleWrapper {
        return TitleWrapper.Builder(
            mContext,
                ResourceIds.StringResources.software_performance
        ).build()
    }
}
