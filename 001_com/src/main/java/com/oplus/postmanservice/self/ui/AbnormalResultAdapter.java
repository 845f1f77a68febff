/*
 * Binds a list of detection result items into repair cards in a RecyclerView and starts online
 * repairs from them. The mode given at construction picks the layout for every card. Mode 1 shows
 * an action button labelled from the first repair entry. Mode 0 shows the item's repair state, and
 * any other mode shows a plain row with an optional next arrow. An action button click, wired only
 * while an OnItemClickListener is set, either asks SelfServiceRequest to repair the item's repair
 * numbers or hands off to that listener. Completed repairs are reported through OnRepairListener.
 */
package com.oplus.postmanservice.self.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.cardlist.COUICardListHelper;
import com.garberex.appcompat.progressbar.COUILoadingView;
import com.oplus.postmanservice.android.api.PluginThemeUtils;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.detectrepair.api.result.RepairResult;
import com.oplus.postmanservice.self.bean.DetectTypeBean;
import com.oplus.postmanservice.self.request.SelfServiceRequest;
import com.oplus.postmanservice.self.util.AfterSaleUtils;
import com.support.appcompat.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * 硬件检测结果适配器
 */
public class AbnormalResultAdapter extends RecyclerView.Adapter<AbnormalResultAdapter.AbnormalResultViewHolder> {
    private static final String TAG = "AbnormalResultAdapter";
    public OnItemClickListener onItemClickListener;
    public OnAbnormalItemClickListener abnormalItemClickListener;
    public OnRepairListener repairListener;
    public Context context;
    /**
     * Resolved once in the constructor from the theme's primary colour attribute and used to tint
     * the repair-done check icon.
     */
    public int primaryColor = 0;
    /**
     * Read on every bind and every button click: 1, 0 and any other value each take their own
     * branch in onBindViewHolder.
     */
    public int mode;
    /**
     * The adapter holds the caller's list itself, so changes to it must be followed by a notify
     * call to re-bind the positions captured in click lambdas.
     */
    public ArrayList<DetectTypeBean> items;

