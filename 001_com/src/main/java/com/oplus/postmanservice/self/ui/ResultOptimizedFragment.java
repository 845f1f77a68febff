/*
 * Shows the optimized-results page of a self-check and collects helpful/not-helpful feedback on
 * it. initArguments reads a serialized item list from the arguments. setupResultList keeps only
 * entries with repairType 1, removes duplicates by repair number, and splits the items into a flat
 * normal list and an expandable notification list. onRepairDone parses a JSON repair result,
 * matches it to both lists by repair number, and hands the outcome to onRepairResultUpdate on
 * mHandler's looper. That method updates the pending-count hint and posts ResultEvent counts.
 * onDestroy returns the regrouped items and the remaining count through MsgListener.
 */
package com.oplus.postmanservice.self.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.COUILinearLayoutManager;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.expandable.COUIExpandableRecyclerView;
import com.garberex.appcompat.rotateview.COUIRotateView;
import com.garberex.appcompat.snackbar.COUISnackBar;
import com.garberex.appcompat.tips.def.COUIDefaultTopTips;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIScreenSize;
import com.google.gson.Gson;
import com.oplus.postmanservice.common.eventreport.EventReporter;
import com.oplus.postmanservice.common.utils.ButtonClickUtils;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.ViewAdaptUtils;
import com.oplus.postmanservice.self.R;
import com.oplus.postmanservice.self.bean.AcAccount;
import com.oplus.postmanservice.self.bean.DetectListRepairBean;
import com.oplus.postmanservice.self.bean.DetectTypeBean;
import com.oplus.postmanservice.self.bean.RepairInfo;
import com.oplus.postmanservice.self.event.LineAlphaStatus;
import com.oplus.postmanservice.self.event.MsgListener;
import com.oplus.postmanservice.self.event.ResultEvent;
import com.oplus.postmanservice.self.util.ResponsiveUiUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ResultOptimizedFragment class : 已优化
 */
