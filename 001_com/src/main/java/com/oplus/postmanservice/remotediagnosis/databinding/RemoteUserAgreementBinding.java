/*
 * Binds the remote_user_agreement layout, a LinearLayout root with a single TextView, so callers
 * reach that view as a typed field. Callers obtain an instance from either inflate overload or
 * from bind, which throws a NullPointerException naming the ID if the TextView is absent.
 */
package com.oplus.postmanservice.remotediagnosis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.postmanservice.remotediagnosis.R;

public final class RemoteUserAgreementBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView remoteUserAgreementContent;

    private RemoteUserAgreementBinding(@NonNull LinearLayout rootView,
                                       @NonNull TextView remoteUserAgreementContent) {
        this.rootView = rootView;
        this.remoteUserAgreementContent = remoteUserAgreementContent;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RemoteUserAgreementBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true, because the root is added to it here
     * and not by the inflater.
     */
    @NonNull
    public static RemoteUserAgreementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        View root = inflater.inflate(R.layout.remote_user_agreement, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RemoteUserAgreementBinding bind(@NonNull View rootView) {
        // With only one required child there is no labelled block; the ID is known up front, and
        // the failure is raised inline.
        int id = R.id.remote_user_agreement_content;
        TextView remoteUserAgreementContent = ViewBindings.findChildViewById(rootView, id);
        if (remoteUserAgreementContent == null) {
            // Resolves the numeric ID to its package:type/entry name for the message; it throws
            // Resources.NotFoundException if the ID is unknown to these resources.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // Throws ClassCastException if rootView is not a LinearLayout.
        return new RemoteUserAgreementBinding((LinearLayout) rootView, remoteUserAgreementContent);
    }
}
