/*
 * Declares the Retrofit builder parts a caller may supply: converter factories, callback executor
 * and call adapter factories.
 */
package com.platform.account.net.config;

import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.CallAdapter;
import retrofit2.Converter;

public interface IRetrofitConfig {

    List<Converter.Factory> converterFactories();

    Executor callbackExecutor();

    List<CallAdapter.Factory> callAdapterFactories();
}
