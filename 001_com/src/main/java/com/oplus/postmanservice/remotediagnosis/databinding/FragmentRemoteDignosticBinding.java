/*
 * Binds the remote diagnosis screen: a disconnect button, a recycler view, a status image and
 * text, a progress container with its text, and a top container, all under a relative layout root.
 * inflate builds the views and passes the root to bind. bind looks up the seven child ids in
 * order; the first absent one stops the search and is reported in a NullPointerException.
 * Otherwise it returns a binding with every field set, and it never changes the views it holds.
 */
package com.oplus.postmanservice.remotediagnosis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garberex.appcompat.button.COUIButton;
import com.oplus.postmanservice.remotediagnosis.R;

public final class FragmentRemoteDignosticBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final COUIButton btnRemoteDisconnect;

  @NonNull
  public final COUIRecyclerView itemDignostic;

  @NonNull
  public final RelativeLayout progressImg;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final ImageView remoteDiagnosisImg;

  @NonNull
  public final TextView remoteDiagnosisStatusText;

  @NonNull
  public final RelativeLayout topItem;

  /**
   * Private; reached only from bind after all seven lookups returned non-null.
   */
  private FragmentRemoteDignosticBinding(@NonNull RelativeLayout rootView,
      @NonNull COUIButton btnRemoteDisconnect, @NonNull COUIRecyclerView itemDignostic,
      @NonNull RelativeLayout progressImg, @NonNull TextView progressText,
      @NonNull ImageView remoteDiagnosisImg, @NonNull TextView remoteDiagnosisStatusText,
      @NonNull RelativeLayout topItem) {
    this.rootView = rootView;
    this.btnRemoteDisconnect = btnRemoteDisconnect;
    this.itemDignostic = itemDignostic;
    this.progressImg = progressImg;
    this.progressText = progressText;
    this.remoteDiagnosisImg = remoteDiagnosisImg;
    this.remoteDiagnosisStatusText = remoteDiagnosisStatusText;
    this.topItem = topItem;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRemoteDignosticBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRemoteDignosticBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false during inflation so the parent only contributes layout params; the root
    // joins the parent only through the addView call below.
    View root = inflater.inflate(R.layout.fragment_remote_dignostic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRemoteDignosticBinding bind(@NonNull View rootView) {
    // When a child view is missing, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.btn_remote_disconnect;
      COUIButton btnRemoteDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoteDisconnect == null) {
        break missingId;
      }

      id = R.id.item_dignostic;
      // The recycler view is returned as found; nothing here sets an adapter or layout manager, so
      // it shows no items until a caller configures it.
      COUIRecyclerView itemDignostic = ViewBindings.findChildViewById(rootView, id);
      if (itemDignostic == null) {
        break missingId;
      }

      id = R.id.progress_img;
      // progressImg is typed as a relative layout, so the view carrying this id must be a
      // RelativeLayout; any other class throws ClassCastException on assignment instead of the
      // missing-view error.
      RelativeLayout progressImg = ViewBindings.findChildViewById(rootView, id);
      if (progressImg == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.remote_diagnosis_img;
      ImageView remoteDiagnosisImg = ViewBindings.findChildViewById(rootView, id);
      if (remoteDiagnosisImg == null) {
        break missingId;
      }

      id = R.id.remote_diagnosis_status_text;
      TextView remoteDiagnosisStatusText = ViewBindings.findChildViewById(rootView, id);
      if (remoteDiagnosisStatusText == null) {
        break missingId;
      }

      id = R.id.top_item;
      RelativeLayout topItem = ViewBindings.findChildViewById(rootView, id);
      if (topItem == null) {
        break missingId;
      }

      // Arguments are positional, and progressImg and topItem share the RelativeLayout type, as do
      // progressText and remoteDiagnosisStatusText, so swapping either pair would compile yet bind
      // the wrong views.
      return new FragmentRemoteDignosticBinding((RelativeLayout) rootView, btnRemoteDisconnect,
          itemDignostic, progressImg, progressText, remoteDiagnosisImg, remoteDiagnosisStatusText,
          topItem);
    }
    // Example: if only top_item is absent, the first six lookups succeed, id ends as
    // R.id.top_item, and the exception message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
