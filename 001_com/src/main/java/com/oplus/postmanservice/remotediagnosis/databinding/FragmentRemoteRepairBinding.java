/*
 * Holds typed references to the thirteen child views of the fragment_remote_repair layout, whose
 * root is a NestedScrollView, so callers reach them through fields instead of repeated lookups.
 * Either inflate overload inflates the layout and passes the new root to bind, and bind can also
 * be called on a tree inflated elsewhere. bind resolves each child by resource ID in a fixed order
 * and throws a NullPointerException naming the first ID it cannot find. A binding that is returned
 * therefore has every field set, and its fields never change after construction.
 */
package com.oplus.postmanservice.remotediagnosis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garberex.appcompat.expandable.COUIExpandableRecyclerView;
import com.oplus.postmanservice.remotediagnosis.R;

public final class FragmentRemoteRepairBinding implements ViewBinding {
    /**
     * The scroll view the layout inflates to. It is private and reached only through getRoot,
     * whose return type is narrowed from View to NestedScrollView so callers need no cast.
     */
    @NonNull
    private final NestedScrollView rootView;

    /**
     * Each public view field is final and assigned once by the private constructor, which only
     * bind calls, so after a successful bind none of them is null.
     */
    @NonNull
    public final ImageView imCry;

    @NonNull
    public final ImageView imSmile;

    @NonNull
    public final ImageView imgOptimizationStatus;

    @NonNull
    public final LinearLayout llAuto;

    @NonNull
    public final LinearLayout llHasHelp;

    /**
     * This field is typed GridLayout, not LinearLayout, even though its siblings with the same
     * prefix are LinearLayouts, so casts and layout params applied to it must use the GridLayout
     * types.
     */
    @NonNull
    public final GridLayout llHelp;

    @NonNull
    public final LinearLayout llNoHelp;

    /**
     * This and rvRepair are two distinct list views with different IDs and classes: this one is
     * the expandable COUI variant, and rvRepair is a plain COUIRecyclerView.
     */
    @NonNull
    public final COUIExpandableRecyclerView recyclerView;

    @NonNull
    public final COUIRecyclerView rvRepair;

    @NonNull
    public final TextView tvHasOptimizationDeal;

    @NonNull
    public final TextView tvHelp;

    @NonNull
    public final TextView tvHelpHint;

    @NonNull
    public final TextView tvNoHelp;

    /**
     * Private, so bind is the only path to an instance; bind has already null-checked every
     * argument except the root before calling it.
     */
    private FragmentRemoteRepairBinding(@NonNull NestedScrollView rootView, @NonNull ImageView imCry,
                                        @NonNull ImageView imSmile, @NonNull ImageView imgOptimizationStatus,
                                        @NonNull LinearLayout llAuto, @NonNull LinearLayout llHasHelp,
                                        @NonNull GridLayout llHelp, @NonNull LinearLayout llNoHelp,
                                        @NonNull COUIExpandableRecyclerView recyclerView,
                                        @NonNull COUIRecyclerView rvRepair, @NonNull TextView tvHasOptimizationDeal,
                                        @NonNull TextView tvHelp, @NonNull TextView tvHelpHint,
                                        @NonNull TextView tvNoHelp) {
        this.rootView = rootView;
        this.imCry = imCry;
        this.imSmile = imSmile;
        this.imgOptimizationStatus = imgOptimizationStatus;
        this.llAuto = llAuto;
        this.llHasHelp = llHasHelp;
        this.llHelp = llHelp;
        this.llNoHelp = llNoHelp;
        this.recyclerView = recyclerView;
        this.rvRepair = rvRepair;
        this.tvHasOptimizationDeal = tvHasOptimizationDeal;
        this.tvHelp = tvHelp;
        this.tvHelpHint = tvHelpHint;
        this.tvNoHelp = tvNoHelp;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * Passes no parent, so the root's layout_* attributes have no container to be resolved
     * against, and the root is returned detached.
     */
    @NonNull
    public static FragmentRemoteRepairBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates with attachToRoot false and, when attachToParent is true, adds the root to
     * parent itself, so parent must be non-null in that case. A non-null parent is still handed to
     * the inflater so the root gets layout params of the parent's type.
     */
    @NonNull
    public static FragmentRemoteRepairBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_remote_repair, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding the new root rather than parent keeps the lookups inside this layout even when
        // parent already holds views with the same IDs.
        return bind(root);
    }

