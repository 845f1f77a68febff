/*
 * Stand-in for the vendor UI library's version helper under its shrunk name: a() is the version
 * code of the vendor OS. The stand-in device reads it from the system property
 * ro.build.version.os_code (0, an unknown older OS, when unset).
 */
package com.garberex.appcompat.r;

import android.os.SystemProperties;

public class b_2 {
    public static int a() {
        return SystemProperties.getInt("ro.build.version.os_code", 0);
    }
}
