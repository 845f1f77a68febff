/*
 * Adds common request headers through an OkHttp interceptor. For each request that needIntercept
 * accepts, it merges header maps from the V1 and V2 header helpers, the OpenID helper and the
 * manager's common headers. It then adds every entry with a non-empty name and value, trimmed and
 * encoded. Failures while building headers are only logged, so the request still proceeds.
 * Failures during the call itself are logged and rethrown as IOException.
 */
package com.platform.account.net.netrequest.uc;

import android.content.Context;

import com.platform.account.net.config.IBizHeaderManager;
import com.platform.account.net.log.CloudNetRequestLog;
import com.platform.account.net.netrequest.header.UCHeaderHelperV1;
import com.platform.account.net.netrequest.header.UCHeaderHelperV2;
import com.platform.account.net.netrequest.interceptor.BaseInterceptor;
import com.platform.account.net.utils.OpenIdUtil;
import com.platform.account.net.utils.StringUtil;
import com.platform.account.net.utils.UCDeviceInfoUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求头处理拦截器
 */
public class HeaderInterceptor extends BaseInterceptor {

    public final Context context;

    public final IBizHeaderManager bizHeaderManager;

    public HeaderInterceptor(Context context, IBizHeaderManager bizHeaderManager) {
        this.context = context;
        this.bizHeaderManager = bizHeaderManager;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (!needIntercept(request)) {
            // 无需拦截的请求直接放行
            CloudNetRequestLog.warn("HeaderInterceptor", "no need intercept");
            return chain.proceed(request);
        }

        try {
            Map<String, String> headersMap = UCHeaderHelperV1.buildHeaders(context, bizHeaderManager);
            // Later maps override earlier ones on the same key: V2 overrides V1, then OpenID, then
            // the manager's common headers. The map from the V1 helper must be mutable for these
            // putAll calls.
            headersMap.putAll(UCHeaderHelperV2.buildHeaders(context, bizHeaderManager));
            headersMap.putAll(OpenIdUtil.buildOpenIdHeaders(bizHeaderManager));
            if (bizHeaderManager != null && bizHeaderManager.getCommonHeader() != null) {
                headersMap.putAll(bizHeaderManager.getCommonHeader());
            }

            if (!headersMap.isEmpty()) {
                for (Map.Entry<String, String> entry : headersMap.entrySet()) {
                    String headerKey = entry.getKey();
                    String headerValue = entry.getValue();
                    // Entries with an empty name or value are skipped rather than sent as blank
                    // headers.
                    if (!StringUtil.isEmpty(headerKey) && !StringUtil.isEmpty(headerValue)) {
                        headerValue = UCDeviceInfoUtil.encodeHeaderValue(headerValue.trim());
                        // addHeader appends instead of replacing, so a header already on the
                        // request keeps its value alongside the new one. Rebuilding the request
                        // for each entry means that, if an exception occurs partway through, the
                        // headers added so far stay on the request that proceeds.
                        request = request.newBuilder().addHeader(headerKey.trim(), headerValue).build();
                    }
                }
            }
        } catch (Exception e) {
            String exceptionMsg = e.toString();
            CloudNetRequestLog.error("HeaderInterceptor", exceptionMsg);
        }

        try {
            return chain.proceed(request);
        } catch (Exception ex) {
            String exceptionMsg = ex.toString();
            CloudNetRequestLog.error("HeaderInterceptor", exceptionMsg);
            // OkHttp interceptors may only throw IOException, so any other exception, including a
            // runtime one, is wrapped. An IOException is wrapped again as well.
            throw new IOException(ex);
        }
    }
}