    /**
     * rootView must be the NestedScrollView root of this layout. Children are searched among its
     * descendants, and the final cast throws ClassCastException for any other root type.
     */
    @NonNull
    public static FragmentRemoteRepairBinding bind(@NonNull View rootView) {
        // id always holds the ID of the lookup in progress, so a break carries the missing one to
        // the throw. For example, if im_cry and im_smile are found but img_optimization_status is
        // not, the message names img_optimization_status and the later IDs are never checked.
        int id;
        // Any failed lookup breaks out of this labelled block straight to the throw below;
        // reaching the return means all thirteen lookups succeeded.
        missingId: {
            id = R.id.im_cry;
            ImageView imCry = ViewBindings.findChildViewById(rootView, id);
            if (imCry == null) {
                break missingId;
            }

            id = R.id.im_smile;
            ImageView imSmile = ViewBindings.findChildViewById(rootView, id);
            if (imSmile == null) {
                break missingId;
            }

            id = R.id.img_optimization_status;
            ImageView imgOptimizationStatus = ViewBindings.findChildViewById(rootView, id);
            if (imgOptimizationStatus == null) {
                break missingId;
            }

            id = R.id.ll_auto;
            LinearLayout llAuto = ViewBindings.findChildViewById(rootView, id);
            if (llAuto == null) {
                break missingId;
            }

            id = R.id.ll_has_help;
            LinearLayout llHasHelp = ViewBindings.findChildViewById(rootView, id);
            if (llHasHelp == null) {
                break missingId;
            }

            id = R.id.ll_help;
            GridLayout llHelp = ViewBindings.findChildViewById(rootView, id);
            if (llHelp == null) {
                break missingId;
            }

            id = R.id.ll_no_help;
            LinearLayout llNoHelp = ViewBindings.findChildViewById(rootView, id);
            if (llNoHelp == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            COUIExpandableRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.rv_repair;
            COUIRecyclerView rvRepair = ViewBindings.findChildViewById(rootView, id);
            if (rvRepair == null) {
                break missingId;
            }

            id = R.id.tv_has_optimization_deal;
            TextView tvHasOptimizationDeal = ViewBindings.findChildViewById(rootView, id);
            if (tvHasOptimizationDeal == null) {
                break missingId;
            }

            id = R.id.tv_help;
            TextView tvHelp = ViewBindings.findChildViewById(rootView, id);
            if (tvHelp == null) {
                break missingId;
            }

            id = R.id.tv_help_hint;
            TextView tvHelpHint = ViewBindings.findChildViewById(rootView, id);
            if (tvHelpHint == null) {
                break missingId;
            }

            id = R.id.tv_no_help;
            TextView tvNoHelp = ViewBindings.findChildViewById(rootView, id);
            if (tvNoHelp == null) {
                break missingId;
            }

            return new FragmentRemoteRepairBinding((NestedScrollView) rootView, imCry, imSmile, imgOptimizationStatus,
                    llAuto, llHasHelp, llHelp, llNoHelp, recyclerView, rvRepair, tvHasOptimizationDeal, tvHelp,
                    tvHelpHint, tvNoHelp);
        }
        // getResourceName turns the numeric ID into its readable package:type/entry name for the
        // message; it throws Resources.NotFoundException instead if the ID is unknown to these
        // resources.
        String missingId = rootView.getResources().getResourceName(id);
        // Failing here instead of returning null means callers never receive a binding with an
        // absent view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
