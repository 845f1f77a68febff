/*
 * Shows a list of repair items as cards, each with a title, a description and a status area that
 * is either a button, a loading spinner or a result icon. The activity supplies a shared list of
 * RepairInfo, and the adapter reads each item's status to pick which of the three status views is
 * visible. Tapping the button marks the item running in that same list, swaps in the spinner and
 * asks RemoteDiagnosisManager to repair that one item. Later rebinds read the stored status, so
 * whoever updates the list must then rebind the rows.
 */
package com.oplus.postmanservice.remotediagnosis.ui.repair;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.button.SingleButtonWrap;
import com.garberex.appcompat.cardlist.COUICardListHelper;
import com.garberex.appcompat.progressbar.COUILoadingView;
import com.oplus.postmanservice.android.api.PluginThemeUtils;
import com.oplus.postmanservice.remotediagnosis.R;
import com.oplus.postmanservice.remotediagnosis.RemoteDiagnosisManager;
import com.oplus.postmanservice.remotediagnosis.transaction.entry.RepairInfo;

import java.util.ArrayList;

/**
 * Binds rows straight from the list it is given, so changes that callers make to that list appear
 * after the next notify call.
 */
public class RemoteRepairAdapter extends RecyclerView.Adapter<RemoteRepairAdapter.RemoteRepairViewHolder> {
    /**
     * Status codes stored in RepairInfo; any other value, such as 0, counts as not started and
     * shows the button.
     */
    private static final int REPAIR_RUNNING = 1;
    private static final int REPAIR_SUCCESS = 2;
    private static final int REPAIR_FAIL = 3;
    private Context mContext;
    private ArrayList<RepairInfo> mRepairInfoList;
    /**
     * Theme primary colour, resolved once in the constructor and used to tint the success icon.
     */
    private int mCouiPrimaryColor = 0;

    /**
     * Caches the five views of one row so binding does not look them up again.
     */
    public class RemoteRepairViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvRepairTitle;
        private final TextView mTvRepairMsg;
        private final COUIButton mBtnRepairStatus;
        private final COUILoadingView mLoadingProgressResult;
        private final ImageView mImRepairResult;

        public RemoteRepairViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvRepairTitle = itemView.findViewById(R.id.tv_repair_name);
            mTvRepairMsg = itemView.findViewById(R.id.tv_repair_msg);
            mBtnRepairStatus = itemView.findViewById(R.id.tv_repair_status);
            // Wraps the status button; the wrapper object is not kept.
            new SingleButtonWrap(mBtnRepairStatus, 2);
            mLoadingProgressResult = itemView.findViewById(R.id.loading_progress_result);
            mImRepairResult = itemView.findViewById(R.id.im_repair_result);
        }
    }

    public RemoteRepairAdapter(Context context, ArrayList<RepairInfo> repairInfoList) {
        this.mContext = context;
        this.mRepairInfoList = repairInfoList;
        // The cast means the context must be a ContextThemeWrapper, such as an activity, or
        // construction throws ClassCastException.
        this.mCouiPrimaryColor = PluginThemeUtils.getCouiColorPrimary((ContextThemeWrapper) this.mContext,
                com.support.appcompat.R.attr.couiColorPrimary);
    }

    @NonNull
    @Override
    public RemoteRepairAdapter.RemoteRepairViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the row's root layout params are not resolved against the
        // RecyclerView.
        return new RemoteRepairViewHolder(
                View.inflate(mContext, R.layout.remote_repair_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RemoteRepairAdapter.RemoteRepairViewHolder holder,
            @SuppressLint("RecyclerView") int position) {
        // Positions past the end of the list bind nothing, and the recycled row keeps its previous
        // content.
        if (position > mRepairInfoList.size() - 1) {
            return;
        }

        holder.mTvRepairTitle.setText(mRepairInfoList.get(position).getRepairName());
        holder.mTvRepairMsg.setText(mRepairInfoList.get(position).getRepairDes());
        holder.mBtnRepairStatus.setText(mRepairInfoList.get(position).getLabelName());

        // Runs before the listener is attached, so the row first shows the stored status.
        setRepairStatus(holder, position);

        holder.mBtnRepairStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time and updates the views directly rather
                // than through a notify call; the stored RUNNING status keeps the spinner if the
                // row is rebound.
                mRepairInfoList.get(position).setRepairStatus(REPAIR_RUNNING);
                holder.mBtnRepairStatus.setVisibility(View.GONE);
                holder.mLoadingProgressResult
                        .setVisibility(View.VISIBLE);
                // repair takes a list, so one repair number is sent as a one-element list.
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(mRepairInfoList.get(position).getRepairNo());
                RemoteDiagnosisManager.getInstance().repair(arrayList);
            }
        });
        // The type depends on list size and position, so each card's group background follows
        // where the row sits in the list.
        int type = COUICardListHelper.getPositionType(mRepairInfoList.size(), position);
        COUICardListHelper.applyPositionInGroup(holder.itemView, type);
    }

    /**
     * Every branch sets the visibility of all three status views, because a recycled holder may
     * still show another row's state.
     */
    private void setRepairStatus(@NonNull RemoteRepairAdapter.RemoteRepairViewHolder holder, int position) {
        switch (mRepairInfoList.get(position).getRepairStatus()) {
            case REPAIR_RUNNING:
                holder.mBtnRepairStatus.setVisibility(View.GONE);
                holder.mLoadingProgressResult.setVisibility(View.VISIBLE);
                holder.mImRepairResult.setVisibility(View.GONE);
                break;
            case REPAIR_SUCCESS:
                holder.mLoadingProgressResult.setVisibility(View.GONE);
                holder.mBtnRepairStatus.setVisibility(View.GONE);
                Drawable checkResult = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_check_result_normal);
                // Only a VectorDrawable is tinted; any other drawable is shown untinted, and a
                // null result clears the image.
                if (checkResult instanceof VectorDrawable) {
                    ((VectorDrawable) checkResult).setTint(mCouiPrimaryColor);
                }
                holder.mImRepairResult.setImageDrawable(checkResult);
                holder.mImRepairResult.setVisibility(View.VISIBLE);
                break;
            case REPAIR_FAIL:
                holder.mLoadingProgressResult.setVisibility(View.GONE);
                holder.mBtnRepairStatus.setVisibility(View.GONE);
                holder.mImRepairResult.setImageResource(R.drawable.ic_result_fail);
                holder.mImRepairResult.setVisibility(View.VISIBLE);
                break;
            // Unknown or initial statuses restore the button and hide the spinner and the icon.
            default:
                holder.mBtnRepairStatus.setVisibility(View.VISIBLE);
                holder.mLoadingProgressResult.setVisibility(View.GONE);
                holder.mImRepairResult.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Counts the shared list directly, so its size must match what was last notified.
     */
    @Override
    public int getItemCount() {
        return mRepairInfoList.size();
    }
}
