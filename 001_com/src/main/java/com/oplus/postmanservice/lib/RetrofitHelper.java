/*
 * Builds Retrofit service proxies on OkHttp clients that share fixed timeouts and a logging
 * interceptor. createService asks createHttpClient for a new client, then adds Gson conversion and
 * RxJava3 call adaptation, so service methods can return Rx types. Body logging is on only when
 * the okhttp_log system property reads exactly "true".
 */
package com.oplus.postmanservice.lib;

import com.oplus.wrapper.os.SystemProperties;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {

    public static OkHttpClient createHttpClient(Interceptor... interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Level BODY logs headers and full bodies. The property is read each time a client is
        // built, so a change affects only clients built afterwards.
        if (isHttpLogEnabled()) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        builder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(logging);
        // Caller interceptors are added after logging. The logger therefore sees each request
        // before they change it and each response after they have handled it.
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        return builder.build();
    }

    /**
     * Each call builds a new OkHttpClient. Retrofit rejects a base url whose path does not end in
     * "/". The returned proxy has the service's type.
     */
    public static <T> T createService(Class<T> serviceClass, String url, Interceptor... interceptors) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(createHttpClient(interceptors))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build().create(serviceClass);
    }

    public static boolean isHttpLogEnabled() {
        return "true".equals(SystemProperties.get("okhttp_log", null));
    }
}
