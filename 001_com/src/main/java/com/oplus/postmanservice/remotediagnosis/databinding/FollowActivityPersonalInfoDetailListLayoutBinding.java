/*
 * Gives typed access to a detail screen layout: an app bar with its toolbar, a divider line and
 * eight text views, all under a relative layout root. inflate builds the views from the layout
 * resource and passes the root to bind. bind searches the root for eleven child ids in the order
 * the fields are declared and throws on the first one absent. The binding only holds references;
 * it never sets text, visibility or listeners, so the views keep whatever the layout declared.
 */
package com.oplus.postmanservice.remotediagnosis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.postmanservice.remotediagnosis.R;

public final class FollowActivityPersonalInfoDetailListLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final AppBarLayout pidAbl;

  @NonNull
  public final COUIToolbar pidToolbar;

  @NonNull
  public final TextView tvListAppVersion;

  @NonNull
  public final TextView tvListCollectionInfo;

  @NonNull
  public final TextView tvListCollectionMethod;

  @NonNull
  public final TextView tvListCollectionScene;

  @NonNull
  public final TextView tvListInfoContent;

  @NonNull
  public final TextView tvListPurposeOfCollection;

  @NonNull
  public final TextView tvListTitle;

  @NonNull
  public final TextView tvListUpdateTime;

  /**
   * Private; every argument is a view that bind has already found, so no field of a returned
   * binding is null.
   */
  private FollowActivityPersonalInfoDetailListLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull View dividerLine, @NonNull AppBarLayout pidAbl, @NonNull COUIToolbar pidToolbar,
      @NonNull TextView tvListAppVersion, @NonNull TextView tvListCollectionInfo,
      @NonNull TextView tvListCollectionMethod, @NonNull TextView tvListCollectionScene,
      @NonNull TextView tvListInfoContent, @NonNull TextView tvListPurposeOfCollection,
      @NonNull TextView tvListTitle, @NonNull TextView tvListUpdateTime) {
    this.rootView = rootView;
    this.dividerLine = dividerLine;
    this.pidAbl = pidAbl;
    this.pidToolbar = pidToolbar;
    this.tvListAppVersion = tvListAppVersion;
    this.tvListCollectionInfo = tvListCollectionInfo;
    this.tvListCollectionMethod = tvListCollectionMethod;
    this.tvListCollectionScene = tvListCollectionScene;
    this.tvListInfoContent = tvListInfoContent;
    this.tvListPurposeOfCollection = tvListPurposeOfCollection;
    this.tvListTitle = tvListTitle;
    this.tvListUpdateTime = tvListUpdateTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and attach false, so the root is returned detached and gets no layout
   * params from a parent.
   */
  @NonNull
  public static FollowActivityPersonalInfoDetailListLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FollowActivityPersonalInfoDetailListLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attach false even when a parent is given means inflation only borrows the parent's
    // layout params; the attach step below is the single place the root is added.
    View root = inflater.inflate(R.layout.follow_activity_personal_info_detail_list_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FollowActivityPersonalInfoDetailListLayoutBinding bind(@NonNull View rootView) {
    // When a child view is missing, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.divider_line;
      View dividerLine = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.pid_abl;
      AppBarLayout pidAbl = ViewBindings.findChildViewById(rootView, id);
      if (pidAbl == null) {
        break missingId;
      }

      // The toolbar is found by id below the root, so it need not be a direct child of the root
      // and can sit inside the app bar found just above.
      id = R.id.pid_toolbar;
      COUIToolbar pidToolbar = ViewBindings.findChildViewById(rootView, id);
      if (pidToolbar == null) {
        break missingId;
      }

      // The eight text views follow the same pattern: each assignment records its id before the
      // lookup, so a null result leaves the exact missing id for the message below.
      id = R.id.tv_list_app_version;
      TextView tvListAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvListAppVersion == null) {
        break missingId;
      }

      id = R.id.tv_list_collection_info;
      TextView tvListCollectionInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvListCollectionInfo == null) {
        break missingId;
      }

      id = R.id.tv_list_collection_method;
      TextView tvListCollectionMethod = ViewBindings.findChildViewById(rootView, id);
      if (tvListCollectionMethod == null) {
        break missingId;
      }

      id = R.id.tv_list_collection_scene;
      TextView tvListCollectionScene = ViewBindings.findChildViewById(rootView, id);
      if (tvListCollectionScene == null) {
        break missingId;
      }

      id = R.id.tv_list_info_content;
      TextView tvListInfoContent = ViewBindings.findChildViewById(rootView, id);
      if (tvListInfoContent == null) {
        break missingId;
      }

      id = R.id.tv_list_purpose_of_collection;
      TextView tvListPurposeOfCollection = ViewBindings.findChildViewById(rootView, id);
      if (tvListPurposeOfCollection == null) {
        break missingId;
      }

      id = R.id.tv_list_title;
      TextView tvListTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvListTitle == null) {
        break missingId;
      }

      id = R.id.tv_list_update_time;
      TextView tvListUpdateTime = ViewBindings.findChildViewById(rootView, id);
      if (tvListUpdateTime == null) {
        break missingId;
      }

      // The constructor takes its views by position, and eight of them share the TextView type, so
      // reordering either list would still compile but bind text views to the wrong fields.
      return new FollowActivityPersonalInfoDetailListLayoutBinding((RelativeLayout) rootView,
          dividerLine, pidAbl, pidToolbar, tvListAppVersion, tvListCollectionInfo,
          tvListCollectionMethod, tvListCollectionScene, tvListInfoContent, tvListPurposeOfCollection,
          tvListTitle, tvListUpdateTime);
    }
    // Example: if tv_list_title is the only absent child, nine lookups succeed, id ends as
    // R.id.tv_list_title, tv_list_update_time is never searched, and the message ends with
    // tv_list_title's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
