/*
 * Stand-in for the vendor UI library's context helper under the shrunk class name that some callers
 * use: a is COUIContextUtil.getAttrColor.
 */
package com.garberex.appcompat.c;

import android.content.Context;

import com.garberex.appcompat.contextutil.COUIContextUtil;

public class a_2 {
    public static int a(Context context, int attr) {
        return COUIContextUtil.getAttrColor(context, attr);
    }
}
