/*
 * Stand-in for the vendor UI library's COUIUnitConversionUtils: formats a byte count as a short
 * size label, in units of 1024 (f) or of 1000 (e).
 */
package com.garberex.appcompat.unitconversionutil;

import android.content.Context;

import java.text.DecimalFormat;

public class COUIUnitConversionUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    public COUIUnitConversionUtils(Context context) {
    }

    /** Size label in units of 1024. */
    public String f(long bytes) {
        return format(bytes, 1024);
    }

    /** Size label in units of 1000. */
    public String e(long bytes) {
        return format(bytes, 1000);
    }

    private static String format(long bytes, int base) {
        double value = bytes;
        int unit = 0;
        while (value >= base && unit < UNITS.length - 1) {
            value /= base;
            unit++;
        }
        return new DecimalFormat("0.##").format(value) + " " + UNITS[unit];
    }
}
