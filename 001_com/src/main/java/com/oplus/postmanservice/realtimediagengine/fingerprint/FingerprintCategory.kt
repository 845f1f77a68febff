/*
 * Fingerprint check category that counts as supported only when the device declares the
 * fingerprint system feature. Its initCheckItemList adds nothing.
 */
package com.oplus.postmanservice.realtimediagengine.fingerprint

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkcategory.CheckCategory
import com.oplus.postmanservice.realtimediagengine.utils.FeatureUtils

class FingerprintCategory(context: Context, diagId: String) : CheckCategory(context, diagId) {


    override fun initCheckItemList(context: Context) {
    }


    override fun isSupportByDevice(): Boolean {
        // This is the same feature test as FingerprintItem.isSupportByDevice, so the category and
        // the item agree on support.
        val supportByDevice = FeatureUtils.hasFeature(mContext, PackageManager.FEATURE_FINGERPRINT)
        if (!supportByDevice) {
            Log.d(TAG, "Do not has the PackageManager.FEATURE_FINGERPRINT feature!")
        }
        return supportByDevice
    }

    companion object {
        private const val TAG: String = "FingerprintCategory"
    }
}
