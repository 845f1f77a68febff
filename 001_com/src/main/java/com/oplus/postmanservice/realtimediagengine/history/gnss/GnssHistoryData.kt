/*
 * Provides HistoryBaseDetection with the key, diagnosis ID and string-resource title of the GNSS
 * history data item, and keeps no state of its own beyond the base class.
 */
package com.oplus.postmanservice.realtimediagengine.history.gnss

import android.content.Context
import com.oplus.postmanservice.realtimediagengine.ResourceIds
import com.oplus.postmanservice.realtimediagengine.history.HistoryBaseDetection
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper

class GnssHistoryData(context : Context, id : String?) : HistoryBaseDetection(context, id) {
    companion object {
        /**
         * Held as text so that the leading zero of 060101 stays intact.
         */
        private const val DIAGNOSIS_ID = "060101"
    }

    override fun getKey(): String {
        return "gnss_data";
    }

    override fun getDiagnosisID(): String {
        return DIAGNOSIS_ID;
    }

    /**
     * A new TitleWrapper is built on each call from the inherited mContext and the GNSS label
     * resource.
     */
    override fun getTitleWrapper(): TitleWrapper {
        return TitleWrapper.Builder(
            mContext,
                ResourceIds.StringResources.gnss_history_data_label
        ).build()
    }
}
