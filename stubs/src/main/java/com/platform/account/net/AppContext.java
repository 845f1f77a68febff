package com.platform.account.net;

import android.content.Context;

import com.platform.account.net.app.AppConfig;

/**
 * Stand-in (account SDK network layer): the context and the host's network config; both stay
 * unset until the host installs them.
 */
public final class AppContext {
    private static Context sContext;
    private static AppConfig sConfig;

    private AppContext() {
    }

    public static void init(Context context, AppConfig config) {
        sContext = context.getApplicationContext();
        sConfig = config;
    }

    public static Context getContext() {
        return sContext;
    }

    public static AppConfig getConfig() {
        return sConfig;
    }
}
