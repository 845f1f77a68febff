package com.oplus.postmanservice.self.util

import android.content.Context
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

object FeatureUtils {
    private const val TAG = "FeatureUtils"

    /**
     * The EXP region corresponds to the white list and the after-sales URL of the configuration file ,
     * The default is empty, that is, the after-sales department is not applied.
     */
    const val REGION_FEATURE = "feature_after_sale_url_exp"
    private const val DEFAULT_VALUE = ""

    @JvmStatic
    fun getFeatureValueForString(context: Context, featureName: String): String {
        // Returns DEFAULT_VALUE when the feature is absent. Callers treat an empty result as no
        // after-sales URL.
        return AppFeatureProviderUtils.getString(context.contentResolver, featureName , DEFAULT_VALUE)
    }
}
