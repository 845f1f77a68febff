/*
 * Stand-in for the vendor UI library's tint helper under the shrunk class name that some callers
 * use: a is COUITintUtil.tintDrawable.
 */
package com.garberex.appcompat.tintimageview;

import android.graphics.drawable.Drawable;

public class b_2 {
    public static Drawable a(Drawable drawable, int color) {
        return COUITintUtil.tintDrawable(drawable, color);
    }
}
