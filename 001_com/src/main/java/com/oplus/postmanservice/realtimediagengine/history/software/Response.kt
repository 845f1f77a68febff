/*
 * Gives HistoryBaseDetection the key, diagnosis ID and title of a software performance history
 * item, and adds no state to the base class.
 */
package com.oplus.postmanservice.realtimediagengine.history.software

import android.content.Context
import com.oplus.postmanservice.realtimediagengine.ResourceIds
import com.oplus.postmanservice.realtimediagengine.history.HistoryBaseDetection
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper

class Response(context : Context, id : String?) : HistoryBaseDetection(context, id) {
    companion object {
        /**
         * The only value that differs from the six sibling classes in this package, and kept as a
         * string so the leading zero survives.
         */
        private const val DIAGNOSIS_ID = "020106"
    }

    override fun getKey(): String {
        return "software_performance";
    }

    override fun getDiagnosisID(): String {
        return DIAGNOSIS_ID;
    }

    /**
     * Built per call from mContext and the same resource that every software class here uses.
     */
    override fun getTitleWrapper(): TitleWrapper {
        return TitleWrapper.Builder(
            mContext,
                ResourceIds.StringResources.software_performance
        ).build()
    }
}
