/*
 * Gives HistoryBaseDetection the key, diagnosis ID and resource-based title of the history item
 * for bluetooth failing to enable, and holds nothing beyond what the base class holds.
 */
package com.oplus.postmanservice.realtimediagengine.history.bluetooth

import android.content.Context
import com.oplus.postmanservice.realtimediagengine.ResourceIds
import com.oplus.postmanservice.realtimediagengine.history.HistoryBaseDetection
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper

class BluetoothCanNotEnable(context : Context, id : String?) : HistoryBaseDetection(context, id) {
    companion object {
        /**
         * A string rather than a number, so the leading zero survives.
         */
        private const val DIAGNOSIS_ID = "060308"
    }

    override fun getKey(): String {
        return "bluetooth_can_not_enable";
    }

    override fun getDiagnosisID(): String {
        return DIAGNOSIS_ID;
    }

    /**
     * Each call builds a fresh TitleWrapper from the inherited mContext and this class's label
     * resource.
     */
    override fun getTitleWrapper(): TitleWrapper {
        return TitleWrapper.Builder(
            mContext,
                ResourceIds.StringResources.bluetooth_can_not_enable_label
        ).build()
    }
}
