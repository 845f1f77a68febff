/*
 * Retrofit response converter that reads the whole body as a string and parses it with Gson into
 * the type given at construction.
 */
package com.platform.account.net.netrequest.converter;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.platform.account.net.log.CloudNetRequestLog;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 返回对象解析器，Gson解析器
 */
@Keep
public class CloudGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private static final String TAG = "CloudGsonResponseBodyConverter";

    private Gson gson;
    private Type type;

    public CloudGsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        // Read before the try block, so an IOException from string() reaches Retrofit instead of
        // being logged.
        String stringValue = responseBody.string();
        try {
            return gson.fromJson(stringValue, type);
        } catch (Exception e) {
            CloudNetRequestLog.error(TAG, "convert Exception " + e.getMessage());
            return null;
        } finally {
            responseBody.close();
        }
    }


}
