/*
 * Builds OkHttp clients from a mutable settings object whose defaults come from the app-wide
 * configuration held by AppContext. A caller first creates an OkHttpClientConfig through create or
 * its constructor, which merges the caller's interceptors with the base configuration. It then
 * passes that config to buildClient, which copies each value onto an OkHttpClient.Builder through
 * the static getters. The config object is the only state the two steps share. Nothing is cached,
 * so each buildClient call returns a new client.
 */
package com.platform.account.net.netrequest.provider;

import com.platform.account.net.AppContext;
import com.platform.account.net.config.IOkHttpClientConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * 用于创建OkHttp客户端，支持自定义配置
 */
public class CloudOkHttpCreator {

    /**
     * 构建OkHttp客户端
     *
     * @param config OkHttp客户端配置，为空时使用默认配置
     * @return 构建好的OkHttp客户端
     */
    public static OkHttpClient buildClient(OkHttpClientConfig config) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // A null config skips every setting below and yields OkHttp's stock client, not one using
        // the 30-second defaults of OkHttpClientConfig.
        if (config == null) {
            return builder.build();
        }

        // 连接超时时间
        builder.connectTimeout(OkHttpClientConfig.getConnectTimeout(config), TimeUnit.SECONDS);
        // 读取超时时间
        builder.readTimeout(OkHttpClientConfig.getReadTimeout(config), TimeUnit.SECONDS);
        // 写入超时时间
        builder.writeTimeout(OkHttpClientConfig.getWriteTimeout(config), TimeUnit.SECONDS);

        // Optional values are applied only when non-null, so a missing entry keeps OkHttp's own
        // default instead of clearing it.
        if (OkHttpClientConfig.getSocketFactory(config) != null) {
            builder.socketFactory(OkHttpClientConfig.getSocketFactory(config));
        }

        // OkHttp takes the SSL factory and trust manager as a pair, so if either one is absent
        // neither is applied and OkHttp's default TLS setup stays in place.
        if (OkHttpClientConfig.getSslSocketFactory(config) != null && OkHttpClientConfig.getTrustManager(config) != null) {
            builder.sslSocketFactory(OkHttpClientConfig.getSslSocketFactory(config),OkHttpClientConfig.getTrustManager(config));
        }

        if (OkHttpClientConfig.getHostnameVerifier(config) != null) {
            builder.hostnameVerifier(OkHttpClientConfig.getHostnameVerifier(config));
        }

        if (OkHttpClientConfig.getEventListener(config) != null) {
            builder.eventListener(OkHttpClientConfig.getEventListener(config));
        }

        // In OkHttp, eventListener and eventListenerFactory fill the same slot, so when both are
        // set the factory wins because it is applied second.
        if (OkHttpClientConfig.getEventListenerFactory(config) != null) {
            builder.eventListenerFactory(OkHttpClientConfig.getEventListenerFactory(config));
        }

        // 拦截器集合
        if (OkHttpClientConfig.getInterceptors(config) != null) {
            // Interceptors are added in list order, and OkHttp runs application interceptors in
            // the order they were added. The order the constructor builds therefore decides which
            // interceptor sees the request first.
            for (Interceptor interceptor : OkHttpClientConfig.getInterceptors(config)) {
                builder.addInterceptor(interceptor);
            }
        }

