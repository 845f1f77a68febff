/*
 * Does the same job as the repair_item_ed binding, but for the repair_item_error layout. Inflation
 * never lets LayoutInflater attach the view, and the binding adds it to the parent itself when
 * asked. bind then requires an icon, a summary, a title and a widget frame, all under framework
 * ids. The root LinearLayout doubles as colorPreference.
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

public final class RepairItemErrorBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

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
    public static RepairItemErrorBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    @NonNull
    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static RepairItemErrorBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Passing false keeps the returned view as the inflated item, not the parent, which bind
        // depends on.
        View root = layoutInflater.inflate(R.layout.repair_item_error, viewGroup, false);
        // A true attachToParent with a null viewGroup throws on addView.
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    private RepairItemErrorBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout colorPreference, @NonNull COUIRoundImageView icon, @NonNull TextView summary, @NonNull TextView title, @NonNull LinearLayout widgetFrame) {
        this.rootView = rootView;
        this.colorPreference = colorPreference;
        this.icon = icon;
        this.summary = summary;
        this.title = title;
        this.widgetFrame = widgetFrame;
    }

    @NonNull
    public static RepairItemErrorBinding bind(@NonNull View view) {
        LinearLayout rootView = (LinearLayout) view;
        // id follows each lookup just before it runs, so the final exception names the first child
        // that came back null.
        int id = android.R.id.icon;
        // The checks are nested, so a missing icon stops the search before summary, title or
        // widget_frame are looked up.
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
                        // rootView fills both the root and colorPreference slots.
                        return new RepairItemErrorBinding(rootView, rootView, icon, summary, title, widgetFrame);
                    }
                }
            }
        }
        // Only reachable when one of the four lookups returns null; getResourceName turns the
        // saved id into a readable name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
