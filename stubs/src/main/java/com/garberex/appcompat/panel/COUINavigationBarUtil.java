/*
 * Stand-in for the vendor UI library's COUINavigationBarUtil: the system navigation bar's height.
 */
package com.garberex.appcompat.panel;

import android.content.Context;
import android.content.res.Resources;

public class COUINavigationBarUtil {

    /** The navigation bar's height in pixels (0 when the system names none). */
    public static int b(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }
}