        return builder.build();
    }

    /**
     * OkHttp客户端配置类
     */
    public static class OkHttpClientConfig {
        /**
         * 连接超时时间(秒)
         */
        public int connectTimeout = 30;
        /**
         * 读取超时时间(秒)
         */
        public int readTimeout = 30;
        /**
         * 写入超时时间(秒)
         */
        public int writeTimeout = 30;
        /**
         * 事件监听器
         */
        public EventListener eventListener;
        /**
         * 事件监听器工厂接口
         */
        public EventListener.Factory eventListenerFactory;

        /**
         * 拦截器列表
         */
        public List<Interceptor> interceptors = new ArrayList<>();

        /**
         * 用于创建套接字的工厂
         */
        public SocketFactory socketFactory;

        /**
         * 用于安全连接的 SSL 套接字工厂
         */
        public SSLSocketFactory sslSocketFactory;

        /**
         * 用于在 TLS 握手和证书校验过程中使用的信任管理器
         */
        public X509TrustManager trustManager;

        /**
         * 用于验证在 TLS 握手过程中提供的证书是否正确托管给当前正在连接的服务器
         */
        public HostnameVerifier hostnameVerifier;


        /**
         * Defaults are 30 seconds for every timeout, and base values override them only when
         * positive. A base connectTimeout of 0 or -1 keeps 30, while 10 replaces it. The caller's
         * interceptors are copied into a new list, so later changes to the argument do not affect
         * this config.
         */
        public OkHttpClientConfig(List<Interceptor> interceptors) {
            // 添加拦截器
            if (interceptors != null) {
                this.interceptors.addAll(interceptors);
            }

            // Both the app config and its OkHttp section may be missing; in either case the config
            // keeps the field defaults plus the caller's interceptors.
            IOkHttpClientConfig baseClientConfig = AppContext.getConfig() == null ? null : AppContext.getConfig().getOkHttpClientConfig();
            if (baseClientConfig == null) {
                return;
            }

            // 连接超时时间
            if (baseClientConfig.connectTimeout() > 0) {
                this.connectTimeout = baseClientConfig.connectTimeout();
            }

            // 读取超时时间
            if (baseClientConfig.readTimeout() > 0) {
                this.readTimeout = baseClientConfig.readTimeout();
            }

            // 写入超时时间
            if (baseClientConfig.writeTimeout() > 0) {
                this.writeTimeout = baseClientConfig.writeTimeout();
            }

            if (baseClientConfig.socketFactory() != null) {
                this.socketFactory = baseClientConfig.socketFactory();
            }

            if (baseClientConfig.sslSocketFactory() != null) {
                this.sslSocketFactory = baseClientConfig.sslSocketFactory();
            }

            if (baseClientConfig.trustManager() != null) {
                this.trustManager = baseClientConfig.trustManager();
            }

            if (baseClientConfig.hostnameVerifier() != null) {
                this.hostnameVerifier = baseClientConfig.hostnameVerifier();
            }

            if (baseClientConfig.eventListener() != null) {
                this.eventListener = baseClientConfig.eventListener();
            }

            if (baseClientConfig.eventListenerFactory() != null) {
                this.eventListenerFactory = baseClientConfig.eventListenerFactory();
            }

            // 添加拦截器
            if (baseClientConfig.interceptors() != null) {
                // Base interceptors are inserted at the front, so they run before the caller's.
                // With caller [H, L] and base [X], the list becomes [X, H, L].
                this.interceptors.addAll(0, baseClientConfig.interceptors());
            }

        }

        /**
         * The getters read fields directly and throw on a null config, which is why buildClient
         * checks for null before calling any of them.
         */
        public static int getConnectTimeout(OkHttpClientConfig config) {
            return config.connectTimeout;
        }

        public static int getReadTimeout(OkHttpClientConfig config) {
            return config.readTimeout;
        }

        public static int getWriteTimeout(OkHttpClientConfig config) {
            return config.writeTimeout;
        }

        public static EventListener getEventListener(OkHttpClientConfig config) {
            return config.eventListener;
        }

        public static EventListener.Factory getEventListenerFactory(OkHttpClientConfig config) {
            return config.eventListenerFactory;
        }

        public static List<Interceptor> getInterceptors(OkHttpClientConfig config) {
            return config.interceptors;
        }

        public static SocketFactory getSocketFactory(OkHttpClientConfig config){
            return config.socketFactory;
        }

        public static SSLSocketFactory getSslSocketFactory(OkHttpClientConfig config) {
            return config.sslSocketFactory;
        }

        public static X509TrustManager getTrustManager(OkHttpClientConfig config) {
            return config.trustManager;
        }

        public static HostnameVerifier getHostnameVerifier(OkHttpClientConfig config) {
            return config.hostnameVerifier;
        }

        /**
         * 创建 OkHttp 配置
         *
         * @param interceptors 拦截器集合
         * @return 该配置的实例对象
         */
        public static OkHttpClientConfig create(List<Interceptor> interceptors) {
            return new OkHttpClientConfig(interceptors);
        }

    }

}
