/*
 * Stand-in for the vendor UI library's COUIRoundRectUtil: the path of a rounded rectangle.
 */
package com.garberex.appcompat.roundRect;

import android.graphics.Path;
import android.graphics.RectF;

public class COUIRoundRectUtil {
    private static final COUIRoundRectUtil INSTANCE = new COUIRoundRectUtil();

    public static COUIRoundRectUtil getInstance() {
        return INSTANCE;
    }

    public Path getPath(RectF rect, float radius) {
        Path path = new Path();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        return path;
    }
}
