package com.platform.account.net.app;

import com.platform.account.net.config.IBizHeaderManager;
import com.platform.account.net.config.IOkHttpClientConfig;
import com.platform.account.net.config.IRetrofitConfig;

/** Stand-in (account SDK network layer): the host's network config; unset parts are null. */
public class AppConfig {
    private final AppEnv appEnv;
    private final IOkHttpClientConfig okHttpClientConfig;
    private final IRetrofitConfig retrofitConfig;
    private final IBizHeaderManager bizHeaderManager;
    private final String requestBizKey;

    public AppConfig(AppEnv appEnv, IOkHttpClientConfig okHttpClientConfig, IRetrofitConfig retrofitConfig,
                     IBizHeaderManager bizHeaderManager, String requestBizKey) {
        this.appEnv = appEnv;
        this.okHttpClientConfig = okHttpClientConfig;
        this.retrofitConfig = retrofitConfig;
        this.bizHeaderManager = bizHeaderManager;
        this.requestBizKey = requestBizKey;
    }

    public AppEnv getAppEnv() {
        return appEnv;
    }

    public IOkHttpClientConfig getOkHttpClientConfig() {
        return okHttpClientConfig;
    }

    public IRetrofitConfig getRetrofitConfig() {
        return retrofitConfig;
    }

    public IBizHeaderManager getBizHeaderManager() {
        return bizHeaderManager;
    }

    public String getRequestBizKey() {
        return requestBizKey;
    }
}
