/*
 * Stand-in for the vendor UI library's UIScreenSize: a window size in dp.
 */
package com.garberex.responsiveui.config;

import java.util.Objects;

/**
 * Holds a width and height in dp; two sizes are equal when both values match.
 */
public class UIScreenSize {
    private final int widthDp;
    private final int heightDp;

    public UIScreenSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public int getWidthDp() {
        return widthDp;
    }

    public int getHeightDp() {
        return heightDp;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UIScreenSize && ((UIScreenSize) o).widthDp == widthDp
                && ((UIScreenSize) o).heightDp == heightDp;
    }

    @Override
    public int hashCode() {
        return Objects.hash(widthDp, heightDp);
    }
}
