/*
 * View binding for the main fragment, whose getRoot returns the ConstraintLayout assigned to
 * rootView.
 */
package com.oplus.postmanservice.self.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentMainBinding implements ViewBinding {
    public ConstraintLayout rootView;

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
