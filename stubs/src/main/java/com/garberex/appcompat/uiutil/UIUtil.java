/*
 * Stand-in for the vendor UI library's UIUtil: unit conversion and view clipping.
 */
package com.garberex.appcompat.uiutil;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class UIUtil {

    /** dp to pixels. */
    public static int d(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** Turns the clipping of the view's children and padding on or off. */
    public static void p(View view, boolean clip) {
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setClipChildren(clip);
            ((ViewGroup) view).setClipToPadding(clip);
        }
    }
}
