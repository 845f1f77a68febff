/*
 * View binding for the online service screen, whose getRoot returns the CoordinatorLayout stored
 * in the public rootView field.
 */
package com.oplus.postmanservice.self.databinding;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityOnlineServiceBinding implements ViewBinding {
    public CoordinatorLayout rootView;

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
