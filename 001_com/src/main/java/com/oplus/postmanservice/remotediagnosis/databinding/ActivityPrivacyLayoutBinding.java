/*
 * Binds the privacy screen layout. inflate builds the view tree and bind checks for its single
 * required child, a percent-width container. bind returns a holder of the root LinearLayout and
 * that container, or throws a NullPointerException with the child's resource name when the child
 * is absent.
 */
package com.oplus.postmanservice.remotediagnosis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garberex.appcompat.grid.COUIPercentWidthRelativeLayout;
import com.oplus.postmanservice.remotediagnosis.R;

public final class ActivityPrivacyLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final COUIPercentWidthRelativeLayout fragmentContainer;

  @NonNull
  public static ActivityPrivacyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attach set to false, so parent only supplies layout params; parent must be
   * non-null when attachToParent is true.
   */
  @NonNull
  public static ActivityPrivacyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_privacy_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  private ActivityPrivacyLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull COUIPercentWidthRelativeLayout fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  /**
   * rootView must be a LinearLayout because the result is cast to it; otherwise a
   * ClassCastException follows even when the child exists.
   */
  @NonNull
  public static ActivityPrivacyLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.fragment_container;
      COUIPercentWidthRelativeLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      return new ActivityPrivacyLayoutBinding((LinearLayout) rootView, fragmentContainer);
    }
    // Reached only through the break, with id still set to fragment_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
