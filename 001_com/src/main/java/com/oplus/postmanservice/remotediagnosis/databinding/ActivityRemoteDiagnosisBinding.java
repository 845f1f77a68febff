/*
 * Binds the remote diagnosis screen layout, whose only required child is a FrameLayout. inflate
 * creates the tree, and bind returns a holder of the RelativeLayout root and that frame, or throws
 * a NullPointerException naming the absent id.
 */
package com.oplus.postmanservice.remotediagnosis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.postmanservice.remotediagnosis.R;

public final class ActivityRemoteDiagnosisBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout baseFragment;

  @NonNull
  public static ActivityRemoteDiagnosisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Attaching is done by hand after inflating, so a null parent with attachToParent true fails at
   * addView.
   */
  @NonNull
  public static ActivityRemoteDiagnosisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_remote_diagnosis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  private ActivityRemoteDiagnosisBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout baseFragment) {
    this.rootView = rootView;
    this.baseFragment = baseFragment;
  }

  /**
   * The lookup searches under rootView. The root is cast to RelativeLayout only after the child is
   * found, so a wrong root type surfaces as a ClassCastException rather than the missing-view
   * error.
   */
  @NonNull
  public static ActivityRemoteDiagnosisBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.base_fragment;
      FrameLayout baseFragment = ViewBindings.findChildViewById(rootView, id);
      if (baseFragment == null) {
        break missingId;
      }

      return new ActivityRemoteDiagnosisBinding((RelativeLayout) rootView, baseFragment);
    }
    // id here is always base_fragment, since that is the only lookup that can break out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
