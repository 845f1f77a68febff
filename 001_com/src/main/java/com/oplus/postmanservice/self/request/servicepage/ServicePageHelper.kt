/*
 * Builds and caches the request body for the service page lookup from device, locale, system and
 * app version details. On its first call, getRequestData builds that body. Later calls only
 * replace the ids on the cached object, so every caller gets the same shared instance. It also
 * picks a default page address and a settings key, each chosen by whether the test environment is
 * active.
 */
package com.oplus.postmanservice.self.request.servicepage

import android.text.TextUtils
import com.garberex.appcompat.version.COUIVersionUtil
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.DeviceInfoUtils
import com.oplus.postmanservice.common.utils.JudgeUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.SystemUtils
import com.oplus.postmanservice.common.utils.toJson
import com.oplus.postmanservice.remotediagnosis.util.Utils
import java.util.Locale

object ServicePageHelper {
    private const val TAG = "ServicePageHelper"
    private const val MY_OPPO_PACKAGE = "com.oplus.member"
    /**
     * Stays null until the first getRequestData call and is then reused, with only its ids
     * replaced.
     */
    private var mRequestData: ServicePageRequestData? = null

    private fun buildRequestData(idsList: List<String>):ServicePageRequestData {
        val data = ServicePageRequestData()

        data.deviceModel = DeviceInfoUtils.getModel()
        // Falls back to the model when the name is empty, so an empty name makes marketName equal
        // deviceModel.
        data.marketName = DeviceInfoUtils.getName().let {
            if (TextUtils.isEmpty(it)) {
                data.deviceModel
            } else {
                it
            }
        }
        data.ids = idsList
        data.settingCountry = Locale.getDefault().country
        data.language = SystemUtils.getLanguage()
        data.deviceType = DeviceInfoUtils.getDeviceType()
        data.myOppoVersion =
            JudgeUtils.getTargetAppVersion(ContextUtils.getContext(), MY_OPPO_PACKAGE).toInt()
        data.openId = SystemUtils.getStdID(ContextUtils.getContext())
        data.brand = DeviceInfoUtils.getBrand()
        data.osLevel = COUIVersionUtil.c()

        Log.i(TAG, data.toJson())
        mRequestData = data
        return data
    }

    fun getRequestData(idsList: List<String>): ServicePageRequestData {
        if (mRequestData == null) {
            buildRequestData(idsList)
        }else{
            // This changes the shared instance, so an object handed out earlier now carries the
            // new ids too.
            mRequestData!!.ids = idsList
            Log.d(TAG, "update request Data: ${mRequestData!!.toJson()}")
        }
        return mRequestData!!
    }

    /**
     * Outside the test environment this returns an empty string, not null, even though the return
     * type allows null.
     */
    fun getDefaultServicePage(): String? {
        return if (Utils.isTestEnvironment()) {
            "https://service-test-cn.example"
        } else {
            ""
        }
    }

    fun getSaleServiceKey(): String {
        return if (Utils.isTestEnvironment()) {
            "dfx_diagnosis_test_special_service_page_url"
        } else {
            "dfx_diagnosis_special_service_page_url"
        }
    }
}
