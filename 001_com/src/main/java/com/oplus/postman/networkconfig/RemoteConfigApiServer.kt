/*
 * Builds one shared Retrofit client for the region config endpoint when the object is first used,
 * then sends the device's region mark to it. Each requestRegionConfig call reads the region mark
 * again, puts it in the body map, and adds the cached use_for header.
 */
package com.oplus.postman.networkconfig

import android.util.ArrayMap
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.SystemPropertiesUtils
import com.oplus.postmanservice.lib.RetrofitHelper
import com.oplus.postmanservice.lib.result.Result
import io.reactivex.rxjava3.core.Observable

object RemoteConfigApiServer {

    private const val TAG = "RemoteConfigApiServer"

    private const val PARAMS_REGION_MARK = "regionMark"

    /**
     * Built once when the object initializes, so the host is fixed for the whole process and later
     * property changes are ignored.
     */
    private val mRemoteConfigApi: RemoteConfigApi = RetrofitHelper.createService(RemoteConfigApi::class.java, getHost())

    // test param
    private const val ENVIRONMENT_PARAM_TEST = "ftm_param_test"
    private var mUserFor: String? = null
    fun requestRegionConfig(): Observable<Result<RemoteConfigData>> {
        val params: MutableMap<String, String> = ArrayMap()
        params[PARAMS_REGION_MARK] = SystemPropertiesUtils.getRegionMark()

        return mRemoteConfigApi.requestRegionConfig(getUserFor(), params)
    }

    private const val HOST =  "https://config-server.example/"

    // the host can be overridden through the ftm_debug and ftm_update_url system properties
    private const val ENVIRONMENT_DEBUG = "ftm_debug"
    private const val ENVIRONMENT_DEBUG_FLOG = "true"
    private const val ENVIRONMENT_URL = "ftm_update_url"
    /**
     * Only the exact string "true" enables the override. An override URL must end in "/", as
     * Retrofit requires of a base URL, because the endpoint path is resolved against it.
     */
    private fun getHost(): String {
        val debug = SystemPropertiesUtils.get(ENVIRONMENT_DEBUG, "")
        Log.i(TAG, "debug=$debug")
        return if (ENVIRONMENT_DEBUG_FLOG == debug) {
            SystemPropertiesUtils.get(ENVIRONMENT_URL, HOST)
        } else {
            HOST
        }
    }

    // the use_for header value is read once from the ftm_param_test system property
    private fun getUserFor(): String? {
        if (mUserFor == null) {
            mUserFor = SystemPropertiesUtils.get(ENVIRONMENT_PARAM_TEST, "")
        }
        Log.i(TAG, "use_for=$mUserFor")
        return mUserFor
    }
}
