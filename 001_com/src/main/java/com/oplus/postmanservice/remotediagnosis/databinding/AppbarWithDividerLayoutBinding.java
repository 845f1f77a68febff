/*
 * Wraps an inflated app bar layout so callers reach its divider and toolbar through final fields
 * instead of repeated lookups. Either inflate method builds the view tree and hands the root to
 * bind. bind checks each required child in a fixed order, then either returns a filled binding or
 * throws naming the first missing id.
 */
package com.oplus.postmanservice.remotediagnosis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.postmanservice.remotediagnosis.R;

public final class AppbarWithDividerLayoutBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final AppBarLayout abl;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final COUIToolbar toolbar;

  private AppbarWithDividerLayoutBinding(@NonNull AppBarLayout rootView, @NonNull AppBarLayout abl,
      @NonNull View dividerLine, @NonNull COUIToolbar toolbar) {
    this.rootView = rootView;
    this.abl = abl;
    this.dividerLine = dividerLine;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppbarWithDividerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppbarWithDividerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the parent supply layout params for the
    // root; the explicit addView below attaches it only when asked, and both paths end in the same
    // bind call.
    View root = inflater.inflate(R.layout.appbar_with_divider_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppbarWithDividerLayoutBinding bind(@NonNull View rootView) {
    // When a child view is missing, id holds the id that was not found.
    int id;
    missingId: {
      // The root itself serves as the app bar, so abl and getRoot() return the same object; if the
      // root is another type this cast throws ClassCastException before any child lookup.
      AppBarLayout abl = (AppBarLayout) rootView;

      id = R.id.divider_line;
      View dividerLine = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine == null) {
        // Example: without a divider_line child, id still holds R.id.divider_line, the toolbar
        // lookup is skipped and the exception below names that id.
        break missingId;
      }

      id = R.id.toolbar;
      COUIToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new AppbarWithDividerLayoutBinding((AppBarLayout) rootView, abl, dividerLine, toolbar);
    }
    // getResourceName turns the numeric id into its full resource name, so the message shows the
    // id entry rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
