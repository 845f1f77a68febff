/*
 * Lets the host app supply network settings: a debug flag, an SSL on/off switch, the TLS trust
 * components, and optional Retrofit call adapter and converter factories that NetworkModule reads
 * through a weak reference.
 */
package com.platform.account.net.netrequest.uc;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import retrofit2.CallAdapter;
import retrofit2.Converter;

/**
 * 网络请求配置适配器
 */
public interface INetConfigProvider {

    boolean isDebugEnabled();

    boolean isSslDisabled();
    // ==========SSL-Config==========
    SSLSocketFactory getSslSocketFactory();

    X509TrustManager getTrustManager();

    HostnameVerifier getHostnameVerifier();

    // ==========Other-Config==========
    CallAdapter.Factory getCallAdapterFactory();

    Converter.Factory getConverterFactory();

}
