/*
 * Implements every OkHttp client config method with a null or zero result, so a subclass overrides
 * only the settings it wants to change. The class is abstract although it has no abstract methods,
 * so it is used only through a subclass.
 */
package com.platform.account.net.config;

import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.EventListener;
import okhttp3.Interceptor;

/**
 * 每个方法均有默认实现, 因此部分自定义功能可选择该adapter
 */
public abstract class OkHttpClientConfigAdapter implements IOkHttpClientConfig {
    @Override
    public SocketFactory socketFactory() {
        return null;
    }

    @Override
    public SSLSocketFactory sslSocketFactory() {
        return null;
    }

    @Override
    public X509TrustManager trustManager() {
        return null;
    }

    @Override
    public HostnameVerifier hostnameVerifier() {
        return null;
    }

    /**
     * All three timeouts return 0, which code reading this config has to treat as unset; OkHttp's
     * own builder reads a 0 timeout as no timeout.
     */
    @Override
    public int readTimeout() {
        return 0;
    }

    @Override
    public int writeTimeout() {
        return 0;
    }

    @Override
    public int connectTimeout() {
        return 0;
    }

    @Override
    public EventListener.Factory eventListenerFactory() {
        return null;
    }

    /**
     * Returns null rather than an empty list, so a consumer iterating the interceptors needs a
     * null check.
     */
    @Override
    public List<Interceptor> interceptors() {
        return null;
    }

    @Override
    public EventListener eventListener() {
        return null;
    }
}
