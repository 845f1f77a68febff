/*
 * Binds the child row of an expandable list: a result image, a loading indicator, two text views
 * and a button, all inside a linear layout root. inflate turns the layout resource into views and
 * passes the root to bind. bind resolves each child id one by one, in the order written, and stops
 * at the first one absent. On success every field is non-null; on failure a NullPointerException
 * carries the resource name of the missing id.
 */
package com.oplus.postmanservice.remotediagnosis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.progressbar.COUILoadingView;
import com.oplus.postmanservice.remotediagnosis.R;

public final class ExpandableListItemChildLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imRepairResult;

  @NonNull
  public final COUILoadingView loadingProgressResult;

  @NonNull
  public final LinearLayout preference;

  @NonNull
  public final TextView tvRepairMsg;

  @NonNull
  public final TextView tvRepairName;

  @NonNull
  public final COUIButton tvRepairStatus;

  /**
   * Private, so instances come only from bind, which passes a view only after its lookup returned
   * non-null.
   */
  private ExpandableListItemChildLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imRepairResult, @NonNull COUILoadingView loadingProgressResult,
      @NonNull LinearLayout preference, @NonNull TextView tvRepairMsg,
      @NonNull TextView tvRepairName, @NonNull COUIButton tvRepairStatus) {
    this.rootView = rootView;
    this.imRepairResult = imRepairResult;
    this.loadingProgressResult = loadingProgressResult;
    this.preference = preference;
    this.tvRepairMsg = tvRepairMsg;
    this.tvRepairName = tvRepairName;
    this.tvRepairStatus = tvRepairStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandableListItemChildLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpandableListItemChildLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying the parent here while keeping attach false gives the root layout params from that
    // parent without adding it; addView below does the attaching.
    View root = inflater.inflate(R.layout.expandable_list_item_child_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpandableListItemChildLayoutBinding bind(@NonNull View rootView) {
    // When a child view is missing, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.im_repair_result;
      ImageView imRepairResult = ViewBindings.findChildViewById(rootView, id);
      if (imRepairResult == null) {
        break missingId;
      }

      id = R.id.loading_progress_result;
      COUILoadingView loadingProgressResult = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressResult == null) {
        break missingId;
      }

      // preference is not looked up by id: it is the root cast to LinearLayout, so preference and
      // getRoot() refer to the same view and no missing-view error can come from it.
      LinearLayout preference = (LinearLayout) rootView;

      id = R.id.tv_repair_msg;
      TextView tvRepairMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvRepairMsg == null) {
        break missingId;
      }

      id = R.id.tv_repair_name;
      TextView tvRepairName = ViewBindings.findChildViewById(rootView, id);
      if (tvRepairName == null) {
        break missingId;
      }

      id = R.id.tv_repair_status;
      // The found view is cast to the declared button type on assignment, so a view of another
      // class under this id throws ClassCastException rather than the missing-view error.
      COUIButton tvRepairStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvRepairStatus == null) {
        break missingId;
      }

      return new ExpandableListItemChildLayoutBinding((LinearLayout) rootView, imRepairResult,
          loadingProgressResult, preference, tvRepairMsg, tvRepairName, tvRepairStatus);
    }
    // Example: if only tv_repair_name is absent, the image and loading view are found, id ends as
    // R.id.tv_repair_name, the status lookup never runs, and that name is reported here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
