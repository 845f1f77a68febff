package com.oplus.postmanservice.remotediagnosis.http;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RemoteApi {

    /**
     * Sending the user’s authorization credentials (authorization code) to the server.
     *
     * @param authorizeParam authorizeParam
     * @return result
     */
    @POST("stage-api/api/authorize")
    Observable<RemoteResult<String>> authorize(@Body AuthorizeParam authorizeParam);

    /**
     * Requesting a connection with the verification code.
     *
     * @param verifyParam verifyParam
     * @return ConnectInfo
     */
    @POST("stage-api/api/asdt/verify/v2")
    Observable<RemoteResult<ConnectInfo>> verify(@Body VerifyParam verifyParam);
}
