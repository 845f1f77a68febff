/*
 * Creates Retrofit instances for a base URL through a lazily created singleton. createRetrofit and
 * getRetrofit build a fresh OkHttp client from CloudOkHttpProvider on every call. buildRetrofit
 * accepts any client and layers on the app config's converter factories, call adapter factories
 * and callback executor. CloudGsonConverterFactory is always appended last.
 */
package com.platform.account.net.netrequest.provider;

import com.platform.account.net.AppContext;
import com.platform.account.net.config.IRetrofitConfig;
import com.platform.account.net.netrequest.converter.CloudGsonConverterFactory;

import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class CloudRetrofitProvider {

    /**
     * The field is volatile so that the double-checked locking in getInstance cannot hand another
     * thread a reference to an instance that is not fully constructed.
     */
    public static volatile CloudRetrofitProvider instance = null;

    /**
     * 获取CloudRetrofitProvider实例
     */
    public static CloudRetrofitProvider getInstance() {
        if (instance == null) {
            synchronized (CloudRetrofitProvider.class) {
                if (instance == null) {
                    instance = new CloudRetrofitProvider();
                }
            }
        }
        return instance;
    }

    /**
     * 创建Retrofit实例，默认使用CloudGsonConverterFactory
     *
     * @param baseUrl 基础URL
     * @return 构建好的Retrofit实例
     */
    public final Retrofit createRetrofit(String baseUrl) {
        return buildRetrofit(baseUrl, CloudOkHttpProvider.getOkHttpClient());
    }

    /**
     * Retrofit.Builder.baseUrl rejects a null or unparsable URL, and Retrofit expects a base URL
     * with path segments to end in a slash.
     */
    public final Retrofit buildRetrofit(String baseUrl, OkHttpClient okHttpClient) {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(baseUrl);
        retrofitBuilder.client(okHttpClient);

        IRetrofitConfig retrofitConfig = AppContext.getConfig() == null ? null : AppContext.getConfig().getRetrofitConfig();
        if (retrofitConfig != null) {
            // 添加自定义转换器工厂
            if (retrofitConfig.converterFactories() != null) {
                // Retrofit tries converter factories in the order they were added, so configured
                // converters get the first chance to handle a type before the Gson fallback below.
                for (Converter.Factory converterFactory : retrofitConfig.converterFactories()) {
                    retrofitBuilder.addConverterFactory(converterFactory);
                }
            }

            // 添加自定义调用适配器工厂
            if (retrofitConfig.callAdapterFactories() != null) {
                for (CallAdapter.Factory callAdapterFactory : retrofitConfig.callAdapterFactories()) {
                    retrofitBuilder.addCallAdapterFactory(callAdapterFactory);
                }
            }

            // 回调的线程池
            if (retrofitConfig.callbackExecutor() != null) {
                retrofitBuilder.callbackExecutor(retrofitConfig.callbackExecutor());
            }
        }

        // 最后添加CloudGsonConverterFactory
        retrofitBuilder.addConverterFactory(CloudGsonConverterFactory.create());

        return retrofitBuilder.build();
    }

    public Retrofit getRetrofit(String baseUrl) {
        return createRetrofit(baseUrl);
    }

}
