/*
 * Turns a list of DetectTypeBean results into RecyclerView rows with a title, a description and
 * either an action button or a tinted check icon. Which of the two appears depends on resultType,
 * labelMode and the first repair record. onBindViewHolder applies optional card styling, then
 * binds the title, description and repair status, and only after that attaches the button click,
 * which reads the visibility the status step set. A click collects every repair number of the row,
 * sends them through SelfServiceRequest.repair and tells the OnItemClickListener. The asynchronous
 * result returns through onRepairResult, which passes completed successes to the OnRepairListener.
 */
package com.oplus.postmanservice.self.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.button.SingleButtonWrap;
import com.garberex.appcompat.cardlist.COUICardListHelper;
import com.oplus.postmanservice.android.api.PluginThemeUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detectrepair.api.result.RepairResult;
import com.oplus.postmanservice.self.bean.DetectTypeBean;
import com.oplus.postmanservice.self.bean.RepairInfo;
import com.oplus.postmanservice.self.request.SelfServiceRequest;
import com.support.appcompat.R;

import java.util.ArrayList;

import kotlin.Unit;

public class OptimizedResultAdapter extends RecyclerView.Adapter<OptimizedResultAdapter.OptimizedResultViewHolder> {
    /**
     * Together with labelMode, decides whether the action button is offered: only resultType 1
     * with labelMode 0 shows it.
     */
    public int resultType;

    /**
     * Held by reference from the constructor argument, not copied.
     */
    public ArrayList items;
    public OnItemClickListener itemClickListener;

    /**
     * Theme primary color, resolved once in the constructor and used to tint the success icon.
     */
    public int primaryColor = 0;
    public Context context;

    public int labelMode;
    /**
     * The value 1 selects the card look, with its own background, padding and margins. It is fixed
     * for the adapter's life, so every row is styled alike.
     */
    public int cardStyle;

    public OnRepairListener repairListener;

    public OptimizedResultAdapter(Context context, int resultType, ArrayList resultDatas, int labelMode, int cardStyle) {
        this.context = context;
        this.resultType = resultType;
        this.items = resultDatas;
        this.labelMode = labelMode;
        this.cardStyle = cardStyle;
        // context must be a ContextThemeWrapper, such as an Activity; otherwise this cast throws
        // ClassCastException.
        this.primaryColor = PluginThemeUtils.getCouiColorPrimary(
                (ContextThemeWrapper) context, R.attr.couiColorPrimary);
    }

