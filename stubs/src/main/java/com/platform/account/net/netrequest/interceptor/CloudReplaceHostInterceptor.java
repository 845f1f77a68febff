package com.platform.account.net.netrequest.interceptor;

import java.io.IOException;

import okhttp3.Response;

/** Stand-in (account SDK network layer): no host is replaced here; passes on. */
public class CloudReplaceHostInterceptor extends BaseInterceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
