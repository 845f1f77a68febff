package com.platform.account.net.utils;

import android.content.Context;
import android.os.SystemProperties;

/** Stand-in (account SDK network layer): reads a system property. */
public final class CloudSysPropertiesUtil {
    private CloudSysPropertiesUtil() {
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return SystemProperties.getBoolean(key, defaultValue);
    }
}
