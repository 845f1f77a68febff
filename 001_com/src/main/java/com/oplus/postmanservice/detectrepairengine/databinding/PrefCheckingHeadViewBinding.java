/*
 * Root-only binding whose root is a CompleteCheckInfoView. There is no inflate or bind method, so
 * getRoot returns whatever a caller placed in the public field.
 */
package com.oplus.postmanservice.detectrepairengine.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.view.widget.CompleteCheckInfoView;

public final class PrefCheckingHeadViewBinding implements ViewBinding {
  public CompleteCheckInfoView rootView;

  @Override
  @NonNull
  public CompleteCheckInfoView getRoot() {
    return rootView;
  }

}
