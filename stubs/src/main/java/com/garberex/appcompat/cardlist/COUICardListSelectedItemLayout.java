/*
 * Stand-in for the vendor UI library's COUICardListSelectedItemLayout: a card list row.
 */
package com.garberex.appcompat.cardlist;

import android.content.Context;
import android.util.AttributeSet;

import com.garberex.appcompat.preference.ListSelectedItemLayout;

public class COUICardListSelectedItemLayout extends ListSelectedItemLayout {

    public COUICardListSelectedItemLayout(Context context) {
        super(context);
    }

    public COUICardListSelectedItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICardListSelectedItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
