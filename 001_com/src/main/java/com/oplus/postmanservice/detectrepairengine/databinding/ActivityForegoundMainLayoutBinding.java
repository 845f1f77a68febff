/*
 * View binding for the foreground main layout. inflate builds the view tree, and bind finds six
 * required child views by ID and stores them, with the root, in final fields. Callers attach
 * getRoot to the screen and use the fields to reach the app bar, fragment container, progress bar,
 * divider, toolbar and back view without further lookups.
 */
package com.oplus.postmanservice.detectrepairengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.postmanservice.detectrepairengine.R;
import com.oplus.postmanservice.realtimediagengine.view.check.FlashProgressBar;

public final class ActivityForegoundMainLayoutBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout abl;

  @NonNull
  public final FrameLayout checkFragment;

  @NonNull
  public final FlashProgressBar checkProgress;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final COUIToolbar toolbar;

  @NonNull
  public final View viewBack;

  public ActivityForegoundMainLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout abl, @NonNull FrameLayout checkFragment,
      @NonNull FlashProgressBar checkProgress, @NonNull View dividerLine,
      @NonNull COUIToolbar toolbar, @NonNull View viewBack) {
    this.rootView = rootView;
    this.abl = abl;
    this.checkFragment = checkFragment;
    this.checkProgress = checkProgress;
    this.dividerLine = dividerLine;
    this.toolbar = toolbar;
    this.viewBack = viewBack;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForegoundMainLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root tag's layout parameters are not resolved against any
    // container. The caller must add getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForegoundMainLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the view afterwards. This keeps bind working on the
    // inflated view itself rather than on parent, which the inflater would return if it attached.
    // If attachToParent is true while parent is null, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_foregound_main_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForegoundMainLayoutBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up at that moment, so after a break the error names the first view
    // that was missing.
    int id;
    // Each lookup leaves this labelled block on null, which skips the return and falls through to
    // the exception below. The binding is built only when all six views are found.
    missingId: {
      id = R.id.abl;
      AppBarLayout abl = ViewBindings.findChildViewById(rootView, id);
      if (abl == null) {
        break missingId;
      }

      id = R.id.check_fragment;
      FrameLayout checkFragment = ViewBindings.findChildViewById(rootView, id);
      if (checkFragment == null) {
        break missingId;
      }

      id = R.id.check_progress;
      FlashProgressBar checkProgress = ViewBindings.findChildViewById(rootView, id);
      if (checkProgress == null) {
        break missingId;
      }

      id = R.id.divider_line;
      View dividerLine = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.toolbar;
      COUIToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_back;
      View viewBack = ViewBindings.findChildViewById(rootView, id);
      if (viewBack == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a CoordinatorLayout. Binding any other
      // view type throws ClassCastException.
      return new ActivityForegoundMainLayoutBinding((CoordinatorLayout) rootView, abl, checkFragment,
          checkProgress, dividerLine, toolbar, viewBack);
    }
    // Turns the numeric ID into a resource name of the form package:id/toolbar, so the exception
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
