/*
 * Stand-in for the vendor UI library's COUITabLayout: a material TabLayout whose tabs are COUITabs.
 */
package com.garberex.appcompat.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class COUITabLayout extends TabLayout {

    public COUITabLayout(Context context) {
        super(context);
    }

    public COUITabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUITabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Tab createTabFromPool() {
        return new COUITab();
    }

    @Override
    protected boolean releaseFromTabPool(Tab tab) {
        return false;
    }

    /** The tab at the index, or null. */
    public COUITab V(int index) {
        return (COUITab) getTabAt(index);
    }
}
