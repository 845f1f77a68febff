/*
 * Shows detection results as an expandable list. The constructor sorts the beans by the number
 * before the first '#' in each bean's first item number, then groups them by parent key, and each
 * group becomes one header with its beans as children. Headers are bound from the group's first
 * bean. Each child gets a title, a message and a repair area whose state depends on its first
 * RepairInfo and on mode. Tapping the repair button sends the bean's repair numbers through
 * SelfServiceRequest, and a completed success swaps in a check icon and reports to the listener
 * set by setRepairListener before the tap.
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
import com.garberex.appcompat.button.SingleButtonWrap;
import com.garberex.appcompat.expandable.COUIExpandableRecyclerView;
import com.garberex.appcompat.rotateview.COUIRotateView;
import com.oplus.postmanservice.android.api.PluginThemeUtils;
import com.oplus.postmanservice.detectrepair.api.result.RepairResult;
import com.oplus.postmanservice.self.R;
import com.oplus.postmanservice.self.bean.DetectTypeBean;
import com.oplus.postmanservice.self.bean.RepairInfo;
import com.oplus.postmanservice.self.request.SelfServiceRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class RecyclerExpandableAdapter extends COUIExpandableRecyclerView.Adapter {
    private static final String TAG = "RecyclerExpandableAdapter";

    /**
     * The flat list exactly as passed in, unsorted. It is only used to find a bean's index when a
     * repair is reported.
     */
    private ArrayList<DetectTypeBean> detectTypeBeans;
    /**
     * Groups in display order. Each inner list is non-empty, because a list is created only when a
     * bean is added to it.
     */
    private ArrayList<ArrayList<DetectTypeBean>> groups;
    /**
     * Only mode 0 shows the repair button for unrepaired items.
     */
    private int mode;
    private Context context;
    /**
     * Held weakly so the adapter does not keep the listener alive. It stays null until
     * setRepairListener is called, and each tap captures whatever value it has at that moment.
     */
    private WeakReference<OptimizedResultAdapter.OnRepairListener> repairListener;

    /**
     * The key is not used; each new parent key simply gets a fresh empty list.
     */
    private static ArrayList<DetectTypeBean> createGroupList(String key) {
        return new ArrayList<>();
    }

    public RecyclerExpandableAdapter(Context context, ArrayList<DetectTypeBean> detectTypeBeans, int mode) {
        this.context = context;
        // Grouping works on a sorted copy, so the list stored below keeps the caller's order.
        LinkedHashMap<String, ArrayList<DetectTypeBean>> groupMap = groupByParentKey(detectTypeBeans);
        this.groups = new ArrayList<>();
        this.groups.addAll(groupMap.values());
        this.detectTypeBeans = detectTypeBeans;
        this.mode = mode;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Unlike getGroup, this has no range check and throws for a bad position.
        return groups.get(groupPosition).size();
    }

    /**
     * A group's first bean stands for the whole group. get(0) cannot fail because groups are never
     * empty, and positions out of range give null.
     */
    public Object getGroup(int groupPosition) {
        DetectTypeBean bean = null;
        if (groupPosition >= 0 && groupPosition < groups.size()) {
            bean = groups.get(groupPosition).get(0);
        }
        return bean;
    }

    public void setRepairListener(OptimizedResultAdapter.OnRepairListener repairListener) {
        this.repairListener = new WeakReference<>(repairListener);
    }

    private LinkedHashMap<String, ArrayList<DetectTypeBean>> groupByParentKey(ArrayList<DetectTypeBean> list) {
        LinkedHashMap<String, ArrayList<DetectTypeBean>> groups = new LinkedHashMap<>();
        // Null or empty input yields no groups, so getGroupCount returns 0.
        if (list == null || list.isEmpty()) {
            return groups;
        }

        // Sorting a copy leaves the caller's list untouched.
        ArrayList<DetectTypeBean> sortedList = new ArrayList<>(list);
        sortedList.sort(new Comparator<DetectTypeBean>() {
            @Override
            public int compare(DetectTypeBean bean1, DetectTypeBean bean2) {
                // Only the first item number counts, so every bean needs at least one.
                String itemNo1 = bean1.getItemNo().get(0);
                String itemNo2 = bean2.getItemNo().get(0);
                int num1 = parseLeadingNumber(itemNo1);
                int num2 = parseLeadingNumber(itemNo2);
                // List.sort is stable, so beans with equal numbers keep their input order. For
                // example, "3#1", "1#2", "2" sort as "1#2", "2", "3#1".
                return Integer.compare(num1, num2);
            }

            private int parseLeadingNumber(String itemNo) {
                if (TextUtils.isEmpty(itemNo)) {
                    return 0;
                }
                // "12#3" gives "12", which parses to 12. A string without '#' is parsed whole.
                // "ab#1" fails to parse, is logged, and falls back to 0, so it sorts first.
                String leadingPart = itemNo.split("#")[0];
                try {
                    return Integer.parseInt(leadingPart);
                } catch (NumberFormatException e) {
                    Log.d(TAG, "extractNumber: error parse:" + leadingPart);
                }
                return 0;
            }
        });
        for (DetectTypeBean bean : sortedList) {
            // LinkedHashMap keeps the order in which parent keys are first seen in the sorted
            // list. Sorted beans q:"1", p:"2", p:"3" give group q first, then group p with two
            // children.
            groups.computeIfAbsent(bean.getParentKey(), s -> createGroupList(s)).add(bean);
        }
        return groups;
    }

    @Override
    public void onBindChildView(int groupPosition, int childPosition, boolean isLastChild,
                                   RecyclerView.ViewHolder holder) {
        // The cast relies on onCreateChildView always producing a ChildrenViewHolder.
        ChildrenViewHolder childrenViewHolder = (ChildrenViewHolder) holder;
        childrenViewHolder.bindTo(groupPosition, childPosition);
    }

    @Override
    public void onBindGroupView(int groupPosition, boolean isExpand, RecyclerView.ViewHolder holder) {
        Object object = getGroup(groupPosition);
        // getGroup returns null only for an out-of-range position, which falls back to bindTo.
        if (object instanceof DetectTypeBean) {
            ParentViewHolder groupHolder = (ParentViewHolder) holder;
            groupHolder.bindGroup(groupPosition, isExpand, (DetectTypeBean) object);
        } else {
            ParentViewHolder groupHolder = (ParentViewHolder) holder;
            groupHolder.bindTo(groupPosition, isExpand);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildView(ViewGroup viewGroup, int position) {
        // attachToRoot is false so the RecyclerView can add the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_optimized, viewGroup, false);
        return new ChildrenViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupView(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_expandable_list_view_item, viewGroup, false);
        return new ParentViewHolder(view);
    }

    /**
     * Binds one bean: its title, its message and its repair button or check icon.
     */
    public final class ChildrenViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView messageView;
        private final View resultLayout;
        private final COUIButton actionButton;
        private final ImageView loadingView;
        private int themeColor = 0;

        public ChildrenViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.tv_result_title);
            this.messageView = itemView.findViewById(R.id.tv_result_msg);
            this.resultLayout = itemView.findViewById(R.id.ll_result);
            this.actionButton = itemView.findViewById(R.id.btn_result);
            // The button label may wrap onto a second line instead of being cut to one.
            this.actionButton.setMaxLines(2);
            this.actionButton.setSingleLine(false);
            new SingleButtonWrap(this.actionButton, 2);
            this.loadingView = itemView.findViewById(R.id.im_loading_result);
            // The context must be a ContextThemeWrapper, or creating the holder throws
            // ClassCastException. The color is read once per holder and used to tint the check
            // icon.
            themeColor = PluginThemeUtils.getCouiColorPrimary((ContextThemeWrapper) context, com.support.appcompat.R.attr.couiColorPrimary);
        }

        public void bindTo(int groupPosition, int childPosition) {
            bindItem(this, groupPosition, childPosition);
        }

        /**
         * Only the first RepairInfo decides the state; a null or empty list hides the whole result
         * area. An item already repaired shows the tinted check icon. In mode 0 an unrepaired item
         * shows the action button. Any other mode hides the whole result area.
         */
        void bindResultButton(ChildrenViewHolder holder, DetectTypeBean detectTypeBean) {
            List<RepairInfo> repairInfo = detectTypeBean.getRepairInfo();
            if (repairInfo != null && !repairInfo.isEmpty() && repairInfo.get(0).isRepair()) {
                Log.d(TAG, "bindResultButton: isRepair=" + detectTypeBean.getItemName());
                holder.actionButton.setVisibility(View.GONE);
                holder.resultLayout.setVisibility(View.VISIBLE);
                holder.loadingView.setVisibility(View.VISIBLE);
                Drawable checkIcon = AppCompatResources.getDrawable(context, R.drawable.ic_check_result_normal);
                // Only a VectorDrawable is tinted; any other drawable is shown in its own colors.
                if (checkIcon instanceof VectorDrawable) {
                    checkIcon.setTint(themeColor);
                }
                holder.loadingView.setImageDrawable(checkIcon);
            } else if (mode == 0 && repairInfo != null && !repairInfo.isEmpty()) {
                holder.resultLayout.setVisibility(View.VISIBLE);
                holder.loadingView.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                Log.d(TAG, "label:" + repairInfo.get(0).getActionLabel());
                holder.actionButton.setText(repairInfo.get(0).getActionLabel());
            } else {
                holder.loadingView.setVisibility(View.GONE);
                holder.resultLayout.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.GONE);
            }
        }

        /**
         * Without RepairInfo the item description is shown, or the view is hidden when the
         * description is empty. With RepairInfo the loop keeps overwriting the message, so the
         * last entry's repair description wins; for two entries, the second one's is shown.
         */
        void bindMessage(ChildrenViewHolder holder, DetectTypeBean detectTypeBean) {
            List<RepairInfo> subResultBeans = detectTypeBean.getRepairInfo();
            if (subResultBeans == null || subResultBeans.isEmpty()) {
                if (TextUtils.isEmpty(detectTypeBean.getItemDes())) {
                    holder.messageView.setVisibility(View.GONE);
                } else {
                    holder.messageView.setText(detectTypeBean.getItemDes());
                    holder.messageView.setVisibility(View.VISIBLE);
                }
            } else {
                String message = "";
                for (int j = 0; j < detectTypeBean.getRepairInfo().size(); j++) {
                    message = subResultBeans.get(j).getRepairDes();
                }
                holder.messageView.setVisibility(View.VISIBLE);
                holder.messageView.setText(message);
            }
        }

        /**
         * The first RepairInfo's repair name takes priority. The item name is used when the list
         * is null or empty, or that repair name is empty.
         */
        void bindTitle(ChildrenViewHolder holder, DetectTypeBean detectTypeBean) {
            List<RepairInfo> subResultBeans = detectTypeBean.getRepairInfo();
            if (subResultBeans == null || subResultBeans.isEmpty()) {
                holder.titleView.setText(detectTypeBean.getItemName());
            } else if (!TextUtils.isEmpty(subResultBeans.get(0).getRepairName())) {
                holder.titleView.setText(subResultBeans.get(0).getRepairName());
            } else {
                holder.titleView.setText(detectTypeBean.getItemName());
            }
        }

        /**
         * Called from inside the posted runnable, so it already runs on the UI thread.
         */
        private void showSuccessIconLater(ChildrenViewHolder holder) {
            showSuccessIcon(holder);
        }

        private void onRepairClick(ChildrenViewHolder holder, DetectTypeBean detectTypeBean, View v) {
            ArrayList<String> repairs = new ArrayList<>();
            // Every RepairInfo is marked repaired once the request completes successfully. A later
            // rebind then shows the check icon instead of the button.
            for (int j = 0; j < detectTypeBean.getRepairInfo().size(); j++) {
                repairs.add(detectTypeBean.getRepairInfo().get(j).getRepairNo());
            }
            // This is the bean's index in the flat, unsorted list, not its group or child
            // position. indexOf compares with equals and returns -1 if the bean is absent.
            int groupIndex = detectTypeBeans.indexOf(detectTypeBean);
            RepairCallbackWrapper wrapper = new RepairCallbackWrapper(
                    groupIndex, repairListener);
            SelfServiceRequest.INSTANCE.repair(repairs, result -> {
                if (result instanceof RepairResult.Success && ((RepairResult.Success) result).getCompleted()) {
                    // Posting swaps the button for the check icon on the UI thread.
                    v.post(() -> {
                        for (int j = 0; j < detectTypeBean.getRepairInfo().size(); j++) {
                            detectTypeBean.getRepairInfo().get(j).setRepair(true);
                        }
                        showSuccessIconLater(holder);
                    });
                }
                // Runs for every result, not inside the post, so the listener can hear about a
                // success before the icon is swapped. The callback's return value is whatever the
                // wrapper returns.
                return wrapper.invoke(result);
            });
        }

        void bindClickListener(ChildrenViewHolder holder, int groupPosition, int childPosition, DetectTypeBean detectTypeBean) {
            // This depends on bindResultButton having already set the button's visibility for this
            // bean.
            if (holder.actionButton.getVisibility() == View.GONE) {
                return;
            }
            // The lambda captures the holder and bean current at bind time.
            holder.actionButton.setOnClickListener(v -> onRepairClick(holder, detectTypeBean, v));
        }

        /**
         * Unlike bindResultButton, this leaves resultLayout's visibility as it is.
         */
        public void showSuccessIcon(ChildrenViewHolder holder) {
            holder.actionButton.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.VISIBLE);
            Drawable checkIcon = AppCompatResources.getDrawable(context, R.drawable.ic_check_result_normal);
            if (checkIcon instanceof VectorDrawable) {
                checkIcon.setTint(themeColor);
            }
            holder.loadingView.setImageDrawable(checkIcon);
        }

        /**
         * The order matters: bindResultButton decides the button's visibility before
         * bindClickListener reads it.
         */
        private void bindItem(ChildrenViewHolder holder, int groupPosition, int childPosition) {
            DetectTypeBean detectTypeBean = groups.get(groupPosition).get(childPosition);
            bindTitle(holder, detectTypeBean);
            bindMessage(holder, detectTypeBean);
            bindResultButton(holder, detectTypeBean);
            bindClickListener(holder, groupPosition, childPosition, detectTypeBean);
        }
    }

    /**
     * Header row showing a group title and an expand indicator.
     */
    public final class ParentViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private COUIRotateView indicator;

        public ParentViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.textView);
            this.indicator = view.findViewById(R.id.expand_list_item_indicator);

        }

        /**
         * Fallback binding that titles the row with the parent name. The indicator is hidden only
         * when the group list itself is null.
         */
        public void bindTo(int groupPosition, boolean isExpand) {
            DetectTypeBean bean = (DetectTypeBean) getGroup(groupPosition);
            if (bean != null && (bean instanceof DetectTypeBean)) {
                this.titleView.setText(bean.getParentName());
            }

            if (groups.get(groupPosition) == null) {
                this.indicator.setVisibility(View.GONE);
            } else {
                this.indicator.setVisibility(View.VISIBLE);
            }
            indicator.setExpanded(isExpand);
        }

        /**
         * The title here is the parent key, not the parent name. The indicator is hidden when the
         * first bean has no RepairInfo list.
         */
        public void bindGroup(int groupPosition, boolean expand, DetectTypeBean detectTypeBean) {
            this.titleView.setText(detectTypeBean.getParentKey());

            if (detectTypeBean.getRepairInfo() == null) {
                this.indicator.setVisibility(View.GONE);
            } else {
                this.indicator.setVisibility(View.VISIBLE);
            }

            indicator.setExpanded(expand);
        }
    }

    /**
     * Bridges the Kotlin repair callback to the weakly held listener, tagging it with the bean's
     * flat-list index.
     */
    public static class RepairCallbackWrapper implements Function1<RepairResult, kotlin.Unit> {
        private final int groupIndex;
        private final WeakReference<OptimizedResultAdapter.OnRepairListener> listenerRef;

        public RepairCallbackWrapper(int groupIndex, WeakReference<OptimizedResultAdapter.OnRepairListener> listenerRef) {
            this.groupIndex = groupIndex;
            this.listenerRef = listenerRef;
        }

        @Override
        public kotlin.Unit invoke(RepairResult repairResult) {
            // A listener that was never set or has been collected means the result is ignored.
            if (listenerRef == null) return null;
            OptimizedResultAdapter.OnRepairListener listener = listenerRef.get();
            if (listener == null) return null;

            if (repairResult instanceof RepairResult.Success) {
                RepairResult.Success success = (RepairResult.Success) repairResult;
                // Only a completed success is reported; failures and incomplete results never
                // reach the listener.
                if (success.getCompleted()) {
                    listener.onRepairDone(groupIndex, success.getResult());
                }
            }
            // Kotlin receives null here in place of a Unit value.
            return null;
        }
    }
}
