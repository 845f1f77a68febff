/*
 * Binds a group row of an expandable list: a rotating indicator view and a name text view inside a
 * relative layout root. The inflate methods create the views from the layout resource and pass the
 * root to bind. bind looks up the indicator first and the name second. It returns a binding only
 * when both are found and otherwise throws with the resource name of the absent id.
 */
package com.oplus.postmanservice.remotediagnosis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garberex.appcompat.rotateview.COUIRotateView;
import com.oplus.postmanservice.remotediagnosis.R;

public final class ExpandableListViewItemLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final COUIRotateView expandListItemIndicator;

  @NonNull
  public final TextView tvParentName;

  private ExpandableListViewItemLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull COUIRotateView expandListItemIndicator, @NonNull TextView tvParentName) {
    this.rootView = rootView;
    this.expandListItemIndicator = expandListItemIndicator;
    this.tvParentName = tvParentName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandableListViewItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpandableListViewItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching keeps the parent's layout params on the root;
    // attachment, if requested, happens through addView below.
    View root = inflater.inflate(R.layout.expandable_list_view_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpandableListViewItemLayoutBinding bind(@NonNull View rootView) {
    // When a child view is missing, id holds the id that was not found.
    int id;
    missingId: {
      // Lookup order decides the error: if both children are absent, the message names
      // expand_list_item_indicator, because the block exits before tv_parent_name is searched.
      id = R.id.expand_list_item_indicator;
      COUIRotateView expandListItemIndicator = ViewBindings.findChildViewById(rootView, id);
      if (expandListItemIndicator == null) {
        break missingId;
      }

      id = R.id.tv_parent_name;
      TextView tvParentName = ViewBindings.findChildViewById(rootView, id);
      if (tvParentName == null) {
        break missingId;
      }

      // The root is cast only here, after both lookups, so a root of the wrong type surfaces as
      // ClassCastException only once both children have been found.
      return new ExpandableListViewItemLayoutBinding((RelativeLayout) rootView,
          expandListItemIndicator, tvParentName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
