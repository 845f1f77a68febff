/*
 * View binding for an expandable list child row, whose getRoot returns the LinearLayout in
 * rootView.
 */
package com.oplus.postmanservice.self.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class LayoutExpandableListItemChildBinding implements ViewBinding {
  public LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
