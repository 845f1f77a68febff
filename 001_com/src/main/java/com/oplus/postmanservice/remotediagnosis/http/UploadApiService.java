/*
 * Singleton wrapper that posts detect-info JSON to the upload server through a Retrofit API built
 * once with the upload URL. It returns an Observable subscribed on the io scheduler.
 */
package com.oplus.postmanservice.remotediagnosis.http;

import com.oplus.postmanservice.lib.RetrofitHelper;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class UploadApiService {
    private final UploadApi mUploadApi;

    private UploadApiService() {
        // The upload URL is read only here, when the holder class first loads, so later changes to
        // the URL do not reach this instance.
        mUploadApi = RetrofitHelper.createService(UploadApi.class, HttpHelper.getUploadUrl());
    }

    public static final UploadApiService getInstance() {
        return SingletonHolder.getInstance();
    }

    public Observable<RemoteResult<Integer>> detectInfo(String json) {
        // The string is sent as-is with an application/json content type; unlike the remote API,
        // no interceptor is attached here.
        return mUploadApi
            .detectInfo(RequestBody.create(json, MediaType.parse("application/json")))
            .subscribeOn(Schedulers.io());
    }

    public static class SingletonHolder {
        private static final UploadApiService INSTANCE = new UploadApiService();

        private SingletonHolder() {
        }

        public static UploadApiService getInstance() {
            return INSTANCE;
        }
    }
}
