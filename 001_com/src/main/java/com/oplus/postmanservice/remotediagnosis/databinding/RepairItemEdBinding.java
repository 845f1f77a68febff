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

/**
 * View binding for R.layout.repair_item_ed. Once bind() returns, every public view field is
 * non-null.
 */
public final class RepairItemEdBinding implements ViewBinding {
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
    public static RepairItemEdBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Inflates with no parent, so no parent layout params are applied to the root.
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    @NonNull
    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static RepairItemEdBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // Always inflated with attachToRoot false. Attaching is done separately below, so bind()
        // receives the inflated root rather than the parent.
        View inflate = layoutInflater.inflate(R.layout.repair_item_ed, viewGroup, false);
        // When z is true, viewGroup must be non-null or addView throws.
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    private RepairItemEdBinding(@NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout2, @NonNull COUIRoundImageView cOUIRoundImageView, @NonNull TextView textView, @NonNull TextView textView2, @NonNull LinearLayout linearLayout3) {
        this.rootView = linearLayout;
        this.colorPreference = linearLayout2;
        this.icon = cOUIRoundImageView;
        this.summary = textView;
        this.title = textView2;
        this.widgetFrame = linearLayout3;
    }

    @NonNull
    public static RepairItemEdBinding bind(@NonNull View view) {
        // The root must itself be a LinearLayout. It is stored as both rootView and
        // colorPreference.
        LinearLayout linearLayout = (LinearLayout) view;
        // i holds the id currently being looked up, so the exception names the first child that is
        // missing.
        int i = 16908294;
        COUIRoundImageView cOUIRoundImageView = (COUIRoundImageView) ViewBindings.findChildViewById(view, 16908294);
        if (cOUIRoundImageView != null) {
            i = 16908304;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, 16908304);
            if (textView != null) {
                i = 16908310;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, 16908310);
                if (textView2 != null) {
                    i = 16908312;
                    LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, 16908312);
                    if (linearLayout2 != null) {
                        return new RepairItemEdBinding(linearLayout, linearLayout, cOUIRoundImageView, textView, textView2, linearLayout2);
                    }
                }
            }
        }
        // Reached only when a child lookup returns null. The message carries the resource name of
        // id i.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
