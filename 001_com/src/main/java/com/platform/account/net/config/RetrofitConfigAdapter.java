/*
 * Gives every Retrofit config method a null default so a subclass overrides only the parts it
 * supplies. It is abstract without abstract methods, so it is never instantiated directly.
 */
package com.platform.account.net.config;

import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.CallAdapter;
import retrofit2.Converter;

/**
 * 每个方法均有默认实现, 因此部分自定义功能可选择该adapter
 */
public abstract class RetrofitConfigAdapter implements IRetrofitConfig{
    @Override
    public List<Converter.Factory> converterFactories() {
        return null;
    }

    @Override
    public Executor callbackExecutor() {
        return null;
    }

    @Override
    public List<CallAdapter.Factory> callAdapterFactories() {
        return null;
    }
}
