/*
 * Measures a tool navigation row that splits the given width evenly among its items. Leftover
 * pixels go one each to the first items, and no item is wider than half the width. The row's own
 * width is the sum of the item widths. Start and end margins come from one of two dimensions
 * chosen by the item layout type and are reapplied on each measure and configuration change.
 */
package com.garberex.appcompat.bottomnavigation;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.resources.navigation.R;

public class COUIToolNavigationMenuView extends COUINavigationMenuView {

    private int mEdgePadding;
    private int mItemHeight;

    /**
     * Reused across measures and only reallocated when there are more children than slots.
     */
    private int[] mChildWidths;

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mEdgePadding = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_padding);
        // A non-zero layout type replaces the edge padding with the default-padding dimension.
        if (getItemLayoutType() != 0) {
            mEdgePadding = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_default_padding);
        }
        applyEdgePadding();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        applyEdgePadding();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int numberViews = getChildCount();
        int targetWidth = width;
        int allItemTotalWidth = 0;

        int heightSpec = MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY);
        // Guards against division by zero with no children. Example: width 1000 with 3 children
        // gives 333 each, remainder 1, so widths are 334, 333 and 333.
        int widthSpecCase = targetWidth / ((numberViews == 0) ? 1 : numberViews);
        int widthRemainder = targetWidth - (widthSpecCase * numberViews);
        if (mChildWidths == null || mChildWidths.length < numberViews) {
            mChildWidths = new int[numberViews];
        }
        for (int index = 0; index < numberViews; index++) {
            mChildWidths[index] = widthSpecCase;
            if (widthRemainder > 0) {
                mChildWidths[index]++;
                widthRemainder--;
            }
        }
        for (int index = 0; index < numberViews; index++) {
            View child = getChildAt(index);
            // Caps each item at half the width. A single child in width 1000 gets 500, so the row
            // measures 500.
            int widthSpec = MeasureSpec.makeMeasureSpec(Math.min(width / 2, mChildWidths[index]), MeasureSpec.EXACTLY);

            child.measure(widthSpec, heightSpec);
            // Writes the measured width back into the child's layout params.
            child.getLayoutParams().width = child.getMeasuredWidth();
            allItemTotalWidth = allItemTotalWidth + child.getMeasuredWidth();
        }
        setMeasuredDimension(
                resolveSizeAndState(
                        allItemTotalWidth, MeasureSpec.makeMeasureSpec(allItemTotalWidth, MeasureSpec.EXACTLY), 0),
                resolveSizeAndState(mItemHeight, heightSpec, 0));
    }

    @Override
    public void setItemHeight(int height) {
        // Used in onMeasure as the exact height for every child and for the row.
        mItemHeight = height;
    }

    @Override
    public void setItemLayoutType(int type) {
        super.setItemLayoutType(type);
        // Type 0 keeps the current padding until the next configuration change.
        if (getItemLayoutType() != 0) {
            mEdgePadding = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_default_padding);
        }
    }

    /**
     * apply left/right edge padding
     */
    public void applyEdgePadding() {
        // Requires MarginLayoutParams from the parent, otherwise the cast throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams buttonLp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        buttonLp.setMarginStart(mEdgePadding);
        buttonLp.setMarginEnd(mEdgePadding);
        setLayoutParams(buttonLp);
    }
}
