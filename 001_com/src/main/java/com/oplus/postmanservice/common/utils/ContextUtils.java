package com.oplus.postmanservice.common.utils;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand. The Application (and the
 * plug-in's CommonInitializer) call init() first; getContext() returns null before that.
 */
public class ContextUtils {
    private static volatile Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
