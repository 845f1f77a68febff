/*
 * Answers feature-flag queries in two ways: the platform PackageManager.hasSystemFeature, and the
 * hasFeature method of the feature config manager singleton. Both catch NoSuchFieldError and
 * NoSuchMethodError, so a build lacking the API yields false instead of crashing. Each result is
 * logged before it is returned.
 */
package com.oplus.postmanservice.common.utils

import android.content.Context
import android.util.Log
import com.oplus.content.OplusFeatureConfigManager

object FeatureUtils {
    private const val TAG = "FeatureUtils"
    const val FEATURE_ALERT_SLIDER = "oplus.software.audio.alert_slider"

    @JvmStatic
    fun hasFeature(context: Context, featureName: String): Boolean {
        var hasSystemFeature = false
        // Only these two linkage errors are caught; any other throwable reaches the caller.
        try {
            hasSystemFeature = context.packageManager.hasSystemFeature(featureName)
        } catch (e: NoSuchFieldError) {
            Log.e(TAG, "hasFeature error", e)
        } catch (e: NoSuchMethodError) {
            Log.e(TAG, "hasFeature error no such method", e)
        }
        Log.i(TAG, featureName + " hasFeature =  " + hasSystemFeature)
        return hasSystemFeature
    }

    @JvmStatic
    fun hasFeatureForOplus(featureName: String): Boolean {
        var hasFeature = false
        try {
            // The singleton is fetched anew on every call, and a missing class member ends in the
            // catch blocks below with false.
            hasFeature = OplusFeatureConfigManager.getInstance().hasFeature(featureName)
        } catch (e: NoSuchFieldError) {
            Log.e(TAG, "hasFeature error", e)
        } catch (e: NoSuchMethodError) {
            Log.e(TAG, "hasFeature error no such method", e)
        }
        Log.i(TAG, featureName + " hasFeature =  " + hasFeature)
        return hasFeature
    }
}
