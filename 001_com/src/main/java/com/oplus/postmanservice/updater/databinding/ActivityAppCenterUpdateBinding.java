/*
 * Exposes a ConstraintLayout root through a public field; getRoot returns whatever was assigned,
 * null until then.
 */
package com.oplus.postmanservice.updater.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityAppCenterUpdateBinding implements ViewBinding {
  public ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
