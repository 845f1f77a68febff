/*
 * View binding whose entire layout is a single TextView, which getRoot returns from rootView.
 */
package com.oplus.postmanservice.self.databinding;

import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class LayoutItemResultBinding implements ViewBinding {
  public TextView rootView;

  @Override
  public TextView getRoot() {
    return rootView;
  }
}
