package com.platform.account.net.netrequest.uc;

import com.platform.account.net.config.IBizHeaderManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Stand-in (account SDK network layer): marks each request with the app that sends it. */
public class SecurityRequestInterceptor implements Interceptor {
    private final IBizHeaderManager bizHeaderManager;

    public SecurityRequestInterceptor(IBizHeaderManager bizHeaderManager) {
        this.bizHeaderManager = bizHeaderManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (bizHeaderManager != null && request.header("X-Ext-App") == null) {
            request = request.newBuilder().header("X-Ext-App", bizHeaderManager.extApp()).build();
        }
        return chain.proceed(request);
    }
}
