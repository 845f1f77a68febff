/*
 * Retrofit interface for the update server. It declares three POST endpoints, each sending a
 * use_for header plus a request body, and each returns an RxJava Observable of the parsed reply.
 * The paths are relative to the base URL that UpdateApiService passes to RetrofitHelper. With
 * Retrofit's RxJava adapter, no request is sent until the Observable is subscribed.
 */
package com.oplus.postmanservice.updater;

import com.oplus.postmanservice.updater.appcenter.PrivilegeDtoResult;
import com.oplus.postmanservice.updater.appcenter.PrivilegeRequestInfo;
import com.oplus.postmanservice.updater.appcenter.UpdateDtoResult;
import com.oplus.postmanservice.updater.appcenter.UpdateWrapRequestInfo;
import com.oplus.postmanservice.updater.plugin.PluginParam;
import com.oplus.postmanservice.updater.plugin.PluginResult;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface UpdateApi {

    @POST("api/app/store/token")
    Observable<PrivilegeDtoResult> getPrivilegeToken(@Header("use_for") String useFor,
                                                     @Body PrivilegeRequestInfo privilegeRequestInfo);

    @POST("api/app/store/checkUpdate")
    Observable<UpdateDtoResult> checkAppUpdate(@Header("use_for") String useFor,
                                               @Body UpdateWrapRequestInfo requestInfo);

    @POST("api/tool/plugin/checkUpdate")
    Observable<PluginResult> checkPluginUpdate(@Header("use_for") String useFor,
                                               @Body PluginParam param);
}
