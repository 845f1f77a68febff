package com.oplus.postmanservice.common.utils;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lays out the "helpful / not helpful" feedback row of the result screens: the two choices stand
 * side by side while both texts fit in their half of the row, else one under the other.
 */
public final class ViewAdaptUtils {
    private ViewAdaptUtils() {
    }

    /**
     * Returns true when the row had to be stacked because a choice's text doesn't fit its half.
     */
    public static boolean isHelpViewAdapt(Context context, GridLayout helpView, LinearLayout hasHelpLayout,
            LinearLayout noHelpLayout, TextView helpText, TextView noHelpText) {
        int half = (helpView.getWidth() - helpView.getPaddingStart() - helpView.getPaddingEnd()) / 2;
        boolean stack = half > 0 && (!fits(hasHelpLayout, helpText, half) || !fits(noHelpLayout, noHelpText, half));
        helpView.setColumnCount(stack ? 1 : 2);
        return stack;
    }

    private static boolean fits(LinearLayout layout, TextView text, int width) {
        int used = layout.getPaddingStart() + layout.getPaddingEnd() + text.getPaddingStart() + text.getPaddingEnd();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child != text) {
                used += child.getWidth();
            }
        }
        TextPaint paint = text.getPaint();
        return used + paint.measureText(String.valueOf(text.getText())) <= width;
    }
}
