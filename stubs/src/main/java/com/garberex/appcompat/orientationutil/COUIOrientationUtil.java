/*
 * Stand-in for the vendor UI library's COUIOrientationUtil: the screen's orientation.
 */
package com.garberex.appcompat.orientationutil;

import android.content.Context;
import android.content.res.Configuration;

public class COUIOrientationUtil {

    /** The context's orientation (Configuration.ORIENTATION_*). */
    public static int a(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /** Whether the orientation is portrait. */
    public static boolean d(int orientation) {
        return orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
