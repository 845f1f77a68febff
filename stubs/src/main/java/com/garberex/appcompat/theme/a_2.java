/*
 * Stand-in for the vendor UI library's theme overlay under the shrunk class name that some callers
 * use: a() is the one COUIThemeOverlay.
 */
package com.garberex.appcompat.theme;

public class a_2 {
    public static COUIThemeOverlay a() {
        return COUIThemeOverlay.i();
    }
}
