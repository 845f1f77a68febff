/*
 * Groups the NFC checks and reports the category as supported only on devices with the NFC system
 * feature. It logs when that feature is missing. Its item list initializer adds no items.
 */
package com.oplus.postmanservice.realtimediagengine.nfc

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkcategory.CheckCategory
import com.oplus.postmanservice.realtimediagengine.utils.FeatureUtils

class NfcCheckCategory(context: Context, key: String) :
    CheckCategory(context, key) {
    override fun isSupportByDevice(): Boolean {
        val hasFeature = FeatureUtils.hasFeature(mContext, PackageManager.FEATURE_NFC)
        if (!hasFeature) {
            Log.d(TAG, "Do not has the PackageManager.FEATURE_NFC feature!")
        }
        return hasFeature
    }

    /**
     * Left empty, so this category registers no check items of its own.
     */
    override fun initCheckItemList(context: Context) {}

    companion object {
        private const val TAG = "NfcCheckCategory"
    }
}
