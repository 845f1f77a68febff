/*
 * Stand-in for the vendor UI library's size formatter under the shrunk class name that some callers
 * use: a is COUIUnitConversionUtils.f (units of 1024), b is e (units of 1000).
 */
package com.garberex.appcompat.q;

import android.content.Context;

import com.garberex.appcompat.unitconversionutil.COUIUnitConversionUtils;

public class a_2 extends COUIUnitConversionUtils {

    public a_2(Context context) {
        super(context);
    }

    public String a(long bytes) {
        return f(bytes);
    }

    public String b(long bytes) {
        return e(bytes);
    }
}
