/*
 * View binding for a history list item, whose root is a selectable card-list item layout that
 * getRoot returns from rootView.
 */
package com.oplus.postmanservice.self.databinding;

import androidx.viewbinding.ViewBinding;

import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;

public final class ListItemHistoryBinding implements ViewBinding {
    public COUICardListSelectedItemLayout rootView;

    @Override
    public COUICardListSelectedItemLayout getRoot() {
        return rootView;
    }
}
