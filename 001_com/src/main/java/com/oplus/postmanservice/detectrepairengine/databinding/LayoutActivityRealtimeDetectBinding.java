/*
 * Exposes just a CoordinatorLayout root through a public field with no inflate or bind methods.
 * getRoot returns whatever value that field currently holds.
 */
package com.oplus.postmanservice.detectrepairengine.databinding;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class LayoutActivityRealtimeDetectBinding implements ViewBinding {
  public CoordinatorLayout rootView;

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

}
