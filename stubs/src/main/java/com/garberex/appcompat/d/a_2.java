/*
 * Stand-in for the vendor UI library's dark-mode helper under the shrunk class name that some
 * callers use: the in-tree COUIDarkModeUtil's isDarkMode and setForceDarkAllowed.
 */
package com.garberex.appcompat.d;

import android.content.Context;
import android.view.View;

import com.garberex.appcompat.darkmode.COUIDarkModeUtil;

public class a_2 {
    public static boolean a(Context context) {
        return COUIDarkModeUtil.isDarkMode(context);
    }

    public static void a(View view, boolean allowed) {
        COUIDarkModeUtil.setForceDarkAllowed(view, allowed);
    }
}
