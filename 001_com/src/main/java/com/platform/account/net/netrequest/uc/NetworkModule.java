/*
 * Configures a per-base-URL network stack and lazily builds one OkHttpClient and one Retrofit from
 * it. A Builder collects the base URL, the SSL switch, the header manager, event listeners and
 * interceptor insert helpers, and build copies them into the module. The config provider is read
 * from a static weak reference that all builders share. On the first getOkHttpClient call, the
 * module applies fixed timeouts, SSL from the provider, a default interceptor chain merged with
 * the helpers' pre, mid and post interceptors, and the event listeners, then caches the client.
 * getRetrofit wraps that cached client with converters and call adapters from the provider and the
 * builder.
 */
package com.platform.account.net.netrequest.uc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.platform.account.net.AppContext;
import com.platform.account.net.app.AppEnv;
import com.platform.account.net.config.IBizHeaderManager;
import com.platform.account.net.log.CloudNetRequestLog;
import com.platform.account.net.netrequest.header.UCDefaultBizHeader;
import com.platform.account.net.netrequest.interceptor.CloudHostConfigInterceptor;
import com.platform.account.net.netrequest.interceptor.CloudLoggingInterceptor;
import com.platform.account.net.netrequest.interceptor.CloudReplaceHostInterceptor;
import com.platform.account.net.utils.TapHttpInvokeHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求参数配置类
 */
public final class NetworkModule {

    /**
     * Only the base URL is fixed at construction. The other fields are set through the setters or
     * assigned directly, and build passes the same interceptor list and helper list to the module
     * without copying them.
     */
    public static final class Builder {

        public final String baseUrl;

        public final LinkedList<Interceptor> interceptors;

        public final List<InterceptorInsertHelper> insertHelpers;

        public CallAdapter.Factory callAdapterFactory;

        public AtomicInteger insertIndex;

        /**
         * Static, so a provider set here applies to every Builder and every module built
         * afterwards. The weak reference lets the provider be collected, after which SSL setup and
         * the provider's Retrofit factories are skipped.
         */
        public static WeakReference<INetConfigProvider> providerRef;

        public boolean sslEnabled;

        public Object tag;

        public IBizHeaderManager bizHeaderManager;

        public EventListener eventListener;

        public EventListener.Factory eventListenerFactory;


        public Builder(String baseUrl) {
            this.baseUrl = baseUrl;
            interceptors = new LinkedList<>();
            insertHelpers = new ArrayList<>();
        }

        public static CallAdapter.Factory getCallAdapterFactory(Builder builder) {
            return builder.callAdapterFactory;
        }

        public NetworkModule build() {
            return new NetworkModule(this);
        }

        /**
         * 设置 SSL 配置开关
         *
         * @param sslEnabled true 表示启用 SSL 配置，false 表示禁用
         * @return 当前 Builder 实例以支持链式调用
         */
        public Builder setSslEnabled(boolean sslEnabled) {
            this.sslEnabled = sslEnabled;
            return this;
        }


        /**
         * 设置业务请求头管理器
         * 如果传递的headerManager为null，则忽略
         */
        public Builder setBizHeaderManager(IBizHeaderManager headerManager) {
            // Ignoring null lets an earlier non-null manager survive a later null call.
            if (headerManager == null) {
                // 为null时忽略
                return this;
            }
            this.bizHeaderManager = headerManager;
            return this;
        }
    }

    /**
     * Each default method returns an empty new list, so an implementation only overrides the
     * stages it needs.
     */
    public interface InterceptorInsertHelper {
        /**
         * 前置插入
         *
         * @return The interceptors
         */
        default List<Interceptor> getPreInterceptors() {
            return new ArrayList<>();
        }

        /**
         * 中置插入
         *
         * @return The interceptors
         */
        default List<Interceptor> getMidInterceptors() {
            return new ArrayList<>();
        }

        /**
         * 后置插入
         *
         * @return The interceptors
         */
        default List<Interceptor> getPostInterceptors() {
            return new ArrayList<>();
        }
    }

    public final LinkedList<Interceptor> interceptors;

    public final String baseUrl;

    public AtomicInteger insertIndex;

    public final boolean sslEnabled;

    public EventListener eventListener;

    public EventListener.Factory eventListenerFactory;

    public final CallAdapter.Factory callAdapterFactory;

    public final List<InterceptorInsertHelper> insertHelpers;

    public final IBizHeaderManager bizHeaderManager;

