/*
 * Holds typed references to the sixteen child views of the fragment_voucher_upload layout, whose
 * root is a FrameLayout. Callers obtain an instance from either inflate overload, which inflates
 * the layout and passes the root to bind, or by calling bind on an existing tree. bind resolves
 * the children one by one in declaration order and throws a NullPointerException naming the first
 * ID it cannot find. A returned binding therefore has all sixteen fields filled, and none of them
 * can be reassigned.
 */
package com.oplus.postmanservice.remotediagnosis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garberex.appcompat.button.COUIButton;
import com.oplus.postmanservice.remotediagnosis.R;

public final class FragmentVoucherUploadBinding implements ViewBinding {
    /**
     * The FrameLayout root, kept private and returned by getRoot with its concrete type.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Both buttons are COUIButton instances from the COUI library rather than framework Buttons,
     * so COUI-specific button methods are available without a cast.
     */
    @NonNull
    public final COUIButton btnVoucher;

    @NonNull
    public final COUIButton btnVoucherStatus;

    /**
     * The two ConstraintLayout containers are separate views with their own IDs; showing or hiding
     * one does not affect the other unless the layout nests them.
     */
    @NonNull
    public final ConstraintLayout clVoucherContent;

    @NonNull
    public final ConstraintLayout clVoucherStatus;

    /**
     * The three numbered image slots pair by index with the three numbered delete views below (1
     * with 1, 2 with 2, 3 with 3). Each slot is its own field, so code that works with a slot
     * number must map it to the field itself; slot 2, for example, means ivVoucher2 and
     * ivVoucherDelete2.
     */
    @NonNull
    public final ImageView ivVoucher1;

    @NonNull
    public final ImageView ivVoucher2;

    @NonNull
    public final ImageView ivVoucher3;

    @NonNull
    public final ImageView ivVoucherDelete1;

    @NonNull
    public final ImageView ivVoucherDelete2;

    @NonNull
    public final ImageView ivVoucherDelete3;

    /**
     * A single status image, separate from the three numbered slots and not tied to any of them by
     * index.
     */
    @NonNull
    public final ImageView ivVoucherStatus;

    /**
     * Typed as the AndroidX LinearLayoutCompat, not the framework LinearLayout.
     */
    @NonNull
    public final LinearLayoutCompat llVoucher;

    /**
     * The four TextViews each have their own ID; those named with status belong by name alongside
     * btnVoucherStatus and ivVoucherStatus, but nothing in the binding links them.
     */
    @NonNull
    public final TextView tvVoucherImageTips;

    @NonNull
    public final TextView tvVoucherStatus;

    @NonNull
    public final TextView tvVoucherStatusTips;

    @NonNull
    public final TextView tvVoucherTips;

    /**
     * Private, so every instance comes from bind, which has looked up and null-checked all sixteen
     * children before calling this.
     */
    private FragmentVoucherUploadBinding(@NonNull FrameLayout rootView, @NonNull COUIButton btnVoucher,
                                         @NonNull COUIButton btnVoucherStatus,
                                         @NonNull ConstraintLayout clVoucherContent,
                                         @NonNull ConstraintLayout clVoucherStatus, @NonNull ImageView ivVoucher1,
                                         @NonNull ImageView ivVoucher2, @NonNull ImageView ivVoucher3,
                                         @NonNull ImageView ivVoucherDelete1, @NonNull ImageView ivVoucherDelete2,
                                         @NonNull ImageView ivVoucherDelete3, @NonNull ImageView ivVoucherStatus,
                                         @NonNull LinearLayoutCompat llVoucher, @NonNull TextView tvVoucherImageTips,
                                         @NonNull TextView tvVoucherStatus, @NonNull TextView tvVoucherStatusTips,
                                         @NonNull TextView tvVoucherTips) {
        this.rootView = rootView;
        this.btnVoucher = btnVoucher;
        this.btnVoucherStatus = btnVoucherStatus;
        this.clVoucherContent = clVoucherContent;
        this.clVoucherStatus = clVoucherStatus;
        this.ivVoucher1 = ivVoucher1;
        this.ivVoucher2 = ivVoucher2;
        this.ivVoucher3 = ivVoucher3;
        this.ivVoucherDelete1 = ivVoucherDelete1;
        this.ivVoucherDelete2 = ivVoucherDelete2;
        this.ivVoucherDelete3 = ivVoucherDelete3;
        this.ivVoucherStatus = ivVoucherStatus;
        this.llVoucher = llVoucher;
        this.tvVoucherImageTips = tvVoucherImageTips;
        this.tvVoucherStatus = tvVoucherStatus;
        this.tvVoucherStatusTips = tvVoucherStatusTips;
        this.tvVoucherTips = tvVoucherTips;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating with no parent. The root's layout_* attributes are then not resolved
     * against a container, and the root is left detached.
     */
    @NonNull
    public static FragmentVoucherUploadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because the root is added to it here
     * and not by the inflater. A non-null parent is passed to the inflater even when no attach
     * follows, so the root receives layout params of the parent's type.
     */
    @NonNull
    public static FragmentVoucherUploadBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_voucher_upload, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind receives the freshly inflated root, not parent, so the search stays within this
        // layout.
        return bind(root);
    }

