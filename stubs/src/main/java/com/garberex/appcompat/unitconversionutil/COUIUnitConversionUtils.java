/*
 * Stand-in for the vendor UI library's COUIUnitConversionUtils: formats a size in bytes with the
 * largest unit that keeps it at 1 or more, in steps of 1024 (f) or 1000 (e).
 */
package com.garberex.appcompat.unitconversionutil;

import android.content.Context;

import java.util.Locale;

public class COUIUnitConversionUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};
    private final Locale locale;

    public COUIUnitConversionUtils(Context context) {
        locale = context.getResources().getConfiguration().getLocales().get(0);
    }

    /** Formats in steps of 1000. */
    public String e(long bytes) {
        return format(bytes, 1000);
    }

    /** Formats in steps of 1024. */
    public String f(long bytes) {
        return format(bytes, 1024);
    }

    private String format(long bytes, int step) {
        if (bytes < 0) {
            throw new IllegalArgumentException("negative size " + bytes);
        }
        double value = bytes;
        int unit = 0;
        while (value >= step && unit < UNITS.length - 1) {
            value /= step;
            unit++;
        }
        return unit == 0 ? bytes + " " + UNITS[0]
                : String.format(locale, "%.2f %s", value, UNITS[unit]);
    }
}
