/*
 * Binds the remote_repair_item layout, a LinearLayout root holding an ImageView, a
 * COUILoadingView, a plain View, two TextViews and a COUIButton. The field preference is not
 * looked up: it is the root itself, so preference and getRoot() return the same object. Callers
 * obtain an instance from either inflate overload or from bind. bind checks the six children in
 * order and throws a NullPointerException naming the first missing ID, so a returned binding has
 * all fields non-null.
 */
package com.oplus.postmanservice.remotediagnosis.databinding;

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

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.progressbar.COUILoadingView;
import com.oplus.postmanservice.remotediagnosis.R;

public final class RemoteRepairItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView imRepairResult;

    @NonNull
    public final COUILoadingView loadingProgressResult;

    /**
     * Typed as plain View, so only View methods are available on it without a cast.
     */
    @NonNull
    public final View nullView;

    /**
     * The same object as the root, under a second name; changes made through either field affect
     * the same view.
     */
    @NonNull
    public final LinearLayout preference;

    @NonNull
    public final TextView tvRepairMsg;

    @NonNull
    public final TextView tvRepairName;

    /**
     * A COUIButton despite its tv prefix, so TextView-only code paths must treat it as a button.
     */
    @NonNull
    public final COUIButton tvRepairStatus;

    /**
     * Private, so bind is the only path to an instance; bind passes the root twice, once as the
     * root and once as preference.
     */
    private RemoteRepairItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imRepairResult,
                                    @NonNull COUILoadingView loadingProgressResult, @NonNull View nullView,
                                    @NonNull LinearLayout preference, @NonNull TextView tvRepairMsg,
                                    @NonNull TextView tvRepairName, @NonNull COUIButton tvRepairStatus) {
        this.rootView = rootView;
        this.imRepairResult = imRepairResult;
        this.loadingProgressResult = loadingProgressResult;
        this.nullView = nullView;
        this.preference = preference;
        this.tvRepairMsg = tvRepairMsg;
        this.tvRepairName = tvRepairName;
        this.tvRepairStatus = tvRepairStatus;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RemoteRepairItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true, because the root is added to it here
     * and not by the inflater.
     */
    @NonNull
    public static RemoteRepairItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        View root = inflater.inflate(R.layout.remote_repair_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RemoteRepairItemBinding bind(@NonNull View rootView) {
        // Always set to the ID being looked up, so a break carries the missing view's ID to the
        // throw below.
        int id;
        missingId: {
            id = R.id.im_repair_result;
            ImageView imRepairResult = ViewBindings.findChildViewById(rootView, id);
            if (imRepairResult == null) {
                break missingId;
            }

            id = R.id.loading_progress_result;
            COUILoadingView loadingProgressResult = ViewBindings.findChildViewById(rootView, id);
            if (loadingProgressResult == null) {
                break missingId;
            }

            id = R.id.null_view;
            View nullView = ViewBindings.findChildViewById(rootView, id);
            if (nullView == null) {
                break missingId;
            }

            // The root is cast here, partway through the checks. A root that is not a LinearLayout
            // therefore fails with ClassCastException at this step, after the first three lookups
            // have succeeded, and not with the missing-view error.
            LinearLayout preference = (LinearLayout) rootView;

            id = R.id.tv_repair_msg;
            TextView tvRepairMsg = ViewBindings.findChildViewById(rootView, id);
            if (tvRepairMsg == null) {
                break missingId;
            }

            id = R.id.tv_repair_name;
            TextView tvRepairName = ViewBindings.findChildViewById(rootView, id);
            if (tvRepairName == null) {
                break missingId;
            }

            id = R.id.tv_repair_status;
            COUIButton tvRepairStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvRepairStatus == null) {
                break missingId;
            }

            // The root is passed twice, as rootView and as preference.
            return new RemoteRepairItemBinding((LinearLayout) rootView, imRepairResult, loadingProgressResult,
                    nullView, preference, tvRepairMsg, tvRepairName, tvRepairStatus);
        }
        // getResourceName yields the readable package:type/entry name of the ID last assigned,
        // which is the first one not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
