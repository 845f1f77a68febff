/*
 * Binds the remote verify layout, exposing ten child views: status text and image, a code input
 * view, prompt and error texts, a full mask view and three RelativeLayout containers. inflate
 * turns the layout into a view tree and passes it to bind, which finds each child by id in field
 * order and stores them all with the RelativeLayout root. If any child is missing, bind throws a
 * NullPointerException naming that id, so ids renamed in the layout must be renamed here too.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garberex.appcompat.edittext.COUICodeInputView;
import com.oplus.postmanservice.remotediagnosis.R;

public final class ActivityRemoteVerifyBinding implements ViewBinding {
  /**
   * Root view returned by getRoot; it must be a RelativeLayout for bind's cast to succeed.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as a plain View, so callers get only View methods on it without a cast.
   */
  @NonNull
  public final View permissionFullMask;

  @NonNull
  public final ImageView remoteDiagnosisImg;

  @NonNull
  public final TextView remoteDiagnosisStatusText;

  /**
   * Typed as COUICodeInputView rather than a base class, so its own methods can be called
   * directly. The generic lookup in bind is cast to this type at assignment, so a view of another
   * class under this id fails with a ClassCastException.
   */
  @NonNull
  public final COUICodeInputView remoteVerifyInputView;

  @NonNull
  public final TextView remoteVerifyPrompt;

  @NonNull
  public final TextView remoteVerifyPromptSub;

  @NonNull
  public final TextView remoteVerifyWrong;

  @NonNull
  public final RelativeLayout rlCode;

  @NonNull
  public final RelativeLayout rlConnecting;

  @NonNull
  public final RelativeLayout verifyRelativeLayout;

  /**
   * Inflates without a parent, so layout params declared on the root are not applied.
   */
  @NonNull
  public static ActivityRemoteVerifyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * The parent is given to the inflater with attach set to false and is used only for layout
   * params. When attachToParent is true it must be non-null, because addView is called on it.
   */
  @NonNull
  public static ActivityRemoteVerifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_remote_verify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  private ActivityRemoteVerifyBinding(@NonNull RelativeLayout rootView,
      @NonNull View permissionFullMask, @NonNull ImageView remoteDiagnosisImg,
      @NonNull TextView remoteDiagnosisStatusText,
      @NonNull COUICodeInputView remoteVerifyInputView, @NonNull TextView remoteVerifyPrompt,
      @NonNull TextView remoteVerifyPromptSub, @NonNull TextView remoteVerifyWrong,
      @NonNull RelativeLayout rlCode, @NonNull RelativeLayout rlConnecting,
      @NonNull RelativeLayout verifyRelativeLayout) {
    this.rootView = rootView;
    this.permissionFullMask = permissionFullMask;
    this.remoteDiagnosisImg = remoteDiagnosisImg;
    this.remoteDiagnosisStatusText = remoteDiagnosisStatusText;
    this.remoteVerifyInputView = remoteVerifyInputView;
    this.remoteVerifyPrompt = remoteVerifyPrompt;
    this.remoteVerifyPromptSub = remoteVerifyPromptSub;
    this.remoteVerifyWrong = remoteVerifyWrong;
    this.rlCode = rlCode;
    this.rlConnecting = rlConnecting;
    this.verifyRelativeLayout = verifyRelativeLayout;
  }

  /**
   * Runs ten lookups in field order, and the first null result ends the block with id set to that
   * child. For example, a layout without rl_connecting passes eight lookups, then fails naming
   * rl_connecting.
   */
  @NonNull
  public static ActivityRemoteVerifyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.permission_full_mask;
      View permissionFullMask = ViewBindings.findChildViewById(rootView, id);
      if (permissionFullMask == null) {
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

      id = R.id.remote_verify_input_view;
      COUICodeInputView remoteVerifyInputView = ViewBindings.findChildViewById(rootView, id);
      if (remoteVerifyInputView == null) {
        break missingId;
      }

      id = R.id.remote_verify_prompt;
      TextView remoteVerifyPrompt = ViewBindings.findChildViewById(rootView, id);
      if (remoteVerifyPrompt == null) {
        break missingId;
      }

      id = R.id.remote_verify_prompt_sub;
      TextView remoteVerifyPromptSub = ViewBindings.findChildViewById(rootView, id);
      if (remoteVerifyPromptSub == null) {
        break missingId;
      }

      id = R.id.remote_verify_wrong;
      TextView remoteVerifyWrong = ViewBindings.findChildViewById(rootView, id);
      if (remoteVerifyWrong == null) {
        break missingId;
      }

      id = R.id.rl_code;
      RelativeLayout rlCode = ViewBindings.findChildViewById(rootView, id);
      if (rlCode == null) {
        break missingId;
      }

      id = R.id.rl_connecting;
      RelativeLayout rlConnecting = ViewBindings.findChildViewById(rootView, id);
      if (rlConnecting == null) {
        break missingId;
      }

      id = R.id.verify_relative_layout;
      RelativeLayout verifyRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (verifyRelativeLayout == null) {
        break missingId;
      }

      return new ActivityRemoteVerifyBinding((RelativeLayout) rootView, permissionFullMask,
          remoteDiagnosisImg, remoteDiagnosisStatusText, remoteVerifyInputView,
          remoteVerifyPrompt, remoteVerifyPromptSub, remoteVerifyWrong, rlCode, rlConnecting,
          verifyRelativeLayout);
    }
    // Runs only after a break; a complete match returns inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
