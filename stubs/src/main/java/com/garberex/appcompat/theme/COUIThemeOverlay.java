/*
 * Stand-in for the vendor UI library's COUIThemeOverlay, which applies the user's desktop colour
 * scheme to a context: the stand-in knows no custom scheme (flag 0) and applies nothing.
 */
package com.garberex.appcompat.theme;

import android.content.Context;
import android.content.res.Configuration;

public class COUIThemeOverlay {
    private static final COUIThemeOverlay INSTANCE = new COUIThemeOverlay();

    public static COUIThemeOverlay i() {
        return INSTANCE;
    }

    /** Applies the theme overlays to the context. */
    public void b(Context context) {
    }

    /** The desktop style flags of the configuration (0: default scheme). */
    public long f(Configuration configuration) {
        return 0L;
    }

    /** Same as {@link #i()}. */
    public static COUIThemeOverlay h() {
        return INSTANCE;
    }

    /** Same as {@link #b(Context)}. */
    public void a(Context context) {
        b(context);
    }
}
