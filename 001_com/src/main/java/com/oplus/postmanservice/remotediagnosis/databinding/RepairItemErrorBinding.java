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
 * View binding for R.layout.repair_item_error. It needs the same child ids and view types as
 * RepairItemEdBinding.
 */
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
    public static RepairItemErrorBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // attachToRoot is always false here, and attaching happens below. bind() therefore gets
        // the inflated root, never the parent.
        View inflate = layoutInflater.inflate(R.layout.repair_item_error, viewGroup, false);
        // A true z with a null viewGroup throws on addView.
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    private RepairItemErrorBinding(@NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout2, @NonNull COUIRoundImageView cOUIRoundImageView, @NonNull TextView textView, @NonNull TextView textView2, @NonNull LinearLayout linearLayout3) {
        this.rootView = linearLayout;
        this.colorPreference = linearLayout2;
        this.icon = cOUIRoundImageView;
        this.summary = textView;
        this.title = textView2;
        this.widgetFrame = linearLayout3;
    }

    @NonNull
    public static RepairItemErrorBinding bind(@NonNull View view) {
        // A root that is not a LinearLayout fails this cast. The root doubles as colorPreference.
        LinearLayout linearLayout = (LinearLayout) view;
        // Updated before each lookup so a failure reports the id that was not found.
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
                        return new RepairItemErrorBinding(linearLayout, linearLayout, cOUIRoundImageView, textView, textView2, linearLayout2);
                    }
                }
            }
        }
        // Thrown only when one of the four required children is absent, naming it by resource
        // name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
