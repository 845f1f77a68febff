/*
 * Stand-in for the vendor UI library's COUIMaxHeightScrollView: a ScrollView that grows with its
 * content up to scrollViewMaxHeight and is at least scrollViewMinHeight high (0: no limit).
 */
package com.garberex.appcompat.statement;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.support.scrollview.R;

/**
 * Measures a ScrollView against two sizes read from its styled attributes: a positive maximum caps
 * the height spec as AT_MOST, and a measured height below the minimum is raised to it.
 */
public class COUIMaxHeightScrollView extends ScrollView {
    private final int maxHeight;
    private final int minHeight;

    public COUIMaxHeightScrollView(Context context) {
        this(context, null);
    }

    public COUIMaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIMaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.COUIMaxHeightScrollView, defStyleAttr, 0);
        maxHeight = a.getDimensionPixelSize(R.styleable.COUIMaxHeightScrollView_scrollViewMaxHeight, 0);
        minHeight = a.getDimensionPixelSize(R.styleable.COUIMaxHeightScrollView_scrollViewMinHeight, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int limit = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredHeight() < minHeight) {
            setMeasuredDimension(getMeasuredWidth(), minHeight);
        }
    }
}
