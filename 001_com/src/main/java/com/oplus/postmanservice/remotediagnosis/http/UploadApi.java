package com.oplus.postmanservice.remotediagnosis.http;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UploadApi {
    /**
     * Uploads detect info to the server.
     *
     * @param requestBody RequestBody
     * @return Observable
     */
    @POST("/dfs-diag-app/api/diag/detectInfo")
    Observable<RemoteResult<Integer>> detectInfo(@Body RequestBody requestBody);
}
