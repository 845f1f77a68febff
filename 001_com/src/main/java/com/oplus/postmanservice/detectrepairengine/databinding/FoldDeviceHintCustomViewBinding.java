/*
 * Binding that exposes only a RelativeLayout root. rootView is public with no initializer, and
 * getRoot returns whatever a caller assigned.
 */
package com.oplus.postmanservice.detectrepairengine.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FoldDeviceHintCustomViewBinding implements ViewBinding {
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

}
