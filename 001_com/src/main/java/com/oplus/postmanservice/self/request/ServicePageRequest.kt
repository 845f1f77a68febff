/*
 * Fetches support service pages for a list of ids through a Retrofit ServicePageApi that is
 * created lazily. On the first call, it loads the remote config, reads the host under the
 * sale-service key (falling back to a default host) and builds the API, then chains the actual
 * request. Later calls reuse the cached API directly.
 */
package com.oplus.postmanservice.self.request

import com.oplus.postman.networkconfig.RemoteConfigManager
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.lib.RetrofitHelper
import com.oplus.postmanservice.self.request.servicepage.ServicePageApi
import com.oplus.postmanservice.self.request.servicepage.ServicePageHelper
import com.oplus.postmanservice.self.request.servicepage.ServicePageResult
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

object ServicePageRequest {
    private const val TAG = "ServicePageRequest"
    /**
     * This stays null until the first config load has assigned a host-specific API.
     */
    private var mServicePageApi: ServicePageApi? = null

     /**
      * fromCallable defers building the request data until subscription and runs it on io. The
      * flatMap therefore reads mServicePageApi when the data arrives, not when this method runs.
      */
     fun getSupportServicePage(idsList: List<String>): Observable<ServicePageResult> {
        // 这里判断 mServicePageApi 是否为空，为空重新加载，否则直接请求
        val resultObservable =
            Observable.fromCallable { ServicePageHelper.getRequestData(idsList) }
                .subscribeOn(Schedulers.io())
                .flatMap { customerServicePageRequest ->
                    mServicePageApi?.getSupportServicePage(customerServicePageRequest)!!
                }
        if (mServicePageApi != null) {
            return resultObservable
        }
        val saleServiceKey = ServicePageHelper.getSaleServiceKey()
        Log.d(
            TAG,
            "mServicePageApi is null, start to load hostUrl,resultObservable:"
        )
        val servicePageHostUrlObservable =
            RemoteConfigManager.getInstance().loadConfig().flatMap {
                // A missing or empty config value falls back to the default service page host.
                var host =
                    RemoteConfigManager.getInstance().getConfigByKey(saleServiceKey) as String?
                if (host.isNullOrEmpty()) {
                    host = ServicePageHelper.getDefaultServicePage()
                }
                mServicePageApi =
                    RetrofitHelper.createService(ServicePageApi::class.java, host)
                // Returning the deferred request here works because mServicePageApi is assigned
                // before resultObservable is subscribed.
                resultObservable
            }
        return servicePageHostUrlObservable
    }
}
