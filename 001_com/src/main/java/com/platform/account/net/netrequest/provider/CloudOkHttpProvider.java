/*
 * Assembles the default OkHttp client for network requests. createOkHttpClient builds a fixed
 * chain of four interceptors (request headers, host configuration, host replacement, logging) and
 * hands it to CloudOkHttpCreator, which places any base-config interceptors ahead of them. The
 * header and logging interceptors take their settings from AppContext's configuration at creation
 * time. getOkHttpClient does not cache, so every call builds a new client.
 */
package com.platform.account.net.netrequest.provider;

import com.platform.account.net.AppContext;
import com.platform.account.net.app.AppEnv;
import com.platform.account.net.config.IBizHeaderManager;
import com.platform.account.net.log.CloudNetRequestLog;
import com.platform.account.net.netrequest.header.UCDefaultBizHeader;
import com.platform.account.net.netrequest.interceptor.CloudHostConfigInterceptor;
import com.platform.account.net.netrequest.interceptor.CloudLoggingInterceptor;
import com.platform.account.net.netrequest.interceptor.CloudReplaceHostInterceptor;
import com.platform.account.net.netrequest.uc.HeaderInterceptor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class CloudOkHttpProvider {

    public static OkHttpClient getOkHttpClient() {
        return createOkHttpClient();
    }

    public static OkHttpClient createOkHttpClient() {
        // 拦截器集合
        List<Interceptor> interceptors = new ArrayList<>();
        // 创建请求头拦截器
        HeaderInterceptor headerInterceptor = createHeaderInterceptor();
        // 创建域名配置拦截器
        CloudHostConfigInterceptor hostConfigInterceptor = new CloudHostConfigInterceptor();
        // 创建请求域名替换拦截器
        CloudReplaceHostInterceptor replaceHostInterceptor = new CloudReplaceHostInterceptor();
        // 创建日志打印拦截器
        CloudLoggingInterceptor interceptor = createLoggingInterceptor();

        // Insertion order is execution order: headers are added and the host is settled before the
        // logging interceptor runs, so the log shows the request as it was modified.
        interceptors.add(headerInterceptor);
        interceptors.add(hostConfigInterceptor);
        interceptors.add(replaceHostInterceptor);
        interceptors.add(interceptor);

        return CloudOkHttpCreator.buildClient(CloudOkHttpCreator.OkHttpClientConfig.create(interceptors));
    }

    public static HeaderInterceptor createHeaderInterceptor() {
            // A missing app config or a missing header manager both fall back to
            // UCDefaultBizHeader, so the interceptor never gets a null manager from this method.
            IBizHeaderManager headerManager = AppContext.getConfig() == null ? null : AppContext.getConfig().getBizHeaderManager();
            // 创建业务请求头拦截器
            if (headerManager == null) {
                headerManager = new UCDefaultBizHeader();
            }
            return new HeaderInterceptor(AppContext.getContext(), headerManager);
    }

    /**
     * 创建日志拦截器
     * 非生产环境下时，都使用BODY级别
     */
    public static CloudLoggingInterceptor createLoggingInterceptor() {
        CloudLoggingInterceptor interceptor = new CloudLoggingInterceptor(CloudOkHttpProvider::log);
        // BODY logging applies only when a config exists and its environment is not RELEASE. A
        // null config is treated like release and gets BASIC.
        if (AppContext.getConfig() != null && AppContext.getConfig().getAppEnv() != AppEnv.RELEASE) {
            interceptor.setLevel(CloudLoggingInterceptor.Level.BODY);
        } else {
            interceptor.setLevel(CloudLoggingInterceptor.Level.BASIC);
        }
        return interceptor;
    }

    public static void log(String message) {
        CloudNetRequestLog.info("Net", message);
    }

}
