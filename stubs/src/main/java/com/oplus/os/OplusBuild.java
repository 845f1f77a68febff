/*
 * Stand-in for the vendor framework's OS version: read from the system properties
 * ro.build.version.oplus.api and ro.build.version.oplus.sub_api (0 when unset).
 */
package com.oplus.os;

import android.os.SystemProperties;

public class OplusBuild {
    public static class VERSION {
        public static final int SDK_VERSION = SystemProperties.getInt("ro.build.version.oplus.api", 0);
        public static final int SDK_SUB_VERSION = SystemProperties.getInt("ro.build.version.oplus.sub_api", 0);
    }
}
