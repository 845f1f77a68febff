/*
 * Exposes a LinearLayout root through a public field; getRoot returns it, null until assigned.
 */
package com.oplus.postmanservice.updater.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class LayoutSauUpdateBinding implements ViewBinding {
  public LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
