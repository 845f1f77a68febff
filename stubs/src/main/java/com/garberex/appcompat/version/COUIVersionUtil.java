/*
 * Stand-in for the vendor UI library's COUIVersionUtil: the version code of the phone's UI system,
 * read from the system property ro.build.version.ui.code (0 when the device sets none).
 */
package com.garberex.appcompat.version;

import android.os.SystemProperties;

public class COUIVersionUtil {
    public static final String PROPERTY = "ro.build.version.ui.code";

    /** The UI system's version code. */
    public static int c() {
        return SystemProperties.getInt(PROPERTY, 0);
    }
}
