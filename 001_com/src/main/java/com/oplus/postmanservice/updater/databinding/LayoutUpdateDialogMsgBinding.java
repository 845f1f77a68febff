/*
 * Exposes a RelativeLayout root through a public field; getRoot returns it, null until assigned.
 */
package com.oplus.postmanservice.updater.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class LayoutUpdateDialogMsgBinding implements ViewBinding {
  public RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
