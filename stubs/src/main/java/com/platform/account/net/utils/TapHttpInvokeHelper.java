package com.platform.account.net.utils;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * Stand-in (account SDK network layer): the hook where the vendor's own network stack adds itself
 * to a client. This build has no such stack, so the client stays as okhttp builds it.
 */
public final class TapHttpInvokeHelper {
    private TapHttpInvokeHelper() {
    }

    public static void configure(Context context, OkHttpClient.Builder builder, Object tag) {
    }
}
