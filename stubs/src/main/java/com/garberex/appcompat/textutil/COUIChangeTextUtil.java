/*
 * Stand-in for the vendor UI library's COUIChangeTextUtil: limits how far the user's font scale
 * enlarges a text. Level n lets a text grow to at most 1 + 0.15 * (n - 1) times its size at scale 1.
 */
package com.garberex.appcompat.textutil;

public class COUIChangeTextUtil {

    /**
     * The text size to use for a size (already scaled by fontScale) under the level's limit.
     */
    public static float getSuitableFontSize(float textSize, float fontScale, int level) {
        if (fontScale <= 0f || level < 1) {
            return textSize;
        }
        float maxScale = 1f + 0.15f * (level - 1);
        if (fontScale <= maxScale) {
            return textSize;
        }
        return textSize / fontScale * maxScale;
    }

    /** Same as {@link #getSuitableFontSize}. */
    public static float f(float textSize, float fontScale, int level) {
        return getSuitableFontSize(textSize, fontScale, level);
    }
}