    public final Object tag;

    public final WeakReference<INetConfigProvider> providerRef;


    public NetworkModule(Builder builder) {
        this.sslEnabled = builder.sslEnabled;
        this.baseUrl = builder.baseUrl;
        this.interceptors = builder.interceptors;
        this.providerRef = Builder.providerRef;
        this.tag = builder.tag;
        this.bizHeaderManager = builder.bizHeaderManager;
        this.insertIndex = builder.insertIndex;
        this.eventListener = builder.eventListener;
        this.eventListenerFactory = builder.eventListenerFactory;
        this.insertHelpers = builder.insertHelpers;
        this.callAdapterFactory = Builder.getCallAdapterFactory(builder);
    }

    public static void log(String message) {
        CloudNetRequestLog.info("Net", message);
    }

    public final void addPreInterceptors() {
        for (InterceptorInsertHelper helper : insertHelpers) {
            List<Interceptor> interceptors = helper.getPreInterceptors();
            // getAndAdd returns the current insert position and then advances it by the batch
            // size, so successive batches land in order. With the index at 0 and batches of 2 and
            // 1, they go to positions 0-1 and 2.
            this.interceptors.addAll(insertIndex.getAndAdd(interceptors.size()), interceptors);
        }
    }

    public final void addPostInterceptors() {
        for (InterceptorInsertHelper helper : insertHelpers) {
            List<Interceptor> interceptors = helper.getPostInterceptors();
            this.interceptors.addAll(insertIndex.getAndAdd(interceptors.size()), interceptors);
        }
    }

    public final void addMidInterceptors() {
        for (InterceptorInsertHelper helper : insertHelpers) {
            List<Interceptor> interceptors = helper.getMidInterceptors();
            this.interceptors.addAll(insertIndex.getAndAdd(interceptors.size()), interceptors);
        }
    }

    public final void applyInterceptors(OkHttpClient.Builder builder) {
        // Returning early on an empty list leaves the OkHttp builder without application
        // interceptors.
        if (Lists.isEmpty(interceptors)) return;
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
    }

    public final CloudLoggingInterceptor createLoggingInterceptor() {
        CloudLoggingInterceptor loggingInterceptor = new CloudLoggingInterceptor(NetworkModule::log);
        // BODY logging applies only when a config exists and its environment is not RELEASE; a
        // null config gets BASIC.
        if (AppContext.getConfig() != null && AppContext.getConfig().getAppEnv() != AppEnv.RELEASE) {
            loggingInterceptor.setLevel(CloudLoggingInterceptor.Level.BODY);
        } else {
            loggingInterceptor.setLevel(CloudLoggingInterceptor.Level.BASIC);
        }
        return loggingInterceptor;
    }

    public final Interceptor createSecurityInterceptor() {
        return new SecurityRequestInterceptor(bizHeaderManager);
    }

    /**
     * A module without a header manager falls back to UCDefaultBizHeader, while the security
     * interceptor receives the field as it is, possibly null.
     */
    public final HeaderInterceptor createHeaderInterceptor() {
        IBizHeaderManager header = bizHeaderManager;
        if (header == null) {
            header = new UCDefaultBizHeader();
        }
        return new HeaderInterceptor(AppContext.getContext(), header);
    }

    public final Gson createGson() {
        return new GsonBuilder().create();
    }

