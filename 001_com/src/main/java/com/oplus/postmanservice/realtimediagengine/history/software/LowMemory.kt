/*
 * Supplies HistoryBaseDetection with the key, diagnosis ID and title of a software performance
 * history item, holding nothing beyond the base class.
 */
package com.oplus.postmanservice.realtimediagengine.history.software

import android.content.Context
import com.oplus.postmanservice.realtimediagengine.ResourceIds
import com.oplus.postmanservice.realtimediagengine.history.HistoryBaseDetection
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper

class LowMemory(context : Context, id : String?) : HistoryBaseDetection(context, id) {
    companion object {
        private const val DIAGNOSIS_ID = "020102"
    }

    /**
     * The six other classes in this package return the same string, so this key cannot tell them
     * apart; getDiagnosisID can.
     */
    override fun getKey(): String {
        return "software_performance";
    }

    override fun getDiagnosisID(): String {
        return DIAGNOSIS_ID;
    }

    /**
     * The title resource is shared too, and a new wrapper is built on every call.
     */
    override fun getTitleWrapper(): TitleWrapper {
        return TitleWrapper.Builder(
            mContext,
                ResourceIds.StringResources.software_performance
        ).build()
    }
}