    public AbnormalResultAdapter(Context context, int mode, ArrayList<DetectTypeBean> items) {
        this.context = context;
        this.mode = mode;
        this.items = items;
        // The cast requires a themed context such as an Activity; an application context throws
        // ClassCastException here.
        primaryColor = PluginThemeUtils.getCouiColorPrimary((ContextThemeWrapper) context, R.attr.couiColorPrimary);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(AbnormalResultAdapter.AbnormalResultViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).getItemName());
        String message = "";
        // When repair entries exist, the loop leaves message as the last entry's description, e.g.
        // entries "A" then "B" show "B". With no entries, the item's own description is used, and
        // the view is hidden when that description is null or empty.
        if (items.get(position).getRepairInfo() != null && items.get(position).getRepairInfo().size() > 0) {
            for (int i = 0; i < items.get(position).getRepairInfo().size(); i++) {
                message = items.get(position).getRepairInfo().get(i).getRepairDes();
            }
            holder.messageView.setVisibility(View.VISIBLE);
            holder.messageView.setText(message);
        } else if (TextUtils.isEmpty(items.get(position).getItemDes())) {
            holder.messageView.setVisibility(View.GONE);
        } else {
            holder.messageView.setText(items.get(position).getItemDes());
            holder.messageView.setVisibility(View.VISIBLE);
        }
        // Mode 1 reads repair entry 0 unconditionally, so every item bound in this mode needs at
        // least one repair entry.
        if (mode == 1) {
            holder.resultLayout.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.VISIBLE);
            com.oplus.postmanservice.common.utils.Log.d(TAG, "label:" + items.get(position).getRepairInfo().get(0).getActionLabel());
            holder.actionButton.setText("" + items.get(position).getRepairInfo().get(0).getActionLabel());
        } else if (mode == 0) {
            bindRepairState(holder, position);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            holder.loadingIcon.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.GONE);
            holder.resultLayout.setVisibility(View.VISIBLE);
            ((ViewGroup.MarginLayoutParams) holder.titleView.getLayoutParams()).topMargin = 0;
            holder.titleView.setLayoutParams(holder.titleView.getLayoutParams());
            // The trailing arrow appears only when AfterSaleUtils reports an after-sale service
            // for this context.
            if (AfterSaleUtils.hasAfterSaleService(context)) {
                holder.loadingIcon.setVisibility(View.VISIBLE);
                holder.loadingIcon.setImageResource(R.drawable.coui_btn_next);
            }
        }

        // The action button gets a click handler only while an OnItemClickListener is set, since
        // the direct-repair branch of onRepairClick calls that listener.
        if (onItemClickListener != null) {
            bindItemClick(holder, position);
        }

        // Whole-card clicks always go through notifyItemClick, which drops them when no
        // OnAbnormalItemClickListener is set.
        holder.itemView.setOnClickListener(v -> notifyItemClick(position, v));

        // The card-list helper turns the list size and this position into a position type and
        // applies it to the item view, so the card is styled by its place in the group.
        int positionType = COUICardListHelper.getPositionType(items.size(), position);
        COUICardListHelper.applyPositionInGroup(holder.itemView, positionType);
    }

    public final void notifyItemClick(int position, View youuiView) {
        if (abnormalItemClickListener != null) {
            abnormalItemClickListener.onItemClick(youuiView, position);
        }
    }

    /**
     * Every branch sets the spinner, icon and button visibility explicitly, because a recycled
     * holder keeps whatever the previous item left; the result layout is made visible in all
     * cases.
     */
    public final void bindRepairState(AbnormalResultAdapter.AbnormalResultViewHolder holder, final int position) {
        if (items.get(position).getRepairType() == 2) {//修复完成后的状态
            holder.loadingView.setVisibility(View.GONE);
            holder.loadingIcon.setVisibility(View.VISIBLE);
            Drawable drawable = AppCompatResources.getDrawable(context, com.oplus.postmanservice.self.R.drawable.ic_check_result_normal);
            // Only a VectorDrawable is tinted; any other drawable type keeps its own colours.
            if (drawable instanceof VectorDrawable) {
                ((VectorDrawable) drawable).setTint(primaryColor);
            }
            holder.loadingIcon.setImageDrawable(drawable);
            holder.actionButton.setVisibility(View.GONE);
        } else if (items.get(position).getRepairType() == 1) {//修复未完成显示警告图标
            holder.loadingView.setVisibility(View.GONE);
            holder.loadingIcon.setVisibility(View.VISIBLE);
            holder.loadingIcon.setImageResource(com.oplus.postmanservice.self.R.drawable.ic_result_fail);
            holder.actionButton.setVisibility(View.GONE);
        } else if (items.get(position).getRepairType() == 3) { //修复中显示进度转圈
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.loadingIcon.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.GONE);
        } else if (items.get(position).getRepairType() == 4) { //显示直通修理
            holder.loadingView.setVisibility(View.GONE);
            holder.loadingIcon.setVisibility(View.GONE);
            holder.actionButton.setText(com.oplus.postmanservice.self.R.string.to_repair);
            // For type 4 the button is hidden whenever the first JudgeUtils check is true.
            // Otherwise it shows when isExpVersion is false. When isExpVersion is true, it shows
            // only for a non-tablet device that passes the brand check and has a non-empty
            // service-centre URL.
            if (!JudgeUtils.isRealMe()) {
                boolean isOppoPhone = !JudgeUtils.isTablet() && JudgeUtils.isOppo();
                if (!JudgeUtils.isExpVersion()) {
                    holder.actionButton.setVisibility(View.VISIBLE);
                } else if (isOppoPhone && !TextUtils.isEmpty(AfterSaleUtils.getServiceCenterUrl(context))) {
                    holder.actionButton.setVisibility(View.VISIBLE);
                } else {
                    holder.actionButton.setVisibility(View.GONE);
                }
            } else {
                holder.actionButton.setVisibility(View.GONE);
            }
        } else {
            holder.loadingView.setVisibility(View.GONE);
            holder.loadingIcon.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.GONE);
        }
        holder.resultLayout.setVisibility(View.VISIBLE);
    }

    public final void bindItemClick(AbnormalResultAdapter.AbnormalResultViewHolder holder, final int position) {
        // The lambda captures position at bind time, so the click acts on that index until the
        // holder is bound again.
        holder.actionButton.setOnClickListener(v -> onRepairClick(position, holder, v));
    }

    public final void onRepairClick(int position, AbnormalResultViewHolder holder, View v) {
        // Gathers the repairNo of every repair entry, in order, as the batch sent to
        // SelfServiceRequest.repair.
        List<String> repairNos = new ArrayList<>();
        for (int i = 0; i < items.get(position).getRepairInfo().size(); i++) {
            repairNos.add(items.get(position).getRepairInfo().get(i).getRepairNo());
        }
        if (mode == 0) {
            // In mode 0 a type other than 4 swaps the button for the spinner before the request
            // starts. Nothing here clears the spinner, so the card shows progress until it is
            // re-bound.
            if (items.get(position).getRepairType() != 4) {//非直通修理直接修复
                holder.actionButton.setVisibility(View.GONE);
                holder.loadingView.setVisibility(View.VISIBLE);
                SelfServiceRequest.INSTANCE.repair(repairNos, result -> handleRepairResult(result));
            } else {
                // Type 4 sends no repair request; the click goes to OnItemClickListener instead.
                onItemClickListener.onItemClick(v, position);
            }
        } else {
            // Outside mode 0 the repair starts with no spinner change, and its result goes through
            // the logging handler.
            SelfServiceRequest.INSTANCE.repair(repairNos, result -> handleRepairResultWithLog(result));
        }
    }

    /**
     * Only a Success whose completed flag is true reaches repairListener, with its result string.
     * Failures, incomplete results and a missing listener are ignored. Returns null as the Unit
     * that the callback's function type expects.
     */
    public final Unit handleRepairResult(RepairResult result) {
        //修复结果回调
        if (result instanceof RepairResult.Success) {
            boolean isSuccess = ((RepairResult.Success) result).getCompleted();
            if (isSuccess && repairListener != null) {
                repairListener.onRepairResult(((RepairResult.Success) result).getResult());
            }
        }
        return null;
    }

    /**
     * Same filtering as handleRepairResult, but every result is logged first.
     */
    public final Unit handleRepairResultWithLog(RepairResult result) {
        //修复结果回调
        Log.d(TAG, "setListener: " + result);
        if (result instanceof RepairResult.Success) {
            boolean isSuccess = ((RepairResult.Success) result).getCompleted();
            if (isSuccess && repairListener != null) {
                repairListener.onRepairResult(((RepairResult.Success) result).getResult());
            }
        }
        return null;
    }

    @Override
    public AbnormalResultAdapter.AbnormalResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for its layout params but without attaching, because
        // RecyclerView attaches the view itself.
        return new AbnormalResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.oplus.postmanservice.self.R.layout.layout_item_repair, parent, false));
    }

    public class AbnormalResultViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView messageView;
        public final View resultLayout;
        public final COUIButton actionButton;
        public final COUILoadingView loadingView;
        public final ImageView loadingIcon;

        public AbnormalResultViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.oplus.postmanservice.self.R.id.tv_result_title);
            messageView = itemView.findViewById(com.oplus.postmanservice.self.R.id.tv_result_msg);
            resultLayout = itemView.findViewById(com.oplus.postmanservice.self.R.id.ll_result);
            actionButton = itemView.findViewById(com.oplus.postmanservice.self.R.id.btn_result);
            // Lets the action label wrap onto a second line but no further.
            actionButton.setMaxLines(2);
            actionButton.setSingleLine(false);
            loadingView = itemView.findViewById(com.oplus.postmanservice.self.R.id.loading_progress_result);
            loadingIcon = itemView.findViewById(com.oplus.postmanservice.self.R.id.im_loading_result);
        }
    }

    /**
     * 直通修理点击监听
     */
    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }

    /**
     * 异常项点击监听
     */
    public interface OnAbnormalItemClickListener {

        void onItemClick(View view, int position);
    }

    /**
     * 在线修复结果监听
     */
    public interface OnRepairListener {

        void onRepairResult(String result);
    }

    /**
     * 设置直通修理点击监听
     *
     * @param listener 监听
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Takes effect only for rows bound after this call, as onBindViewHolder wires action
        // buttons only while this listener is non-null.
        onItemClickListener = listener;
    }

    /**
     * 设置异常项点击监听
     *
     * @param listener 监听
     */
    public void setAbnormalItemClickListener(OnAbnormalItemClickListener listener) {
        abnormalItemClickListener = listener;
    }

    /**
     * 设置修复结果监听
     *
     * @param listener 监听
     */
    public void setRepairListener(OnRepairListener listener) {
        this.repairListener = listener;
    }
}
