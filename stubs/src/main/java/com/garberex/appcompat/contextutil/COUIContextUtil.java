/*
 * Stand-in for the vendor UI library's COUIContextUtil: resolves a colour attribute against the
 * context's theme.
 */
package com.garberex.appcompat.contextutil;

import android.content.Context;
import android.content.res.TypedArray;

public class COUIContextUtil {

    public static int a(Context context, int attr) {
        return getAttrColor(context, attr);
    }

    public static int getAttrColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }
}
