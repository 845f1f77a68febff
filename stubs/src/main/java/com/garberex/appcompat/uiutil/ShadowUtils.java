/*
 * Stand-in for the vendor UI library's ShadowUtils: gives a view a coloured shadow.
 */
package com.garberex.appcompat.uiutil;

import android.view.View;

public class ShadowUtils {

    /** Casts a shadow of the colour under the view, at the elevation (the type is not used). */
    public static void d(View view, int type, int elevation, int color) {
        view.setElevation(elevation);
        view.setOutlineSpotShadowColor(color);
        view.setOutlineAmbientShadowColor(color);
    }
}
