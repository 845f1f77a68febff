/*
 * Stand-in for the vendor UI library's RoundCornerUtil: which corners the device draws (0 plain
 * round corners, 1 smooth corners). The stand-in device has no smooth corners.
 */
package com.garberex.appcompat.roundcorner;

public class RoundCornerUtil {
    public static final int CORNER_TYPE_ROUND = 0;
    public static final int CORNER_TYPE_SMOOTH = 1;

    public static int getCornerType() {
        return isSmoothCornerEnabled() ? CORNER_TYPE_SMOOTH : CORNER_TYPE_ROUND;
    }

    public static boolean isSmoothCornerEnabled() {
        return false;
    }
}
