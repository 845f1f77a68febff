package com.platform.usercenter.common.util;

import android.content.Context;

/** Stand-in (account SDK): keeps the application context (e is the SDK's shrunk name). */
public final class AcAppHelper {
    private static Context sContext;

    private AcAppHelper() {
    }

    public static void e(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
