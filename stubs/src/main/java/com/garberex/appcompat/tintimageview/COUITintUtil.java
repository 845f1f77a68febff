/*
 * Stand-in for the vendor UI library's COUITintUtil: tints a drawable with one colour.
 */
package com.garberex.appcompat.tintimageview;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class COUITintUtil {

    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    /** Same as {@link #tintDrawable}. */
    public static Drawable b(Drawable drawable, int color) {
        return tintDrawable(drawable, color);
    }
}
