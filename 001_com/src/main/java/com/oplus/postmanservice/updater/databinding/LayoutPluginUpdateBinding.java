/*
 * Holds typed references to the views of the plugin update layout: a LinearLayout root, a dialog
 * title, an install-progress button, an icon, name and detail texts, a cancel text, a
 * mobile-network prompt and three inner layouts. Both inflate overloads end in bind, which looks
 * up each required child by ID and only then calls the private constructor, so every returned
 * binding has all fields non-null. A missing child stops binding with an exception naming its
 * resource.
 */
package com.oplus.postmanservice.updater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garberex.appcompat.dialog.widget.COUIDialogTitle;
import com.garberex.appcompat.progressbar.COUIInstallLoadProgress;
import com.oplus.postmanservice.updater.R;

public final class LayoutPluginUpdateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final LinearLayout appInfoLayout;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final TextView cancelUpdateText;

  @NonNull
  public final TextView mobileNetPromptText;

  @NonNull
  public final COUIInstallLoadProgress updateButton;

  @NonNull
  public final LinearLayout appDetailLayout;

  @NonNull
  public final TextView appDetailText;

  @NonNull
  public final COUIDialogTitle title;

  @NonNull
  public final TextView appNameText;

  /**
   * Arguments are matched by position, and their order differs from the field order; bind must
   * keep this exact order, since several share the type TextView or LinearLayout and a swap would
   * still compile.
   */
  private LayoutPluginUpdateBinding(@NonNull LinearLayout rootView, @NonNull COUIDialogTitle title,
      @NonNull COUIInstallLoadProgress updateButton, @NonNull ImageView appIcon,
      @NonNull LinearLayout appDetailLayout, @NonNull LinearLayout appInfoLayout,
      @NonNull LinearLayout bottomLayout, @NonNull TextView appDetailText,
      @NonNull TextView appNameText, @NonNull TextView cancelUpdateText,
      @NonNull TextView mobileNetPromptText) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.appInfoLayout = appInfoLayout;
    this.bottomLayout = bottomLayout;
    this.cancelUpdateText = cancelUpdateText;
    this.mobileNetPromptText = mobileNetPromptText;
    this.updateButton = updateButton;
    this.appDetailLayout = appDetailLayout;
    this.appDetailText = appDetailText;
    this.title = title;
    this.appNameText = appNameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPluginUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPluginUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false and attaches by hand afterwards, so bind receives the inflated layout
    // itself rather than the parent the inflater returns when it attaches; attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_plugin_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPluginUpdateBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id first, so a break leaves id on the failing view; checks run
    // in this fixed order and stop at the first gap, e.g. a layout lacking both btn_update and
    // tv_app_name reports only btn_update.
    missingId: {
      id = R.id.alertTitle;
      COUIDialogTitle title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.btn_update;
      COUIInstallLoadProgress updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      id = R.id.iv_app_icon;
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.ll_app_detail;
      LinearLayout appDetailLayout = ViewBindings.findChildViewById(rootView, id);
      if (appDetailLayout == null) {
        break missingId;
      }

      id = R.id.ll_app_info;
      LinearLayout appInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (appInfoLayout == null) {
        break missingId;
      }

      id = R.id.ll_bottom;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.tv_app_detail;
      TextView appDetailText = ViewBindings.findChildViewById(rootView, id);
      if (appDetailText == null) {
        break missingId;
      }

      id = R.id.tv_app_name;
      TextView appNameText = ViewBindings.findChildViewById(rootView, id);
      if (appNameText == null) {
        break missingId;
      }

      id = R.id.tv_cancel_update;
      TextView cancelUpdateText = ViewBindings.findChildViewById(rootView, id);
      if (cancelUpdateText == null) {
        break missingId;
      }

      id = R.id.tv_mobile_net_prompt;
      TextView mobileNetPromptText = ViewBindings.findChildViewById(rootView, id);
      if (mobileNetPromptText == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout; any other type fails here with ClassCastException
      // instead of the missing-view error.
      return new LayoutPluginUpdateBinding((LinearLayout) rootView, title, updateButton, appIcon,
          appDetailLayout, appInfoLayout, bottomLayout, appDetailText, appNameText,
          cancelUpdateText, mobileNetPromptText);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
