/*
 * Binding with only a LinearLayout root. rootView is public and unassigned here, and getRoot
 * returns its value at the time of the call.
 */
package com.oplus.postmanservice.detectrepairengine.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PrefCheckingHintViewBinding implements ViewBinding {
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

}
