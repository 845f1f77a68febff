/*
 * Root-only binding around a ListSelectedItemLayout. There are no inflate or bind methods, and
 * getRoot returns the public field's current value.
 */
package com.oplus.postmanservice.detectrepairengine.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.garberex.appcompat.preference.ListSelectedItemLayout;

public final class PrefCheckingLoadingViewFoldBinding implements ViewBinding {
  public ListSelectedItemLayout rootView;

  @Override
  @NonNull
  public ListSelectedItemLayout getRoot() {
    return rootView;
  }

}
