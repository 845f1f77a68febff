/*
 * Stand-in for the vendor UI library's COUINavigationMenuView: the row that holds a navigation
 * bar's item views, with an item height and a layout type (0: default).
 */
package com.garberex.appcompat.bottomnavigation;

import android.app.ActivityThread;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class COUINavigationMenuView extends LinearLayout {
    private int itemLayoutType;

    /** For subclasses built without a context: uses the application's. */
    protected COUINavigationMenuView() {
        this(ActivityThread.currentApplication(), null);
    }

    public COUINavigationMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getItemLayoutType() {
        return itemLayoutType;
    }

    public void setItemLayoutType(int type) {
        itemLayoutType = type;
        requestLayout();
    }

    public void setItemHeight(int height) {
        setMinimumHeight(height);
    }
}
