/*
 * Stand-in for the vendor UI library's COUIPercentWidthListView: a ListView (the library narrows it
 * to a share of wide screens; the stand-in uses the full width).
 */
package com.garberex.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class COUIPercentWidthListView extends ListView {

    public COUIPercentWidthListView(Context context) {
        super(context);
    }

    public COUIPercentWidthListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPercentWidthListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
