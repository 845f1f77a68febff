/*
 * Retrofit endpoint that POSTs a body map with a use_for header and emits the parsed region
 * configuration as an Observable.
 */
package com.oplus.postman.networkconfig

import com.oplus.postmanservice.lib.result.Result
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface RemoteConfigApi {

    @POST("api/core/service/regionMark")
    fun requestRegionConfig(@Header("use_for") userFor: String?, @Body params: Map<String, String>):Observable<Result<RemoteConfigData>>
}
