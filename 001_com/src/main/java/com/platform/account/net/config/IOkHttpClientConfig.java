/*
 * Declares the settings a caller supplies for building an OkHttp client: socket and TLS factories,
 * trust manager, hostname verifier, three timeouts, an event listener or its factory, and
 * interceptors.
 */
package com.platform.account.net.config;

import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.EventListener;
import okhttp3.Interceptor;

public interface IOkHttpClientConfig {

    SocketFactory socketFactory();

    SSLSocketFactory sslSocketFactory();

    X509TrustManager trustManager();

    HostnameVerifier hostnameVerifier();

    int readTimeout();

    int writeTimeout();

    int connectTimeout();

    EventListener.Factory eventListenerFactory();

    List<Interceptor> interceptors();

    EventListener eventListener();
}