    /**
     * 获取OkHttpClient实例
     *
     * @return OkHttp客户端实例
     */
    public OkHttpClient getOkHttpClient() {
        // The client is built once and then reused. Because of that, the default interceptors are
        // inserted only once. addDefaultInterceptors has to run before applyInterceptors, or the
        // defaults would be missing from the client.
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = createOkHttpClientBuilder();
            applySsl(builder);
            addDefaultInterceptors();
            applyInterceptors(builder);
            applyEventListeners(builder);
            okHttpClient = builder.build();
        }
        return okHttpClient;
    }


    public OkHttpClient okHttpClient;

    public Retrofit retrofit;

    /**
     * 获取Retrofit实例
     *
     * @return Retrofit实例
     */
    public Retrofit getRetrofit() {
        if (retrofit == null) {
            Gson gson = createGson();
            // getOkHttpClient also builds and caches the client if needed, so the Retrofit and any
            // direct user share one client.
            retrofit = createRetrofitBuilder(gson)
                    .client(getOkHttpClient())
                    .build();
        }
        return retrofit;
    }

    /**
     * 创建并配置 Retrofit 构建器实例。
     * <p>
     * 此方法用于初始化 Retrofit 实例的配置，包括添加转换器工厂、调用适配器工厂及基础 URL。
     * 配置内容依赖于 INetConfigProvider 提供的具体配置项，若未设置则不添加相应工厂。
     *
     * @param gson 将被用于 GsonConverterFactory 的解析库
     * @return 已配置好的 Retrofit.Builder 实例
     */
    public final Retrofit.Builder createRetrofitBuilder(Gson gson) {
        Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit picks the first factory that accepts a type. The provider's converter is
        // therefore tried before the Gson converter added last, and the provider's call adapter
        // before the builder's.
        if (providerRef != null && providerRef.get() != null) {
            INetConfigProvider configProvider = providerRef.get();
            if (configProvider.getConverterFactory() != null) {
                builder.addConverterFactory(configProvider.getConverterFactory());
            }

            if (configProvider.getCallAdapterFactory() != null) {
                builder.addCallAdapterFactory(configProvider.getCallAdapterFactory());
            }
        }

        if (callAdapterFactory != null) {
            builder.addCallAdapterFactory(callAdapterFactory);
        }
        return builder.addConverterFactory(GsonConverterFactory.create(gson)).baseUrl(baseUrl);
    }

    /**
     * 创建OkHttpClient构建器
     *
     * @return OkHttpClient构建器
     */
    public OkHttpClient.Builder createOkHttpClientBuilder() {
        // Connect timeout is 5 seconds, and read and write timeouts are 30. Nothing in this class
        // changes them later.
        return new OkHttpClient.Builder()
                // 设置连接超时时间为5秒
                .connectTimeout(5, TimeUnit.SECONDS)
                // 设置读取超时时间为30秒
                .readTimeout(30, TimeUnit.SECONDS)
                // 设置写入超时时间为30秒
                .writeTimeout(30, TimeUnit.SECONDS);
    }

    public final void addDefaultInterceptors() {
        // A null index starts insertion at 0, so the defaults and helper interceptors go in front
        // of any interceptors already in the builder's list. With [A, B] already present and one
        // pre helper interceptor P, the result is [P, header, host config, replace host, mid...,
        // logging, security, post..., A, B].
        if (insertIndex == null) {
            insertIndex = new AtomicInteger(0);
        }

        addPreInterceptors();
        interceptors.add(insertIndex.getAndIncrement(), createHeaderInterceptor());
        interceptors.add(insertIndex.getAndIncrement(), new CloudHostConfigInterceptor());
        interceptors.add(insertIndex.getAndIncrement(), new CloudReplaceHostInterceptor());
        addMidInterceptors();
        interceptors.add(insertIndex.getAndIncrement(), createLoggingInterceptor());
        interceptors.add(insertIndex.getAndIncrement(), createSecurityInterceptor());
        addPostInterceptors();
    }

    public final void applyEventListeners(OkHttpClient.Builder builder) {
        if (eventListener != null) {
            builder.eventListener(eventListener);
        }

        if (eventListenerFactory != null) {
            builder.eventListenerFactory(eventListenerFactory);
        }
    }

    public final void applySsl(OkHttpClient.Builder builder) {
        // Nothing happens without a live provider. With one, TapHttpInvokeHelper.configure always
        // runs, even when SSL is switched off below.
        if (providerRef != null && providerRef.get() != null) {
            TapHttpInvokeHelper.configure(AppContext.getContext(), builder, tag);
            INetConfigProvider configProvider = providerRef.get();
            // Custom TLS is applied only when the builder enabled SSL and the provider has not
            // disabled it.
            if (!sslEnabled || configProvider.isSslDisabled()) {
                return;
            }

            SSLSocketFactory sslSocketFactory = configProvider.getSslSocketFactory();
            X509TrustManager trustManager = configProvider.getTrustManager();
            HostnameVerifier hostnameVerifier = configProvider.getHostnameVerifier();
            // All three TLS parts must be present; if any is missing, none is applied and OkHttp's
            // defaults remain.
            if (sslSocketFactory == null || trustManager == null || hostnameVerifier == null) {
                return;
            }

            // SSL配置
            builder.sslSocketFactory(sslSocketFactory, trustManager);
            builder.hostnameVerifier(hostnameVerifier).sslSocketFactory(sslSocketFactory, trustManager);
        }
    }

}
