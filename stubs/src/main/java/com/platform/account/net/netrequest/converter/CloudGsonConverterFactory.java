package com.platform.account.net.netrequest.converter;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/** Stand-in (account SDK network layer): reads response bodies with Gson. */
public final class CloudGsonConverterFactory extends Converter.Factory {
    private final Gson gson = new Gson();

    public static CloudGsonConverterFactory create() {
        return new CloudGsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new CloudGsonResponseBodyConverter<>(gson, type);
    }
}
