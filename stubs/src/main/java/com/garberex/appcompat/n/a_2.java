/*
 * Stand-in for the vendor UI library's text-size helper under the shrunk class name that some
 * callers use: a is COUIChangeTextUtil.getSuitableFontSize.
 */
package com.garberex.appcompat.n;

import com.garberex.appcompat.textutil.COUIChangeTextUtil;

public class a_2 {
    public static float a(float textSize, float fontScale, int level) {
        return COUIChangeTextUtil.getSuitableFontSize(textSize, fontScale, level);
    }
}
