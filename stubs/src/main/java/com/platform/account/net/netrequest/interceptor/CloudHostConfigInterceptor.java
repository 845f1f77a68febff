package com.platform.account.net.netrequest.interceptor;

import java.io.IOException;

import okhttp3.Response;

/** Stand-in (account SDK network layer): the host config needs no change here; passes on. */
public class CloudHostConfigInterceptor extends BaseInterceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
