/*
 * Retrofit interface that POSTs the request data to the idToUrl endpoint and emits the parsed
 * result as an RxJava Observable.
 */
package com.oplus.postmanservice.self.request.servicepage

import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface ServicePageApi {
    @POST("/oppo-api/dfx/v1/idToUrl")
    fun getSupportServicePage(@Body requestData: ServicePageRequestData): Observable<ServicePageResult>
}
