/*
 * Binds the layout_item_remote layout, a RelativeLayout root with one TextView and one ImageView,
 * so callers get both children as typed fields. Callers obtain an instance from either inflate
 * overload or from bind, which looks both children up and throws a NullPointerException naming the
 * first ID it cannot find.
 */
package com.oplus.postmanservice.remotediagnosis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.postmanservice.remotediagnosis.R;

public final class LayoutItemRemoteBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Both child fields are final and set only through bind, so a returned binding has neither one
     * null.
     */
    @NonNull
    public final TextView detectName;

    @NonNull
    public final ImageView detectStatus;

    private LayoutItemRemoteBinding(@NonNull RelativeLayout rootView, @NonNull TextView detectName,
                                    @NonNull ImageView detectStatus) {
        this.rootView = rootView;
        this.detectName = detectName;
        this.detectStatus = detectStatus;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Uses no parent, so the root stays detached and its layout_* attributes are not resolved
     * against a container.
     */
    @NonNull
    public static LayoutItemRemoteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true, because the root is added to it here
     * and not by the inflater.
     */
    @NonNull
    public static LayoutItemRemoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_item_remote, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutItemRemoteBinding bind(@NonNull View rootView) {
        // Holds the ID being looked up, so a break passes the missing one to the error; if
        // detect_name is absent, detect_status is never searched.
        int id;
        missingId: {
            id = R.id.detect_name;
            TextView detectName = ViewBindings.findChildViewById(rootView, id);
            if (detectName == null) {
                break missingId;
            }

            id = R.id.detect_status;
            ImageView detectStatus = ViewBindings.findChildViewById(rootView, id);
            if (detectStatus == null) {
                break missingId;
            }

            // Throws ClassCastException if rootView is not a RelativeLayout.
            return new LayoutItemRemoteBinding((RelativeLayout) rootView, detectName, detectStatus);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