    /**
     * rootView must be this layout's FrameLayout root, because the return casts it and throws
     * ClassCastException otherwise. Children are searched among its descendants.
     */
    @NonNull
    public static FragmentVoucherUploadBinding bind(@NonNull View rootView) {
        // Updated before every lookup, so when a lookup fails, id already holds the ID that should
        // appear in the error message.
        int id;
        // A failed lookup breaks to the code after this labelled block, which throws; only when
        // all sixteen views are found does control reach the return.
        missingId: {
            id = R.id.btn_voucher;
            COUIButton btnVoucher = ViewBindings.findChildViewById(rootView, id);
            if (btnVoucher == null) {
                break missingId;
            }

            id = R.id.btn_voucher_status;
            COUIButton btnVoucherStatus = ViewBindings.findChildViewById(rootView, id);
            if (btnVoucherStatus == null) {
                break missingId;
            }

            id = R.id.cl_voucher_content;
            ConstraintLayout clVoucherContent = ViewBindings.findChildViewById(rootView, id);
            if (clVoucherContent == null) {
                break missingId;
            }

            id = R.id.cl_voucher_status;
            ConstraintLayout clVoucherStatus = ViewBindings.findChildViewById(rootView, id);
            if (clVoucherStatus == null) {
                break missingId;
            }

            // The lookup order fixes which ID is reported when several views are absent. If both
            // iv_voucher_1 and tv_voucher_tips are absent, only iv_voucher_1 is named, because the
            // search stops at the first failure.
            id = R.id.iv_voucher_1;
            ImageView ivVoucher1 = ViewBindings.findChildViewById(rootView, id);
            if (ivVoucher1 == null) {
                break missingId;
            }

            id = R.id.iv_voucher_2;
            ImageView ivVoucher2 = ViewBindings.findChildViewById(rootView, id);
            if (ivVoucher2 == null) {
                break missingId;
            }

            id = R.id.iv_voucher_3;
            ImageView ivVoucher3 = ViewBindings.findChildViewById(rootView, id);
            if (ivVoucher3 == null) {
                break missingId;
            }

            id = R.id.iv_voucher_delete_1;
            ImageView ivVoucherDelete1 = ViewBindings.findChildViewById(rootView, id);
            if (ivVoucherDelete1 == null) {
                break missingId;
            }

            id = R.id.iv_voucher_delete_2;
            ImageView ivVoucherDelete2 = ViewBindings.findChildViewById(rootView, id);
            if (ivVoucherDelete2 == null) {
                break missingId;
            }

            id = R.id.iv_voucher_delete_3;
            ImageView ivVoucherDelete3 = ViewBindings.findChildViewById(rootView, id);
            if (ivVoucherDelete3 == null) {
                break missingId;
            }

            id = R.id.iv_voucher_status;
            ImageView ivVoucherStatus = ViewBindings.findChildViewById(rootView, id);
            if (ivVoucherStatus == null) {
                break missingId;
            }

            id = R.id.ll_voucher;
            LinearLayoutCompat llVoucher = ViewBindings.findChildViewById(rootView, id);
            if (llVoucher == null) {
                break missingId;
            }

            id = R.id.tv_voucher_image_tips;
            TextView tvVoucherImageTips = ViewBindings.findChildViewById(rootView, id);
            if (tvVoucherImageTips == null) {
                break missingId;
            }

            id = R.id.tv_voucher_status;
            TextView tvVoucherStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvVoucherStatus == null) {
                break missingId;
            }

            id = R.id.tv_voucher_status_tips;
            TextView tvVoucherStatusTips = ViewBindings.findChildViewById(rootView, id);
            if (tvVoucherStatusTips == null) {
                break missingId;
            }

            id = R.id.tv_voucher_tips;
            TextView tvVoucherTips = ViewBindings.findChildViewById(rootView, id);
            if (tvVoucherTips == null) {
                break missingId;
            }

            return new FragmentVoucherUploadBinding((FrameLayout) rootView, btnVoucher, btnVoucherStatus,
                    clVoucherContent, clVoucherStatus, ivVoucher1, ivVoucher2, ivVoucher3, ivVoucherDelete1,
                    ivVoucherDelete2, ivVoucherDelete3, ivVoucherStatus, llVoucher, tvVoucherImageTips, tvVoucherStatus,
                    tvVoucherStatusTips, tvVoucherTips);
        }
        // The numeric ID is turned into its package:type/entry resource name for a readable
        // message; an ID unknown to these resources makes this call throw
        // Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown instead of returning null, so no caller ever gets a binding with an absent view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