public class ResultOptimizedFragment extends BaseResultFragment
        implements OptimizedResultAdapter.OnRepairListener {
    private static final String TAG = "ResultOptimizedFragment";
    /**
     * Suffix appended to a parent name to mark the item for the notification list;
     * groupRepairItems routes any name containing it there.
     */
    private static final String CUSTOMIZE_STRING = "parent_name_notification";
    private OptimizedResultAdapter mResultAdapter;
    /**
     * Incoming item list from the arguments; onDestroy clears it and refills it with the grouped
     * normal and notification items before passing it on.
     */
    private ArrayList<DetectTypeBean> mResultData;
    private MsgListener mMsgListener;
    /**
     * Grouped items shown in optimizedRv; stays null when the result data is empty, because
     * setupResultList never runs then.
     */
    private ArrayList<DetectTypeBean> mNormalItems;
    /**
     * Grouped items shown in the expandable notification list; null under the same condition as
     * mNormalItems.
     */
    private ArrayList<DetectTypeBean> mNotificationItems;
    private Gson mGson;
    /**
     * Number of grouped items whose first repair entry was already repaired before this page
     * opened; every pending count subtracts it.
     */
    private int mAlreadyRepairedNum;
    // 异步处理更新指标到UI上
    private Handler mHandler = new Handler(Looper.myLooper());
    // 已修复的条目数
    private int repairedCount;
    /**
     * Items still to repair when onRepairResultUpdate last ran; stays 0 until the first repair
     * callback, and showAllOptimizedTip compares against it.
     */
    private int totalCount;
    /**
     * Adapter position of the last clicked normal item; onRepairResultUpdate refreshes that
     * position with the success payload.
     */
    private int clickedPosition;
    /**
     * Data type from the init_data_type argument, passed unchanged to both adapters.
     */
    private int dataType;
    private LinearLayout errorHintLayout;
    private ImageView errorHintIcon;
    private TextView errorHintText;
    private COUIDefaultTopTips topTips;
    private COUIRecyclerView optimizedRv;
    private RecyclerExpandableAdapter mNotificationAdapter;
    private LinearLayout contentView;
    private LinearLayout noHelpLayout;
    private LinearLayout hasHelpLayout;
    private LinearLayout settingsLayout;
    private LinearLayout bottomLayout;
    private LinearLayout notificationLayout;
    private GridLayout helpLayout;
    private TextView noHelpText;
    private TextView helpText;
    private TextView helpHintText;
    private ImageView smileIcon;
    private ImageView noHelpIcon;
    private COUIExpandableRecyclerView notificationListView;
    /**
     * Parent name recorded by compareParentName during the sort; an item whose parent name equals
     * it goes to the notification list.
     */
    private String parentName = "";
    /**
     * Extra condition for showAllOptimizedTip, which clears it on every call.
     */
    private boolean isAllOptimized = false;
    /**
     * Indicator view of the last clicked notification group, stored on each group click.
     */
    private COUIRotateView expandIndex;
    private View assessmentLayout;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_result_optimized;
    }

    /**
     * Re-applies the responsive padding observer and the help-row adaptation after a configuration
     * change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "onConfigurationChanged");
        responsiveView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, repairedCount is read back from the saved-state key sucNum before the
        // arguments are parsed.
        if (savedInstanceState != null) {
            repairedCount = savedInstanceState.getInt("sucNum");
        }
        initArguments();
    }

    private void initArguments() {
        // getArguments must be non-null here, because getInt is called on the bundle directly.
        Bundle bundle = getArguments();
        mGson = new Gson();
        dataType = bundle.getInt("init_data_type");
        mResultData = (ArrayList) bundle
                .getSerializable("optimized_data_result");
        // The host context must implement MsgListener, otherwise this cast throws
        // ClassCastException.
        mMsgListener = (MsgListener) mContext;
        Log.d(TAG, mGson.toJson(mResultData));
    }

    @Override
    public void onDestroy() {
        // Rebuilds mResultData from the grouped lists so the listener receives only the
        // repairable, deduplicated items.
        mResultData.clear();
        int mSize = 0;
        if (mNormalItems != null && mNormalItems.size() > 0) {
            mResultData.addAll(mNormalItems);
            mSize = mNormalItems.size();
        }
        if (mNotificationItems != null && mNotificationItems.size() > 0) {
            mResultData.addAll(mNotificationItems);
            mSize += mNotificationItems.size();
        }
        // Remaining = grouped items − pre-repaired − repaired this session. Example: 5 items, 1
        // pre-repaired and 2 repaired gives 2, sent as "2002".
        mSize = mSize - (mAlreadyRepairedNum > 0 ? mAlreadyRepairedNum : 0);
        mSize = mSize - (repairedCount > 0 ? repairedCount : 0);
        String size = "";
        if (mSize > 0) {
            // The offset 2000 is added only to a positive remainder; zero or less sends an empty
            // string.
            size = String.valueOf(mSize + 2000);
        }
        // The listener is notified before super.onDestroy, while the fragment's fields are still
        // populated.
        mMsgListener.onMessage("", size, "", "",
                mResultData);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because it builds mNotificationItems through setupResultList
        // and initNotificationList reads that list.
        initViews(view);
        initNotificationList(view);
        responsiveView();
    }

    private void initViews(View view) {
        contentView = view.findViewById(R.id.optimized_content);
        errorHintText = view.findViewById(R.id.tv_has_error_deal);
        errorHintIcon = view.findViewById(R.id.im_error);
        topTips = view.findViewById(R.id.tv_result_fixed);
        topTips.setPositiveButton(null);
        topTips.setNegativeButton(null);
        optimizedRv = view.findViewById(R.id.rv_repair);
        noHelpText = view.findViewById(R.id.tv_no_help);
        helpText = view.findViewById(R.id.tv_help);
        smileIcon = view.findViewById(R.id.im_smile);
        noHelpIcon = view.findViewById(R.id.im_cry);
        noHelpLayout = view.findViewById(R.id.ll_no_help);
        hasHelpLayout = view.findViewById(R.id.ll_has_help);
        settingsLayout = view.findViewById(R.id.ll_set);
        bottomLayout = view.findViewById(R.id.ll_bottom);
        helpLayout = view.findViewById(R.id.ll_help);
        helpHintText = view.findViewById(R.id.tv_help_hint);
        notificationLayout = view.findViewById(R.id.ll_notification);
        assessmentLayout = view.findViewById(R.id.layout_assessment);

        // With no result data, the lists are never created and only the "no content" hint and icon
        // are shown.
        if (mResultData != null && mResultData.size() > 0) {
            // The list is laid out inside an outer scrolling parent, so this manager refuses
            // vertical scrolling and shows all rows.
            LinearLayoutManager manager = new LinearLayoutManager(mContext) {
                @Override
                public boolean canScrollVertically() {
                    return false; // 禁用 RecyclerView 自身的垂直滚动
                }

            };
            manager.setOrientation(RecyclerView.VERTICAL);
            optimizedRv.setLayoutManager(manager);
            // Grouping must happen before the help listeners and counts, since they depend on the
            // grouped lists.
            setupResultList();
            bindHelpClickListeners();
        } else {
            errorHintText.setText(R.string.result_not_content);
            errorHintText.setTextColor(mContext.getResources().getColor(R.color.color_empty_result,
                    null));
            errorHintIcon.setImageResource(R.drawable.ic_not_content);
        }
    }

    private void setupResultList() {
        mNormalItems = new ArrayList<>();
        mNotificationItems = new ArrayList<>();
        // compareParentName always returns 0, and List.sort is stable, so the order is kept. The
        // sort runs only to record parentName; with a single item no comparison happens and
        // parentName stays empty.
        mResultData.sort(this::compareParentName);
        groupRepairItems();
        // 有修复项时显示帮助选项
        updateHelpVisibility(!mNormalItems.isEmpty() || !mNotificationItems.isEmpty());
        // 当前为修复异常记录数=全部修复异常记录数，即修复完成
        if (mAlreadyRepairedNum == mNormalItems.size() + mNotificationItems.size()) {
            // Reached when every grouped item was already repaired, including the case of no
            // repairable items at all (0 == 0). The page then shows the "not optimized" hint and
            // hides the help row.
            ResultEvent resultEvent = new ResultEvent(1, 0);
            EventBus.getDefault().post(resultEvent);
            errorHintText.setText(R.string.result_not_optimized);
            errorHintText.setTextColor(getResources().getColor(R.color.color_deal));
            errorHintIcon.setImageResource(R.drawable.ic_result_normal);
            helpLayout.setVisibility(View.GONE);
            helpHintText.setVisibility(View.GONE);
        } else {
            // Pending count = notification items + normal items − already repaired. Example: 3
            // normal, 1 notification and 1 pre-repaired gives 3, for both the plural text and the
            // ResultEvent.
            errorHintText.setText(mContext.getResources().getQuantityString(
                    R.plurals.result_has_optimized,
                    mNotificationItems.size() + mNormalItems.size() - mAlreadyRepairedNum,
                    mNotificationItems.size() + mNormalItems.size() - mAlreadyRepairedNum));
            ResultEvent resultEvent = new ResultEvent(1, mNotificationItems.size()
                    + mNormalItems.size() - mAlreadyRepairedNum);
            EventBus.getDefault().post(resultEvent);
        }
        // RecycleViewAdapter
        mResultAdapter = new OptimizedResultAdapter(mContext,
                1, mNormalItems, dataType,
                1);
        // The adapter is always created, even when it is not attached, because
        // onRepairResultUpdate calls notifyItemChanged on it unconditionally.
        mResultAdapter.setItemClickListener(this::onItemClicked);
        mResultAdapter.setRepairListener(this);

        // Only normal items get the settings section and the flat list; notification items go to
        // the expandable list built in initNotificationList.
        if (mNormalItems.size() > 0) {
            // 显示设置布局和修复列表
            settingsLayout.setVisibility(View.VISIBLE);
            optimizedRv.setAdapter(mResultAdapter);
        } else {
            // 隐藏设置布局
            settingsLayout.setVisibility(View.GONE);
        }
    }

    private void bindHelpClickListeners() {
        hasHelpLayout.setOnClickListener(
                this::onHelpClick);
        noHelpLayout.setOnClickListener(
                this::onNoHelpClick);
    }

    private void responsiveView() {
        // onConfigurationChanged can arrive when no view exists, and getViewLifecycleOwner would
        // throw then.
        if (getView() == null) {
            return;
        }
        // Removing this owner's observers first keeps repeated calls from registering
        // onScreenSizeChanged more than once.
        ResponsiveUIConfig.g(requireActivity()).l().removeObservers(getViewLifecycleOwner());
        ResponsiveUIConfig.g(requireActivity()).l().observe(getViewLifecycleOwner(), this::onScreenSizeChanged);
        adaptHelpView();
    }

    /**
     * 适配帮助控件
     */
    private void adaptHelpView() {
        // The adaptation runs only while the help row is visible; onEvent calls this again when
        // the row is revealed later.
        if (helpLayout.getVisibility() == View.VISIBLE) {
            // Posting to helpText defers the measurement-based adaptation to a later turn of the
            // message queue, after the views are laid out.
            helpText.post(new Runnable() {
                @Override
                public void run() {
                    ViewAdaptUtils.isHelpViewAdapt(mContext,
                            helpLayout, hasHelpLayout, noHelpLayout, helpText, noHelpText);
                }
            });
        }
    }

    private void initNotificationList(View view) {
        notificationListView = view.findViewById(R.id.result_notification);
        // The notification list is optional in the layout, so a missing view skips the whole
        // setup.
        if (notificationListView == null) {
            return;
        }
        // This is also the path when the result data is empty, because mNotificationItems is then
        // still null.
        if (mNotificationItems == null || mNotificationItems.size() == 0) {
            notificationLayout.setVisibility(View.GONE);
            return;
        }
        COUILinearLayoutManager manager = new COUILinearLayoutManager(mContext);
        notificationListView.setLayoutManager(manager);
        mNotificationAdapter = new RecyclerExpandableAdapter(mContext,
                mNotificationItems, dataType);
        mNotificationAdapter.setRepairListener(this);
        notificationListView.setAdapter(mNotificationAdapter);
        notificationListView.setOnGroupClickListener(this::onNotificationGroupClick);
        notificationListView.setOverScrollEnable(true);
        // expandFirstGroup runs one second later on mHandler, after the adapter has been set.
        mHandler.postDelayed((Runnable) this::expandFirstGroup, 1000L);
        COUIDarkModeUtil.setForceDarkAllowed(notificationListView, false);
        notificationListView.addItemDecoration(
                new COUIRecyclerView.COUIRecyclerViewItemDecoration(mContext));
        // Nested scrolling is turned off so the outer container does the scrolling.
        ViewCompat.setNestedScrollingEnabled(notificationListView, false);
    }

    /**
     * Finds the group's indicator view, stores it in expandIndex and calls its e() method when
     * present.
     */
    private boolean onNotificationGroupClick(COUIExpandableRecyclerView parent, View v,
                                                      int groupPosition, long id) {
        expandIndex = v.findViewById(
                R.id.expand_list_item_indicator);
        if (expandIndex != null) {
            expandIndex.e();
        }
        // Returning false leaves the click unconsumed, so the list's own group-click handling
        // still runs.
        return false;
    }

    /**
     * Received on the main thread; only the status hide_assessment_view has an effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false, priority = 0)
    public void onEvent(LineAlphaStatus event){
        if (Objects.equals(event.getStatus(), "hide_assessment_view")) {
            assessmentLayout.setVisibility(View.GONE);
            // The help row replaces the hidden assessment view only when there are results to give
            // feedback on.
            if (mResultData != null && mResultData.size() > 0) {
                helpHintText.setVisibility(View.VISIBLE);
                helpLayout.setVisibility(View.VISIBLE);
                adaptHelpView();
            }
        }
    }

    /**
     * Calls d(0) on the notification list; posted from initNotificationList, which runs only when
     * the list has items.
     */
    private void expandFirstGroup() {
        notificationListView.d(0);
    }

    /**
     * Matches each parsed result entry against every repair number of every normal item and then
     * every notification item. It builds a failed list and a succeeded list, and an item can be
     * added more than once if several entries match it.
     */
    @Override
    public void onRepairDone(int event, String repairInfo) {
        // 刷新 UI
        List<DetectTypeBean> failRepairInfo = new ArrayList<>();
        List<DetectTypeBean> sucRepairInfo = new ArrayList<>();
        // repairInfo must be JSON for DetectListRepairBean, and its result list is iterated
        // without a null check.
        DetectListRepairBean repairBinoCtdDetailBean =
                mGson.fromJson(repairInfo, DetectListRepairBean.class);
        for (int i = 0; i < repairBinoCtdDetailBean.getResultInfo().size(); i++) {
            // 处理普通项修复结果
            for (int j = 0; j < mNormalItems.size(); j++) {
                List<RepairInfo> rrInfo = mNormalItems.get(j).getRepairInfo();
                for (int k = 0; k < rrInfo.size(); k++) {
                    if (repairBinoCtdDetailBean.getResultInfo().get(i).getRepairItem().equals(rrInfo.get(k).getRepairNo())) {
                        // The first failure marks its item 4. Each later failure marks both the
                        // first failed item and the current one 5. Example: failures on A then B
                        // leave both at 5.
                        if ("FAILED".equals(repairBinoCtdDetailBean.getResultInfo().get(i).getResult())) {
                            if (!failRepairInfo.isEmpty()) {
                                failRepairInfo.get(0).setRepairType(5);
                                mNormalItems.get(j).setRepairType(5);
                            } else {
                                mNormalItems.get(j).setRepairType(4);
                            }
                            failRepairInfo.add(mNormalItems.get(j));
                        } else if (TextUtils.equals(repairBinoCtdDetailBean.getResultInfo().get(i).getRepairItem(),
                                rrInfo.get(k).getRepairNo()) && TextUtils.equals(
                                repairBinoCtdDetailBean.getResultInfo().get(i).getResult(),
                                "SUCCESS")) {
                            // A SUCCESS entry marks the item 2 and flags only the matching repair
                            // entry as repaired. Results other than FAILED or SUCCESS change
                            // nothing.
                            mNormalItems.get(j).setRepairType(2);
                            mNormalItems.get(j).getRepairInfo().get(k).setRepair(true);
                            sucRepairInfo.add(mNormalItems.get(j));
                        }
                    }
                }
            }
            // 处理通知项修复结果
            for (int j = 0; j < mNotificationItems.size(); j++) {
                List<RepairInfo> rrInfo = mNotificationItems.get(j).getRepairInfo();
                for (int k = 0; k < rrInfo.size(); k++) {
                    if (repairBinoCtdDetailBean.getResultInfo().get(i).getRepairItem().equals(rrInfo.get(k).getRepairNo())) {
                        if ("FAILED".equals(repairBinoCtdDetailBean.getResultInfo().get(i).getResult())) {
                            if (!failRepairInfo.isEmpty()) {
                                failRepairInfo.get(0).setRepairType(5);
                                mNotificationItems.get(j).setRepairType(5);
                            } else {
                                mNotificationItems.get(j).setRepairType(4);
                            }
                            failRepairInfo.add(mNotificationItems.get(j));
                        } else if (TextUtils.equals(repairBinoCtdDetailBean.getResultInfo().get(i).getRepairItem(), rrInfo.get(k).getRepairNo()) && TextUtils.equals(repairBinoCtdDetailBean.getResultInfo().get(i).getResult(), "SUCCESS")) {
                            mNotificationItems.get(j).setRepairType(2);
                            mNotificationItems.get(j).getRepairInfo().get(k).setRepair(true);
                            sucRepairInfo.add(mNotificationItems.get(j));
                        }
                    }
                }
            }
        }
        // UI changes are posted to mHandler's looper, which is the looper of the thread that
        // created the fragment, so this callback may arrive on another thread.
        if (mHandler != null) {
            mHandler.post(() -> onRepairResultUpdate(event, failRepairInfo, sucRepairInfo));
        }
    }

    /**
     * Always returns 0, so the sort never reorders. As a side effect, it records the parent name
     * of any compared pair whose names match, and the last such pair wins.
     */
    private int compareParentName(DetectTypeBean firstBean,
                                  DetectTypeBean SecondBean) {
        if (TextUtils.equals(firstBean.getParentName(), SecondBean.getParentName())) {
            parentName = firstBean.getParentName();
        }
        return 0;
    }

    /**
     * For each source item, copies only entries with repairType 1 into a new bean. Items with none
     * are dropped, so each grouped bean holds at least one repair entry.
     */
    private void groupRepairItems() {
        // 对修复项划分组
        for (int i = 0; i < mResultData.size(); i++) {
            List<RepairInfo> repairInfoList = mResultData.get(i).getRepairInfo();
            ArrayList<RepairInfo> repairInfoArrayList = new ArrayList<>();
            DetectTypeBean detectTypeBean = new DetectTypeBean();
            detectTypeBean.setItemName(mResultData.get(i).getItemName());
            detectTypeBean.setItemNo(mResultData.get(i).getItemNo());
            detectTypeBean.setDigResult(mResultData.get(i).getDigResult());
            detectTypeBean.setParentName(mResultData.get(i).getParentName());
            // A null or empty repair list yields no repairable entries, so the item is skipped.
            if (repairInfoList != null && repairInfoList.size() > 0) {
                for (int j = 0; j < repairInfoList.size(); j++) {
                    // 只划分有且可以修复的项
                    if (repairInfoList.get(j).getRepairType() == 1) {
                        repairInfoArrayList.add(repairInfoList.get(j));
                    }
                }
            }
            // The first bean built above is not used further; only this copy reaches the lists.
            if (repairInfoArrayList.size() > 0) {
                DetectTypeBean detectTypeBeanRepair = new DetectTypeBean();
                detectTypeBeanRepair.setItemName(mResultData.get(i).getItemName());
                detectTypeBeanRepair.setItemNo(mResultData.get(i).getItemNo());
                detectTypeBeanRepair.setDigResult(mResultData.get(i).getDigResult());
                StringBuilder parentName = new StringBuilder(mResultData.get(i).getParentName());
                // A parent name equal to the localized result_notification string gets the suffix
                // and that string as parentKey, which sends it to the notification list.
                if (parentName.toString().equals(mContext.getString(R.string.result_notification))) {
                    parentName.append(CUSTOMIZE_STRING);
                    detectTypeBeanRepair.setParentKey(mContext.getString(R.string.result_notification));
                }
                detectTypeBeanRepair.setParentName(parentName.toString());
                // 去重
                ArrayList<RepairInfo> noSortList = distinctByRepairNo(repairInfoArrayList);
                // The entries are now sorted by repair number with duplicates removed. Example:
                // R2, R1, R2 becomes R1, R2 with repairNum 2.
                detectTypeBeanRepair.setRepairInfo(noSortList);
                detectTypeBeanRepair.setRepairNum(noSortList.size());
                // A non-empty source parentKey overrides the key and appends the suffix. This
                // happens after setParentName, so the suffix only affects routing, not the stored
                // name.
                String parentKey = mResultData.get(i).getParentKey();
                if (!TextUtils.isEmpty(parentKey)) {
                    detectTypeBeanRepair.setParentKey(parentKey);
                    parentName.append(CUSTOMIZE_STRING);
                }
                // An item goes to the notification list if its name matches the recorded
                // parentName or carries the suffix; all others are normal items.
                if (parentName.toString().equals(this.parentName) || parentName.toString().contains(CUSTOMIZE_STRING)) {
                    mNotificationItems.add(detectTypeBeanRepair);
                } else {
                    mNormalItems.add(detectTypeBeanRepair);
                }
            }
        }

        // 统计已修复的条目数
        mAlreadyRepairedNum = 0;
        // Only the first entry (the lowest repair number) decides whether a grouped item counts as
        // already repaired; get(0) works because every grouped bean has an entry.
        for (int i = 0; i < mNormalItems.size(); i++) {
            if (mNormalItems.get(i).getRepairInfo().get(0).isRepair()) {
                mAlreadyRepairedNum++;
            }
        }
        for (int i = 0; i < mNotificationItems.size(); i++) {
            if (mNotificationItems.get(i).getRepairInfo().get(0).isRepair()) {
                mAlreadyRepairedNum++;
            }
        }
    }

    /**
     * Orders entries by repair number; TreeSet keeps the first entry of each equal key and ignores
     * later ones.
     */
    public static TreeSet<RepairInfo> createRepairNoSortedSet() {
        return new TreeSet<>(Comparator.comparing(RepairInfo::getRepairNo));
    }

    /**
     * Collects into the repair-number TreeSet and copies it to a new ArrayList, so the result is
     * both deduplicated and sorted.
     */
    public ArrayList<RepairInfo> distinctByRepairNo(ArrayList<RepairInfo> repairInfos) {
        return repairInfos.stream().collect(Collectors.collectingAndThen(
                Collectors.toCollection(ResultOptimizedFragment::createRepairNoSortedSet), ArrayList::new));
    }

    /**
     * Delayed callback from showAllOptimizedTip that hides the banner again.
     */
    private void hideAllOptimizedTip() {
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the all-optimized banner only when the repaired count equals totalCount, the banner is
     * hidden and isAllOptimized is set.
     */
    public void showAllOptimizedTip() {
        if (repairedCount == totalCount) {
            if (bottomLayout.getVisibility() == View.GONE && isAllOptimized) {
                bottomLayout.setVisibility(View.VISIBLE);
                topTips.setStartIcon(mContext.getDrawable(R.drawable.ic_suc));
                topTips.setTipsText(mContext.getString(R.string.result_optimized_all));
                // new Handler() binds to the calling thread's looper, so the banner hides 2000 ms
                // later on that thread.
                new Handler().postDelayed(this::hideAllOptimizedTip, 2000L);
            }
        }
        // The flag resets on every call, so each banner needs isAllOptimized set again.
        isAllOptimized = false;
    }

    // 根据修复结果刷新界面和待优化数量
    private void onRepairResultUpdate(int event, List failRepairInfo, List sucRepairInfo) {
        // A null failure list only refreshes the adapter row at position event, and no counts
        // change.
        if (failRepairInfo == null) {
            mResultAdapter.notifyItemChanged(event);
            return;
        }

        int mNormalSize = 0;
        int mNotificationSize = 0;
        if (mNormalItems != null) {
            mNormalSize = mNormalItems.size();
        }

        if (mNotificationItems != null) {
            mNotificationSize = mNotificationItems.size();
        }

        // Only the first successful item is handled, so repairedCount grows by at most one per
        // callback. Example: 3 normal and 2 notification items, none pre-repaired, with
        // repairedCount reaching 1 give sizeFinal 5 and a hint of 4.
        if (sucRepairInfo != null && sucRepairInfo.size() > 0) {
            // Success is judged on the first succeeded item alone, which must carry repair type 2.
            DetectTypeBean detectTypeBean = (DetectTypeBean) sucRepairInfo.get(0);
            if (detectTypeBean != null
                    && ((DetectTypeBean) sucRepairInfo.get(0)).getRepairType() == 2) {
                repairedCount++; // 已优化的条目
                // Refreshes the last clicked row with the success list as payload, not the row of
                // the matched item.
                mResultAdapter.notifyItemChanged(clickedPosition, sucRepairInfo);
                // The matched item is found by item name; every match posts the new pending count
                // and is replaced by the succeeded bean.
                if (mNormalSize > 0) {
                    for (int i = 0; i < mNormalItems.size(); i++) {
                        if (mNormalItems.get(i).getItemName().equals(((DetectTypeBean) sucRepairInfo.get(0)).getItemName())) {
                            // sizeFinal is the pending count before this session's repairs;
                            // subtracting repairedCount gives what is still left.
                            int sizeFinal = mNormalSize + mNotificationSize - mAlreadyRepairedNum;
                            ResultEvent resultEvent = new ResultEvent(1,
                                    sizeFinal - repairedCount);
                            EventBus.getDefault().post(resultEvent);
                            errorHintText.setText(mContext.getResources().getQuantityString(
                                    R.plurals.result_has_optimized, sizeFinal - repairedCount, sizeFinal - repairedCount));
                            mNormalItems.set(i, ((DetectTypeBean) sucRepairInfo.get(0)));
                        }
                    }
                }
                if (mNotificationSize > 0) {
                    for (int i = 0; i < mNotificationItems.size(); i++) {
                        if (mNotificationItems.get(i).getItemName().equals(((DetectTypeBean) sucRepairInfo.get(0)).getItemName())) {
                            int sizeFinal = mNormalSize + mNotificationSize - mAlreadyRepairedNum;
                            ResultEvent resultEvent = new ResultEvent(1,
                                    sizeFinal - repairedCount);
                            EventBus.getDefault().post(resultEvent);
                            errorHintText.setText(mContext.getResources().getQuantityString(
                                    R.plurals.result_has_optimized, sizeFinal - repairedCount, sizeFinal - repairedCount));
                            mNotificationItems.set(i, ((DetectTypeBean) sucRepairInfo.get(0)));
                        }
                    }
                }
            }
        }

        // totalCount is recomputed on every result, and showAllOptimizedTip compares against it.
        totalCount = mNormalSize + mNotificationSize - mAlreadyRepairedNum;
        // 当前为修复异常记录数=全部修复异常记录数，即修复完成
        if (repairedCount == totalCount) {
            // Also reached with no success when nothing was pending. Example: every item
            // pre-repaired gives totalCount 0 == repairedCount 0.
            bottomLayout.setVisibility(View.VISIBLE);
            topTips.setStartIcon(mContext.getDrawable(R.drawable.ic_suc));
            topTips.setTipsText(mContext.getString(R.string.result_optimized_all));
            // The banner hides after 2000 ms, and ResultEvent(1, 0) reports that nothing is left
            // to optimize.
            new Handler().postDelayed(this::hideTopTipsDelayed, 2000L);
            ResultEvent resultEvent = new ResultEvent(1, 0);
            EventBus.getDefault().post(resultEvent);
            errorHintText.setText(R.string.result_not_optimized);
            errorHintText.setTextColor(getResources().getColor(R.color.color_deal));
            errorHintIcon.setImageResource(R.drawable.ic_result_normal);
            helpLayout.setVisibility(View.GONE);
            helpHintText.setVisibility(View.GONE);
        }
    }

    /**
     * Delayed callback that hides the banner shown when the last pending item is repaired.
     */
    private void hideTopTipsDelayed() {
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Only records the position; the row refresh waits for the repair result in
     * onRepairResultUpdate.
     */
    private void onItemClicked(View v, int pos) {
        clickedPosition = pos;
    }

    /**
     * The new size argument is ignored; padding is recomputed from the current screenWidthDp and
     * applied equally to the start and end, with zero vertical padding.
     */
    private void onScreenSizeChanged(UIScreenSize newScreenSize) {
        if (contentView != null) {
            int padding = ResponsiveUiUtil.getContentStartPadding(
                    mContext, getResources().getConfiguration().screenWidthDp,
                    true);
            contentView.setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * Ignores rapid repeat clicks on the same view id before opening online service.
     */
    private void onOnlineServiceClick(View v) {
        if (ButtonClickUtils.isFastDoubleClick(v.getId())) {
            return;
        }
        startOnlineService();
    }

    /**
     * Marks "helpful" as the chosen option and disables both options, so only one answer is
     * accepted per view.
     */
    private void onHelpClick(View v) {
        noHelpIcon.setImageResource(R.drawable.cry);
        smileIcon.setImageResource(R.drawable.ic_smile);
        helpText.setTextColor(COUIContextUtil.a(
                mContext, com.support.appcompat.R.attr.couiColorPrimary));
        noHelpText.setTextColor(COUIContextUtil.a(
                mContext, com.support.appcompat.R.attr.couiColorPrimaryNeutral));
        hasHelpLayout.setBackgroundResource(R.drawable.shape_main_btn);
        noHelpLayout.setBackgroundResource(R.drawable.shape_btn_grey);
        hasHelpLayout.setEnabled(false);
        noHelpLayout.setEnabled(false);
        EventReporter.report(mContext, "event_enter_help", null);
        Toast.makeText(mContext, R.string.thanks_feedback, Toast.LENGTH_LONG).show();
    }

    /**
     * Passes the full result list to AcAccount for the online service session.
     */
    private void startOnlineService() {
        AcAccount.startOnlineService(requireActivity(), mResultData);
    }

    /**
     * Marks "not helpful", disables both options, reports the event, then picks a follow-up
     * depending on the JudgeUtils checks.
     */
    private void onNoHelpClick(View v) {
        noHelpIcon.setImageResource(R.drawable.ic_cry);
        smileIcon.setImageResource(R.drawable.smile);
        helpText.setTextColor(COUIContextUtil.a(
                mContext, com.support.appcompat.R.attr.couiColorPrimaryNeutral));
        noHelpText.setTextColor(COUIContextUtil.a(
                mContext, com.support.appcompat.R.attr.couiColorPrimary));
        hasHelpLayout.setBackgroundResource(R.drawable.shape_btn_grey);
        noHelpLayout.setBackgroundResource(R.drawable.shape_main_btn);
        hasHelpLayout.setEnabled(false);
        noHelpLayout.setEnabled(false);
        EventReporter.report(mContext, "event_enter_no_help", null);
        // When JudgeUtils.isExpVersion is true, only a thank-you toast is shown.
        boolean isExpVersion = JudgeUtils.isExpVersion();
        if (!isExpVersion) {
            // When JudgeUtils.isRealMe is true, the hotline number is formatted into
            // no_help_state_msg.
            if (JudgeUtils.isRealMe()) {
                String message = getString(R.string.no_help_state_msg, "4000000000");
                COUISnackBar couiSnackBar = COUISnackBar.w(noHelpText, message,
                        3000);
                // R.string.call_up and onCallHotline are attached only when JudgeUtils.isWifiOnly
                // returns false.
                boolean isWifiOnly = JudgeUtils.isWifiOnly(mContext);
                if (!isWifiOnly) {
                    couiSnackBar.y(R.string.call_up, this::onCallHotline);
                }
                couiSnackBar.A();
            } else {
                // In the other branch, the snackbar offers online_customer linked to
                // onOnlineServiceClick, which has a double-click guard.
                COUISnackBar coUISnackBar = COUISnackBar.w(noHelpText,
                        getString(R.string.online_customer_msg),
                        3000);
                coUISnackBar.y(R.string.online_customer, this::onOnlineServiceClick);
                coUISnackBar.A();
            }
        } else {
            Toast.makeText(mContext, R.string.thanks_feedback, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call; it uses
     * the same number as the message in onNoHelpClick.
     */
    private void callHotline() {
        Intent dial = new Intent(Intent.ACTION_DIAL);
        dial.setData(Uri.parse("tel:4000000000"));
        startActivity(dial);
    }

    private void onCallHotline(View v) {
        callHotline();
    }

    /**
     * 根据是否有修复项显示"无需帮助"和"有帮助"选项
     * @param hasNotificationData 是否存在修复项
     */
    private void updateHelpVisibility(boolean hasNotificationData) {
        // 显示评价控件时，不显示无需帮助有帮助选项
        if (isShowAssessment()) {
            // isShowAssessment takes precedence: while the assessment view is shown, the help row
            // stays hidden until onEvent reveals it.
            helpHintText.setVisibility(View.GONE);
            helpLayout.setVisibility(View.GONE);
        } else if (hasNotificationData){
            helpHintText.setVisibility(View.VISIBLE);
            helpLayout.setVisibility(View.VISIBLE);
        }
    }
}
