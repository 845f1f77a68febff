/*
 * Binds the voucher zoom layout. inflate builds the view tree and bind finds four children (an app
 * bar, a divider, an image view and a toolbar), returning them with the RelativeLayout root. If a
 * child is missing, bind throws a NullPointerException naming the first id it cannot find.
 */
package com.oplus.postmanservice.remotediagnosis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.postmanservice.remotediagnosis.R;

public final class ActivityVoucherZoomBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Material AppBarLayout; bind requires a view of this class under the id abl.
   */
  @NonNull
  public final AppBarLayout abl;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final ImageView ivVoucherZoom;

  /**
   * Typed as COUIToolbar, so a view of another class under this id fails bind with a
   * ClassCastException.
   */
  @NonNull
  public final COUIToolbar toolbar;

  @NonNull
  public static ActivityVoucherZoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Attaches by hand after inflating with attach set to false, so parent must be non-null when
   * attachToParent is true.
   */
  @NonNull
  public static ActivityVoucherZoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_voucher_zoom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  private ActivityVoucherZoomBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout abl,
      @NonNull View dividerLine, @NonNull ImageView ivVoucherZoom,
      @NonNull COUIToolbar toolbar) {
    this.rootView = rootView;
    this.abl = abl;
    this.dividerLine = dividerLine;
    this.ivVoucherZoom = ivVoucherZoom;
    this.toolbar = toolbar;
  }

  /**
   * Lookups run in the order abl, divider_line, iv_voucher_zoom, toolbar. A layout missing only
   * the image passes two lookups and fails on the third, with iv_voucher_zoom in the message.
   */
  @NonNull
  public static ActivityVoucherZoomBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.abl;
      AppBarLayout abl = ViewBindings.findChildViewById(rootView, id);
      if (abl == null) {
        break missingId;
      }

      id = R.id.divider_line;
      View dividerLine = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.iv_voucher_zoom;
      ImageView ivVoucherZoom = ViewBindings.findChildViewById(rootView, id);
      if (ivVoucherZoom == null) {
        break missingId;
      }

      id = R.id.toolbar;
      COUIToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityVoucherZoomBinding((RelativeLayout) rootView, abl, dividerLine,
          ivVoucherZoom, toolbar);
    }
    // id keeps the value set just before the failed lookup, because the break leaves it unchanged.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
