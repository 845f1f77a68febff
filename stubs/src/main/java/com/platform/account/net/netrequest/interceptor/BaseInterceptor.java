package com.platform.account.net.netrequest.interceptor;

import okhttp3.Interceptor;
import okhttp3.Request;

/** Stand-in (account SDK network layer): an interceptor that a request may opt out of. */
public abstract class BaseInterceptor implements Interceptor {
    /** A request with the header "Interceptor-Skip: true" goes out untouched. */
    protected boolean needIntercept(Request request) {
        return !"true".equals(request.header("Interceptor-Skip"));
    }
}
