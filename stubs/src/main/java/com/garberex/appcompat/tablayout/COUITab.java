/*
 * Stand-in for the vendor UI library's COUITab: a material TabLayout tab.
 */
package com.garberex.appcompat.tablayout;

import com.google.android.material.tabs.TabLayout;

public class COUITab extends TabLayout.Tab {

    /** Sets the tab's text. */
    public COUITab n(CharSequence text) {
        setText(text);
        return this;
    }
}
