/*
 * Builds and binds the views of the repair_item_ed layout. inflate creates the view tree without
 * attaching it, adds it to the parent only on request, and then passes the new root to bind. bind
 * casts the root to LinearLayout and looks up four children by framework ids in a fixed order:
 * icon, summary, title, widget_frame. The first child that is missing ends the lookup with an
 * exception. colorPreference and the root are the same LinearLayout object.
 */
package com.oplus.postmanservice.remotediagnosis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garberex.appcompat.imageview.COUIRoundImageView;
import com.oplus.postmanservice.remotediagnosis.R;

public final class RepairItemEdBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * This is the same object that getRoot returns, because bind passes the root for both
     * constructor arguments.
     */
    @NonNull
    public final LinearLayout colorPreference;

    @NonNull
    public final COUIRoundImageView icon;

    @NonNull
    public final TextView summary;

    @NonNull
    public final TextView title;

    @NonNull
    public final LinearLayout widgetFrame;

    @NonNull
    public static RepairItemEdBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With a null parent, the layout_* attributes of the XML root are not resolved against any
        // parent, so the caller must set layout params if it needs them.
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    @NonNull
    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static RepairItemEdBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflating with attachToRoot false makes inflate return the item's own root rather than
        // the parent, so bind always receives the LinearLayout it expects.
        View root = layoutInflater.inflate(R.layout.repair_item_ed, viewGroup, false);
        // When attachToParent is true, viewGroup must be non-null or addView throws.
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    private RepairItemEdBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout colorPreference, @NonNull COUIRoundImageView icon, @NonNull TextView summary, @NonNull TextView title, @NonNull LinearLayout widgetFrame) {
        this.rootView = rootView;
        this.colorPreference = colorPreference;
        this.icon = icon;
        this.summary = summary;
        this.title = title;
        this.widgetFrame = widgetFrame;
    }

    @NonNull
    public static RepairItemEdBinding bind(@NonNull View view) {
        // A view that is not a LinearLayout fails here with ClassCastException before any child
        // lookup.
        LinearLayout rootView = (LinearLayout) view;
        // id holds the id currently being looked up, so the exception names the first child that is
        // missing.
        int id = android.R.id.icon;
        // Each found child is cast to its expected type, so a layout that uses a different widget
        // class under the same id throws ClassCastException rather than NullPointerException.
        COUIRoundImageView icon = (COUIRoundImageView) ViewBindings.findChildViewById(view, android.R.id.icon);
        if (icon != null) {
            id = android.R.id.summary;
            TextView summary = (TextView) ViewBindings.findChildViewById(view, android.R.id.summary);
            if (summary != null) {
                id = android.R.id.title;
                TextView title = (TextView) ViewBindings.findChildViewById(view, android.R.id.title);
                if (title != null) {
                    id = android.R.id.widget_frame;
                    LinearLayout widgetFrame = (LinearLayout) ViewBindings.findChildViewById(view, android.R.id.widget_frame);
                    if (widgetFrame != null) {
                        // The root is passed twice, filling both rootView and colorPreference.
                        return new RepairItemEdBinding(rootView, rootView, icon, summary, title, widgetFrame);
                    }
                }
            }
        }
        // Reached only when a child lookup returns null. The message carries the resource name of
        // that id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