    @Override
    public OptimizedResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // 加载Item的布局
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                com.oplus.postmanservice.self.R.layout.layout_item_optimized, viewGroup, false);
        return new OptimizedResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OptimizedResultViewHolder viewHolder, int position) {
        // 绑定数据
        if (cardStyle == 1) {
            // 卡片样式的背景、内边距和外边距
            viewHolder.preferenceLayout.setBackground(ContextCompat.getDrawable(
                    context, com.oplus.postmanservice.self.R.drawable.shape_top_tips));
            // Only the horizontal padding is replaced; the layout's vertical padding is kept.
            int padding = (int) context.getResources().getDimension(
                    com.oplus.postmanservice.self.R.dimen.expandable_list_item_text_margin);
            viewHolder.preferenceLayout.setPadding(
                    padding,
                    viewHolder.preferenceLayout.getPaddingTop(),
                    padding,
                    viewHolder.preferenceLayout.getPaddingBottom());

            int emptyMarginTop = (int) context.getResources().getDimension(
                    com.oplus.postmanservice.self.R.dimen.empty_margin_top);
            // The same dimension serves as both top and bottom margin, so two adjacent cards end
            // up twice that value apart.
            RecyclerView.LayoutParams layoutParams =
                    (RecyclerView.LayoutParams) viewHolder.preferenceLayout.getLayoutParams();
            layoutParams.topMargin = emptyMarginTop;
            layoutParams.bottomMargin = emptyMarginTop;
            viewHolder.preferenceLayout.setLayoutParams(layoutParams);
        }
        // Order matters here. bindRepairStatus must run before bindClickListener, which skips rows
        // whose button the status step left hidden.
        bindTitle(viewHolder, position);
        bindDescription(viewHolder, position);
        bindRepairStatus(viewHolder, position);
        if (itemClickListener != null) {
            bindClickListener(viewHolder, position);
        }
        // Passes the row's place within the whole group to the card list helper, so rows are
        // styled according to their position.
        COUICardListHelper.applyPositionInGroup(viewHolder.itemView,
                COUICardListHelper.getPositionType(getItemCount(), position));
    }

    /**
     * Assumes getRepairInfo() holds at least one entry. The first repair's name is used, and the
     * item name is used only when that name is null or empty.
     */
    public final void bindTitle(OptimizedResultViewHolder viewHolder, int position) {
        if (TextUtils.isEmpty(((DetectTypeBean) items.get(position)).getRepairInfo().get(0).getRepairName())) {
            viewHolder.titleView.setText(((DetectTypeBean) items.get(position)).getItemName());
        } else {
            viewHolder.titleView.setText(((DetectTypeBean) items.get(position))
                    .getRepairInfo().get(0).getRepairName());
        }
    }

    public final void bindRepairStatus(OptimizedResultViewHolder viewHolder, int position) {
        // Example: resultType 1 and labelMode 0 show the container and a button carrying the first
        // repair's action label. Any other combination hides both at this step.
        if (resultType == 1 && labelMode == 0) {
            viewHolder.containerView.setVisibility(View.VISIBLE);
            viewHolder.actionButton.setVisibility(View.VISIBLE);
            Log.d("OptimizedResultAdapter", "label:" +
                    ((DetectTypeBean) items.get(position)).getRepairInfo().get(0).getActionLabel());
            // Appending an empty string turns the label into text, whatever its type.
            viewHolder.actionButton.setText(((DetectTypeBean) items.get(position))
                    .getRepairInfo().get(0).getActionLabel() + "");
        } else {
            viewHolder.containerView.setVisibility(View.GONE);
            viewHolder.actionButton.setVisibility(View.GONE);
        }
        // A first repair marked done overrides the step above: the container and the check icon
        // are shown, and the button is hidden even when the button rule matched.
        if (((DetectTypeBean) items.get(position)).getRepairInfo().get(0).isRepair()) {
            Log.d("OptimizedResultAdapter", "repairType is success");
            viewHolder.containerView.setVisibility(View.VISIBLE);
            viewHolder.loadingImage.setVisibility(View.VISIBLE);
            // 设置presult图标
            viewHolder.loadingImage.setImageResource(
                    com.oplus.postmanservice.self.R.drawable.ic_check_result_normal);
            // The drawable is loaded separately so it can be tinted with primaryColor. The tint
            // applies only to a VectorDrawable; any other drawable is shown untinted.
            // setImageDrawable replaces the resource set just before.
            Drawable drawable = AppCompatResources.getDrawable(context,
                    com.oplus.postmanservice.self.R.drawable.ic_check_result_normal);
            if (drawable instanceof VectorDrawable) {
                VectorDrawable vectorDrawable = (VectorDrawable) drawable;
                vectorDrawable.setTint(primaryColor);
            }
            viewHolder.loadingImage.setImageDrawable(drawable);
            viewHolder.actionButton.setVisibility(View.GONE);
        } else {
            viewHolder.loadingImage.setVisibility(View.GONE);
        }

    }

    public final void bindDescription(OptimizedResultViewHolder viewHolder, int position) {
        // When repair records are present, the loop leaves message holding the last record's
        // description; for records A then B, B is shown. Without records, the item's own
        // description is used, or the view is hidden when that is empty.
        if (((DetectTypeBean) items.get(position)).getRepairInfo() != null
                && !((DetectTypeBean) items.get(position)).getRepairInfo().isEmpty()) {
            String message = "";
            for (int i = 0; i < ((DetectTypeBean) items.get(position)).getRepairInfo().size(); i++) {
                message =  ((DetectTypeBean) items.get(position)).getRepairInfo().get(i).getRepairDes();
            }
            viewHolder.messageView.setVisibility(View.VISIBLE);
            viewHolder.messageView.setText(message);
        } else if (TextUtils.isEmpty(((DetectTypeBean) items.get(position)).getItemDes())){
            viewHolder.messageView.setVisibility(View.GONE);
        } else {
            viewHolder.messageView.setText(((DetectTypeBean) items.get(position)).getItemDes());
            viewHolder.messageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the default, so all rows share one view type and one layout.
        return super.getItemViewType(position);
    }

    /**
     * ViewHolder,缓存View和其里面的控件，避免重复创建
     */
    public class OptimizedResultViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final TextView messageView;
        public final View containerView;
        public final COUIButton actionButton;
        public final ImageView loadingImage;

        public LinearLayout preferenceLayout;

        /**
         * The action button may wrap to two lines, and SingleButtonWrap is given the button with
         * the same limit of 2.
         */
        public OptimizedResultViewHolder(View itemView) {
            super(itemView);
            // 根据layout的id获取里面的控件
            titleView = itemView.findViewById(com.oplus.postmanservice.self.R.id.tv_result_title);
            messageView = itemView.findViewById(com.oplus.postmanservice.self.R.id.tv_result_msg);
            containerView = itemView.findViewById(com.oplus.postmanservice.self.R.id.ll_result);
            actionButton = itemView.findViewById(com.oplus.postmanservice.self.R.id.btn_result);
            actionButton.setMaxLines(2);
            actionButton.setSingleLine(false);
            new SingleButtonWrap(actionButton, 2);
            loadingImage = itemView.findViewById(com.oplus.postmanservice.self.R.id.im_loading_result);
            preferenceLayout = itemView.findViewById(com.oplus.postmanservice.self.R.id.preference);
        }
    }

    /**
     * Receives the clicked button and the row position, right after a repair request is sent.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Receives the row position and the result text of a completed repair.
     */
    public interface OnRepairListener {
        void onRepairDone(int position, String result);
    }

    /**
     * The handler captures the position at bind time and is set only on visible buttons.
     */
    public final void bindClickListener(OptimizedResultViewHolder viewHolder, int position) {
        if (viewHolder.actionButton.getVisibility() == View.GONE) {
            return;
        }
        viewHolder.actionButton.setOnClickListener(v -> {
            onRepairClicked(position, v);
        });
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setRepairListener(OnRepairListener listener) {
        this.repairListener = listener;
    }

    /**
     * Collects the repairNo of every repair record in the row, in list order, and starts the
     * repair with them. It then reports the click at once, without waiting for the result.
     * itemClickListener is called unchecked here; buttons get this handler only when it was
     * non-null at bind time.
     */
    public final void onRepairClicked(int position, View v) {
        ArrayList<String> params = new ArrayList<>();
        for (int i = 0; i < ((DetectTypeBean) items.get(position))
                .getRepairInfo().size(); i++) {
            params.add(((DetectTypeBean) items
                    .get(position)).getRepairInfo().get(i).getRepairNo());
        }
        SelfServiceRequest.INSTANCE.repair(params, result ->
                onRepairResult(position, result));
        itemClickListener.onItemClick(v, position);
    }

    /**
     * Returns Unit, given as null, so it can serve as the Kotlin callback. Failures, incomplete
     * successes and a missing repairListener are ignored. A completed success reports its result
     * text together with the position captured at click time.
     */
    public final Unit onRepairResult(int position, RepairResult result) {
        if (repairListener != null) {
            if (result instanceof RepairResult.Success) {
                RepairResult.Success success = (RepairResult.Success) result;
                if (success.getCompleted()) {
                    repairListener.onRepairDone(position, success.getResult());
                }
            }
        }
        return null;
    }
}
