/*
 * Resolves the after-sales service center URL and decides whether an after-sales entry is offered
 * and where it leads. Each check and the launch in afterSale depend on getServiceCenterUrl, mostly
 * on whether it returns an empty string. On domestic builds, afterSale opens a fixed community
 * link instead of that URL. No state is kept between calls, so every method re-reads the build
 * flags and config.
 */
package com.oplus.postmanservice.self.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.Toast
import com.oplus.postman.networkconfig.RemoteConfigManager
import com.oplus.postmanservice.common.utils.CommonUtils
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.JudgeUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.SystemPropertiesUtils
import com.oplus.postmanservice.common.utils.VersionUtils
import com.oplus.postmanservice.self.R
import java.util.Locale

class AfterSaleUtils {

    companion object {
        const val TAG = "AfterSaleUtils"

        /**
         * get the url of Service Center
         */
        @JvmStatic
        fun getServiceCenterUrl(mContext: Context): String {
            // On OS 12 and above the remote config value wins. A null or empty value falls back to
            // the app feature value, which is an empty string when the feature is not set.
            return if (VersionUtils.isOsVersionAbove12()) {
                RemoteConfigManager.getInstance()
                    .getStringConfigByKey(FeatureUtils.REGION_FEATURE, "")
                    ?.takeIf { it.isNotEmpty() } ?: FeatureUtils.getFeatureValueForString(
                    mContext, FeatureUtils.REGION_FEATURE
                )
            } else {
                var afterSaleUrl = ""
                val areaArray = mContext.resources.getStringArray(R.array.after_sale_areas)
                val regionValue = SystemPropertiesUtils.getRegionMark()
                // Older versions build the URL only for region marks listed in after_sale_areas,
                // putting the lowercased mark into the after_sale_uri_exp template. Any other
                // region yields an empty string.
                if (areaArray.contains(regionValue)) {
                    afterSaleUrl = mContext.getString(
                        R.string.after_sale_uri_exp,
                        regionValue.lowercase(Locale.getDefault())
                    )
                }
                afterSaleUrl
            }
        }

        @JvmStatic
        fun hasAfterSaleService(mContext: Context): Boolean {
            // When JudgeUtils.isRealMe() is true the result is always false. Otherwise non-exp
            // builds return true, and exp builds return true only on a non-tablet brand phone with
            // a non-empty URL.
            if (!JudgeUtils.isRealMe()) {
                if (!JudgeUtils.isExpVersion()) {
                    return true
                } else if (!JudgeUtils.isTablet() && JudgeUtils.isOppo()) {
                    if (getServiceCenterUrl(mContext).isNotEmpty()) {
                        return true
                    }
                }
            }
            return false
        }
    }

    /**
     * Only domestic versions, or global versions with regional URLs, can support online after-sales services.
     */
    private fun domesticOrHasUrl(regionUrl: String): Boolean {
        var support = true
        val isExp = JudgeUtils.isExpVersion()
        // Only an exactly empty URL on an exp build turns support off; a domestic build passes
        // whatever the URL is.
        if (isExp && regionUrl == "") {
            support = false
        }
        Log.d(TAG, "current regionUrl : $regionUrl , is exp : $isExp")
        return support
    }

    /**
     * Whether the device is a phone of the brand (not a tablet)
     */
    private fun isOppo(): Boolean {
        return !JudgeUtils.isTablet() && JudgeUtils.isOppo()
    }

    fun afterSale(context: Context, id: String) {
        var uri: Uri? = null
        val mContext = ContextUtils.getContext()

        val url = getServiceCenterUrl(mContext)
        if (JudgeUtils.isExpVersion()) {
            uri = Uri.parse(url)
        } else {
            val backupUrl =
                "vendorcommunity://www.vendor.example?url=https://support.vendor.example/cn/app0/service-center/?isHideToolbar=true&isFromHome=true"
            // Without the community app the user gets a toast, and nothing is launched or
            // reported.
            if (!CommonUtils.isAppInstalled(context, "com.oppo.community")) {
                Toast.makeText(context, R.string.oppocommunity_not_install, Toast.LENGTH_LONG).show()
                return
            }
            if (TextUtils.isEmpty(backupUrl)) {
                Log.d(TAG, "The vendor community uri is error: $backupUrl!")
                return
            } else {
                uri = Uri.parse(backupUrl)
            }
        }
        Log.d(TAG, "after sale uri: $uri")
        // The event is reported only after startActivity returns, so a launch that throws is not
        // counted.
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        EventReporter.report(context, "event_after_sale", mapOf("id" to id))
    }

    fun isAfterSaleShow(): Boolean {
        val mContext = ContextUtils.getContext()
        // Unlike hasAfterSaleService, this also requires a non-tablet brand phone on domestic
        // builds.
        return domesticOrHasUrl(getServiceCenterUrl(mContext)) && isOppo()
    }
}
