/*
 * Wraps the pref_category_gap_layout layout, whose RelativeLayout root is the only view
 * referenced, so the binding just carries that root. Callers obtain an instance from inflate, or
 * from bind on a root inflated elsewhere.
 */
package com.oplus.postmanservice.remotediagnosis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.oplus.postmanservice.remotediagnosis.R;

public final class PrefCategoryGapLayoutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    private PrefCategoryGapLayoutBinding(@NonNull RelativeLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PrefCategoryGapLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true, because the root is added to it here
     * and not by the inflater.
     */
    @NonNull
    public static PrefCategoryGapLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                       boolean attachToParent) {
        View root = inflater.inflate(R.layout.pref_category_gap_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PrefCategoryGapLayoutBinding bind(@NonNull View rootView) {
        // The @NonNull annotation is not enforced at runtime, so a null root is rejected here
        // explicitly. With no child lookups there is no resource ID to report, so the message
        // names the parameter instead.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if rootView is not a RelativeLayout.
        return new PrefCategoryGapLayoutBinding((RelativeLayout) rootView);
    }
}
