/*
 * Stand-in for the vendor framework's OplusOutline, which gives a view outline smooth corners:
 * the stand-in device draws plain round corners.
 */
package com.oplus.graphics;

import android.graphics.Outline;
import android.graphics.Rect;

public class OplusOutline {
    private final Outline outline;

    public OplusOutline(Outline outline) {
        this.outline = outline;
    }

    /** Sets a rounded rectangle (the elevation would shape the smooth corner). */
    public void setSmoothRoundRect(Rect rect, float radius, float elevation) {
        outline.setRoundRect(rect, radius);
    }
}
