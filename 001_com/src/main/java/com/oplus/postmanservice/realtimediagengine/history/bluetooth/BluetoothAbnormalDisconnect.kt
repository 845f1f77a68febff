/*
 * Supplies HistoryBaseDetection with the key, diagnosis ID and string-resource title of the
 * bluetooth abnormal disconnect history item, and adds no state of its own.
 */
package com.oplus.postmanservice.realtimediagengine.history.bluetooth

import android.content.Context
import com.oplus.postmanservice.realtimediagengine.ResourceIds
import com.oplus.postmanservice.realtimediagengine.history.HistoryBaseDetection
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper

class BluetoothAbnormalDisconnect(context : Context, id : String?) : HistoryBaseDetection(context, id) {
    companion object {
        /**
         * Kept as a string so that the leading zero of 060307 is preserved.
         */
        private const val DIAGNOSIS_ID = "060307"
    }

    override fun getKey(): String {
        return "bluetooth_abnormal_disconnected";
    }

    override fun getDiagnosisID(): String {
        return DIAGNOSIS_ID;
    }

    /**
     * Builds a new TitleWrapper on each call, using the inherited mContext and the label resource.
     */
    override fun getTitleWrapper(): TitleWrapper {
        return TitleWrapper.Builder(
            mContext,
                ResourceIds.StringResources.bluetooth_abnormal_disconnect_label
        ).build()
    }
}
