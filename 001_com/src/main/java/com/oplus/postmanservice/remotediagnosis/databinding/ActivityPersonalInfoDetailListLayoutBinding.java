/*
 * Binds the personal-info detail list layout to typed fields. inflate turns the layout resource
 * into a view tree and hands it to bind, which looks up eight TextViews under the root and stores
 * them with the root in a holder whose fields are final. bind throws a NullPointerException naming
 * the first child id it cannot find, so the layout and this class must stay in step. Callers read
 * the public fields to set text and use getRoot to place the tree.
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

import com.oplus.postmanservice.remotediagnosis.R;

public final class ActivityPersonalInfoDetailListLayoutBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot. bind casts the passed view to RelativeLayout,
   * so the layout's root must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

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
   * Short form with no parent and no attaching, so layout params declared on the root are not
   * applied.
   */
  @NonNull
  public static ActivityPersonalInfoDetailListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passing false to the inflater lets parent supply layout params without attaching the tree;
   * attaching is then done by hand only when asked. parent must be non-null when attachToParent is
   * true, since addView is called on it.
   */
  @NonNull
  public static ActivityPersonalInfoDetailListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_personal_info_detail_list_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Private, so instances come only from bind after every child has been found.
   */
  private ActivityPersonalInfoDetailListLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView tvListAppVersion, @NonNull TextView tvListCollectionInfo,
      @NonNull TextView tvListCollectionMethod, @NonNull TextView tvListCollectionScene,
      @NonNull TextView tvListInfoContent, @NonNull TextView tvListPurposeOfCollection,
      @NonNull TextView tvListTitle, @NonNull TextView tvListUpdateTime) {
    this.rootView = rootView;
    this.tvListAppVersion = tvListAppVersion;
    this.tvListCollectionInfo = tvListCollectionInfo;
    this.tvListCollectionMethod = tvListCollectionMethod;
    this.tvListCollectionScene = tvListCollectionScene;
    this.tvListInfoContent = tvListInfoContent;
    this.tvListPurposeOfCollection = tvListPurposeOfCollection;
    this.tvListTitle = tvListTitle;
    this.tvListUpdateTime = tvListUpdateTime;
  }

  /**
   * Looks up the children in a fixed order, storing each id in id before its lookup. When a lookup
   * returns null, the break leaves id holding that child: a layout lacking tv_list_title fails
   * after six successful lookups and names that id.
   */
  @NonNull
  public static ActivityPersonalInfoDetailListLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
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

      return new ActivityPersonalInfoDetailListLayoutBinding((RelativeLayout) rootView,
          tvListAppVersion, tvListCollectionInfo, tvListCollectionMethod, tvListCollectionScene,
          tvListInfoContent, tvListPurposeOfCollection, tvListTitle, tvListUpdateTime);
    }
    // Turns the numeric id into its resource name for the message. This runs only after a break,
    // since a full match returns inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
