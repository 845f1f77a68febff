/*
 * Stand-in for the vendor framework's OplusOutlineAdapter, which gives a view outline smooth
 * corners of a type: the stand-in device draws plain round corners.
 */
package com.oplus.graphics;

import android.graphics.Outline;
import android.graphics.Rect;

public class OplusOutlineAdapter {
    private final Outline outline;

    public OplusOutlineAdapter(Outline outline, int type) {
        this.outline = outline;
    }

    public void setSmoothRoundRect(Rect rect, float radius) {
        outline.setRoundRect(rect, radius);
    }
}
