/*
 * Shows a list of abnormal items as three groups: hardware items, auto-repairable items and items
 * that need manual handling. It also runs a one-tap repair on the repairable group and collects
 * helped or not-helped feedback. onCreate reads the items from the fragment arguments. Once the
 * view exists, initAdapters uses buildRepairGroups to split them into hardwareList, repairableList
 * and renewList, and each list gets its own adapter. The repair button sends every repair number
 * to SelfServiceRequest. The result comes back through onRepairCallback or onRepairResult, is
 * parsed into the failed beans, and two seconds later onRepairFinished rebuilds the repairable
 * list and the button state. Totals are posted as ResultEvent on EventBus, and onDestroy merges
 * the three lists back into the data list and hands it to the hosting MsgListener.
 */
package com.oplus.postmanservice.self.ui;

import android.content.DialogInterface;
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

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.dialog.adapter.COUIListDialogAdapter;
import com.garberex.appcompat.snackbar.COUISnackBar;
import com.garberex.appcompat.tips.def.COUIDefaultTopTips;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIScreenSize;
import com.google.gson.Gson;
import com.oplus.postmanservice.baseview.utils.ScreenUtil;
import com.oplus.postmanservice.common.eventreport.EventReporter;
import com.oplus.postmanservice.common.utils.ButtonClickUtils;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.ViewAdaptUtils;
import com.oplus.postmanservice.detectrepair.api.result.RepairResult;
import com.oplus.postmanservice.self.R;
import com.oplus.postmanservice.self.bean.AcAccount;
import com.oplus.postmanservice.self.bean.DetectListRepairBean;
import com.oplus.postmanservice.self.bean.DetectTypeBean;
import com.oplus.postmanservice.self.bean.RepairInfo;
import com.oplus.postmanservice.self.event.LineAlphaStatus;
import com.oplus.postmanservice.self.event.MsgListener;
import com.oplus.postmanservice.self.event.ResultEvent;
import com.oplus.postmanservice.self.request.SelfServiceRequest;
import com.oplus.postmanservice.self.ui.result.ResultViewModel;
import com.oplus.postmanservice.self.util.AfterSaleUtils;
import com.oplus.postmanservice.self.util.ResponsiveUiUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResultAbnormalFragment extends BaseResultFragment implements AbnormalResultAdapter.OnRepairListener {
    public String tag = "ResultAbnormalFragment";

    /**
     * Bound to the looper of the thread that constructs the fragment. Repair callbacks are posted
     * here so that their parsing and UI updates run on that looper.
     */
    public Handler handler = new Handler(Looper.myLooper());

    public COUIButton btnOneRepair;

    public LinearLayout llRenew;
    public COUIRecyclerView rvRenew;
    public COUIRecyclerView rvHardware;
    public COUIRecyclerView rvRepair;
    public COUIButton btnAfterSale;
    public TextView tvNoHelp, tvHelp;
    public ImageView imSmile, imCry;
    public LinearLayout llNoHelp, llHasHelp;
    public LinearLayout llHardware;
    public TextView tvHardware;
    public LinearLayout llBottom;
    public LinearLayout llAuto;
    public GridLayout llHelp;
    public TextView tvHelpHint;
    public LinearLayout contentParent;

    public AbnormalResultAdapter abnormalResultAdapter;

    public COUIAlertDialogBuilder alertDialogBuilder;

    public TextView tvHasErrorDeal;
    public ImageView imError;
    public COUIDefaultTopTips resultFixedTips;

    public ResultViewModel resultViewModel;
    public View layoutAssessment;

    /**
     * Becomes 1 when a repair leaves more than one failed bean, which turns the repair button into
     * an entry to the after-sale dialog. Goes back to 0 when exactly one bean fails.
     */
    public int repairState = 0;

    /**
     * Filled from the arguments in initArguments, and cleared and rebuilt from the three group
     * lists in onDestroy. The three groups are derived from it in buildRepairGroups.
     */
    public ArrayList<DetectTypeBean> abnormalData;

    public ArrayList<DetectTypeBean> hardwareList;//硬件错误的
    /**
     * Created in initAdapters rather than initArguments. Each repair result replaces its contents
     * with the beans that failed.
     */
    public ArrayList<DetectTypeBean> repairableList;//可以修复的
    public ArrayList<DetectTypeBean> renewList;//需要换机处理的

    /**
     * The hosting context, cast in initArguments. It receives the merged data list when the
     * fragment is destroyed.
     */
    public MsgListener msgListener;

    /**
     * Created in initArguments. Used both for logging lists as JSON and for parsing repair
     * results.
     */
    public Gson gson;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_result_abnormal;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before initViews reads them. The view model is taken from the activity
        // scope, so this fragment gets the same instance the activity gets.
        bindViews(view);
        ViewModelProvider viewModelProvider = new ViewModelProvider(requireActivity());
        resultViewModel = viewModelProvider.get(ResultViewModel.class);
        initViews();
        responsiveView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        responsiveView();
        // The button width is also set directly here, not only through the screen-size observer
        // registered in responsiveView.
        if (btnOneRepair != null) {
            ScreenUtil.setMainButtonWidth(getResources(), btnOneRepair);
        }
    }

    public final void responsiveView() {
        // getViewLifecycleOwner needs an existing view, so this returns early before onViewCreated
        // or after the view is gone.
        if (getView() == null) {
            return;
        }
        // Each call replaces this view's observer of the screen size. Applying the size resets the
        // side padding and the main button width.
        ResponsiveUIConfig.g(requireActivity()).l().removeObservers(getViewLifecycleOwner());
        ResponsiveUIConfig.g(requireActivity()).l().observe(getViewLifecycleOwner(), value -> applyScreenSize(value));
        // Help row sizing is re-run as well, but adaptHelpViews acts only while that row is
        // visible.
        adaptHelpViews();
    }

    public final void applyScreenSize(UIScreenSize value) {
        // The observed value is not read. Padding comes from the current configuration's
        // screenWidthDp and is applied equally to start and end.
        if (contentParent != null) {
            int paddingStart = ResponsiveUiUtil.getContentStartPadding(mContext
                    , getResources().getConfiguration().screenWidthDp, true);
            contentParent.setPadding(paddingStart, 0, paddingStart, 0);
            ScreenUtil.setMainButtonWidth(getResources(), btnOneRepair);
        }
    }

    /**
     * 初始化 UI 的 view
     *
     * @param view 根 view
     */
    public final void bindViews(View view) {
        tvHasErrorDeal = view.findViewById(R.id.tv_has_error_deal);
        imError = view.findViewById(R.id.im_error);
        resultFixedTips = view.findViewById(R.id.tv_result_fixed);
        resultFixedTips.setPositiveButton(null);
        resultFixedTips.setNegativeButton(null);
        rvRepair = view.findViewById(R.id.rv_repair);
        btnOneRepair = view.findViewById(R.id.btn_one_repair);
        llRenew = view.findViewById(R.id.ll_renew);
        rvRenew = view.findViewById(R.id.rv_renew);
        rvHardware = view.findViewById(R.id.rv_hardware);
        btnAfterSale = view.findViewById(R.id.btn_after_sale);
        tvNoHelp = view.findViewById(R.id.tv_no_help);
        tvHelp = view.findViewById(R.id.tv_help);
        imSmile = view.findViewById(R.id.im_smile);
        imCry = view.findViewById(R.id.im_cry);
        llNoHelp = view.findViewById(R.id.ll_no_help);
        llHasHelp = view.findViewById(R.id.ll_has_help);
        llHardware = view.findViewById(R.id.ll_hardware);
        tvHardware = view.findViewById(R.id.tv_hardware);
        llAuto = view.findViewById(R.id.ll_auto);
        llBottom = view.findViewById(R.id.ll_bottom);
        llHelp = view.findViewById(R.id.ll_help);
        tvHelpHint = view.findViewById(R.id.tv_help_hint);
        contentParent = view.findViewById(R.id.content_parent);
        layoutAssessment = view.findViewById(R.id.layout_assessment);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // With no data, the empty-state text, color and image replace the error header, and no
        // list or click handler is set up. setHelpVisible(false) never shows the help row, so it
        // keeps its layout visibility unless the assessment view hides it.
        if (abnormalData == null || abnormalData.size() <= 0) {
            tvHasErrorDeal.setText(R.string.result_not_content);
            tvHasErrorDeal.setTextColor(mContext.getResources().getColor(R.color.color_empty_result, null));
            imError.setImageResource(R.drawable.ic_not_content);
            setHelpVisible(false);
            return;
        }
        COUIDarkModeUtil.setForceDarkAllowed(rvRepair, false);
        rvRepair.addItemDecoration(new COUIRecyclerView.COUIRecyclerViewItemDecoration(mContext));
        // Each of the three lists gets a layout manager with vertical scrolling turned off, so no
        // list scrolls by itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvRepair.setLayoutManager(layoutManager);

        COUIDarkModeUtil.setForceDarkAllowed(rvRenew, false);
        rvRenew.addItemDecoration(new COUIRecyclerView.COUIRecyclerViewItemDecoration(mContext));
        layoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvRenew.setLayoutManager(layoutManager);

        COUIDarkModeUtil.setForceDarkAllowed(rvHardware, false);
        rvHardware.addItemDecoration(new COUIRecyclerView.COUIRecyclerViewItemDecoration(mContext));
        layoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvHardware.setLayoutManager(layoutManager);
        // Adapters are built once the managers are attached. bindRepairClick comes last because
        // its handlers work on the lists that initAdapters fills.
        initAdapters();

        setHelpVisible(true);
        bindRepairClick();
    }

    public final void initArguments() {
        Bundle bundle = getArguments();
        // Runs from onCreate, so abnormalData, hardwareList and renewList exist before
        // onViewCreated. repairableList is created later, in initAdapters.
        gson = new Gson();
        abnormalData = (ArrayList<DetectTypeBean>) bundle.getSerializable("abnormal_data_result");
        hardwareList = new ArrayList<>();
        renewList = new ArrayList<>();
        // The context must implement MsgListener, otherwise this cast throws ClassCastException.
        msgListener = (MsgListener) mContext;
        Log.d(tag, gson.toJson(abnormalData));
    }

    /**
     * 按 itemName 去重用的集合
     */
    public static TreeSet<DetectTypeBean> newItemNameSet() {
        // Beans with equal item names count as one. TreeSet keeps the first one added and iterates
        // in item-name order.
        return new TreeSet<>(Comparator.comparing(DetectTypeBean::getItemName));
    }

    /**
     * 按 repairNo 去重用的集合
     */
    public static TreeSet<RepairInfo> newRepairNoSet() {
        // Same idea keyed on repair number, so two RepairInfo entries with the same number
        // collapse to the first one added.
        return new TreeSet<>(Comparator.comparing(RepairInfo::getRepairNo));
    }

    public ArrayList<DetectTypeBean> toUniqueByItemName(ArrayList<DetectTypeBean> list) {
        // Collects the list into a name-keyed TreeSet and then into a new ArrayList, giving one
        // bean per item name, sorted by name. For example, names B, A, B come out as A, B.
        return list.stream().collect(Collectors.collectingAndThen(
                Collectors.toCollection(ResultAbnormalFragment::newItemNameSet), ArrayList::new)
        );
    }

    public ArrayList<RepairInfo> toUniqueByRepairNo(ArrayList<RepairInfo> list) {
        // Applied to each bean's auto-repair entries so that the same repair number is neither
        // shown nor counted twice.
        return list.stream().collect(Collectors.collectingAndThen(
                Collectors.toCollection(ResultAbnormalFragment::newRepairNoSet), ArrayList::new)
        );
    }

    /**
     * 初始化adapter
     */
    public final void initAdapters() {
        // repairableList must be reset before buildRepairGroups runs. That method appends
        // auto-repair beans to it and beans without repair entries to hardwareList, and returns
        // the manual beans. The manual beans are deduplicated by item name before they join
        // renewList.
        repairableList = new ArrayList<>();
        ArrayList uniqueNameList = toUniqueByItemName(buildRepairGroups());
        if (uniqueNameList != null && !uniqueNameList.isEmpty()) {
            renewList.addAll(uniqueNameList);
        }


        //结果处理
        tvHasErrorDeal.setText(mContext.getResources().getQuantityString(R.plurals.result_has_error_deal,
                renewList.size() + repairableList.size() + hardwareList.size(),
                renewList.size() + repairableList.size() + hardwareList.size()));
        // The header text and the posted ResultEvent use the same total. For example, 2 renew, 1
        // repairable and 3 hardware beans give 6.
        ResultEvent event = new ResultEvent(0, renewList.size() + repairableList.size() + hardwareList.size());
        EventBus.getDefault().post(event);


        //可以修复的
        abnormalResultAdapter = new AbnormalResultAdapter(mContext, 0, repairableList);
        // Type code 0 pairs this adapter with repairableList. The fragment is registered as its
        // OnRepairListener, whose onRepairResult is implemented below.
        abnormalResultAdapter.setOnItemClickListener((view, position) -> onRepairableClick(view, position));
        abnormalResultAdapter.setRepairListener(this);

        //需要换机处理的
        AbnormalResultAdapter renewAdapter = new AbnormalResultAdapter(mContext, 1, renewList);
        renewAdapter.setOnItemClickListener((view, position) -> onRenewClick(view, position));

        //硬件问题
        if (!hardwareList.isEmpty()) {
            // When any hardware bean exists, the after-sale button is hidden. When there are none,
            // it is left as it is.
            tvHardware.setVisibility(View.VISIBLE);
            llHardware.setVisibility(View.VISIBLE);
            btnAfterSale.setVisibility(View.GONE);
            AbnormalResultAdapter hardwareAdapter = createHardwareAdapter();
            rvHardware.setAdapter(hardwareAdapter);
        } else {
            tvHardware.setVisibility(View.GONE);
            llHardware.setVisibility(View.GONE);
        }

        //可以修复的
        if (!repairableList.isEmpty()) {
            // The repair button is shown only when at least one auto-repairable bean exists.
            llAuto.setVisibility(View.VISIBLE);
            btnOneRepair.setVisibility(View.VISIBLE);
            ScreenUtil.setMainButtonWidth(getResources(), btnOneRepair);
            rvRepair.setAdapter(abnormalResultAdapter);
        } else {
            llAuto.setVisibility(View.GONE);
        }

        //需要处理
        if (!renewList.isEmpty()) {
            llRenew.setVisibility(View.VISIBLE);
            rvRenew.setAdapter(renewAdapter);
        } else {
            llRenew.setVisibility(View.GONE);
        }
    }

    public final AbnormalResultAdapter createHardwareAdapter() {
        // Hardware items use type code 2 and the abnormal-item click listener, unlike the plain
        // item click listener set on the other two adapters.
        AbnormalResultAdapter hardwareAdapter = new AbnormalResultAdapter(mContext, 2, hardwareList);
        hardwareAdapter.setAbnormalItemClickListener((view, position) -> onHardwareClick(view, position));
        return hardwareAdapter;
    }

    public final void onHardwareClick(View view, int position) {
        // Only the bean's first item number is used, for the URL lookup, the report and the
        // after-sale dialog alike.
        String itemNo = hardwareList.get(position).getItemNo().get(0);
        String specialUrl = resultViewModel.getSpecialServicePageUrl(itemNo);
        //特殊跳转
        if (!TextUtils.isEmpty(specialUrl)) {
            // In atomic detection the URL goes to the view model. Otherwise it is opened with an
            // ACTION_VIEW intent. In both cases a self_jump_service event carrying the item number
            // is reported and the method returns.
            if (resultViewModel.isAtomicDetect()) {
                //原子组件通过 ViewModel 跳转
                resultViewModel.jumpToSpecialServicePage(specialUrl);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(specialUrl));
                startActivity(intent);
            }
            Map<String, String> stringMap = new HashMap<>();
            stringMap.put("id", itemNo);
            EventReporter.report(mContext, "self_jump_service", stringMap);
            return;
        }

        // Without a special URL, the after-sale dialog opens only when the device has an
        // after-sale service. Otherwise the click does nothing.
        if (AfterSaleUtils.hasAfterSaleService(mContext)) {
            showAfterSaleDialog(itemNo);
        }
    }

    public final void onNoHelpClick(View view) {
        // The no-help state is drawn and reported before any build check, so every path disables
        // both feedback buttons. When isExpVersion is true the method stops at a thank-you toast.
        // Otherwise a snackbar shows either the online-customer text or the phone message.
        showNoHelpState();
        EventReporter.report(mContext, "event_enter_no_help", null);//没有解决
        if (JudgeUtils.isExpVersion()) {
            Toast.makeText(mContext, R.string.thanks_feedback, Toast.LENGTH_LONG).show();
            return;
        }
        if (!JudgeUtils.isRealMe()) {
            COUISnackBar onlineSnackBar = COUISnackBar.w(tvNoHelp, getString(R.string.online_customer_msg),
                    3000);
            onlineSnackBar.y(R.string.online_customer, this::onOnlineCustomerClick);
            onlineSnackBar.A();
        } else {
            String noHelpMsg = getString(R.string.no_help_state_msg, "5550100000");
            COUISnackBar callPhoneSnackBar = COUISnackBar.w(tvNoHelp, noHelpMsg, 3000);
            callPhoneSnackBar.setClipChildren(false);
            // 仅 WiFi 的设备不能拨打电话，不用显示按钮
            if (!JudgeUtils.isWifiOnly(mContext)) {
                callPhoneSnackBar.y(R.string.call_up, this::dialCustomer);
            }
            callPhoneSnackBar.A();
        }
    }

    public final void onOnlineCustomerClick(View view) {
        // Fast repeated taps on the same view id are ignored, so online service is not launched
        // twice.
        if (ButtonClickUtils.isFastDoubleClick(view.getId())) {
            return;
        }
        openOnlineService();
    }

    public final void dialCustomer(View view) {
        callCustomerService();
    }

    public final void callCustomerService() {
        // ACTION_DIAL opens the dialer with the number filled in. It does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:5550100000"));
        startActivity(intent);
    }

    public final void onHelpClick(View view) {
        // Unlike the no-help path, every build gets the thank-you toast here.
        showHelpedState();
        EventReporter.report(mContext, "event_enter_help", null);//解决了
        Toast.makeText(mContext, R.string.thanks_feedback, Toast.LENGTH_LONG).show();
    }

    public final void setHelpVisible(boolean isHelpDisplayed) {
        // The assessment view takes precedence and hides the help row. Without it, true shows the
        // row, while false leaves the row's current visibility unchanged.
        if (isShowAssessment()) {
            tvHelpHint.setVisibility(View.GONE);
            llHelp.setVisibility(View.GONE);
        } else {
            if (isHelpDisplayed) {
                tvHelpHint.setVisibility(View.VISIBLE);
                llHelp.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void bindRepairClick() {
        // This single list is captured by the click handler and reused. onOneRepairClick clears
        // and refills it on every tap.
        ArrayList<String> repairNoList = new ArrayList<>();
        btnOneRepair.setOnClickListener(view -> onOneRepairClick(repairNoList, view));

        bindHelpClickListeners();

    }

    public final void bindHelpClickListeners() {
        llHasHelp.setOnClickListener(view -> onHelpClick(view));
        llNoHelp.setOnClickListener(view -> onNoHelpClick(view));
    }

    /**
     * 转 list 信息
     *
     * @param result 结果
     * @return 修复失败的列表
     */
    public final List parseRepairResult(String result) {
        List<DetectTypeBean> failedList = new ArrayList<>();//失败的
        List<DetectTypeBean> successList = new ArrayList<>();//成功的，不做展示

        // Each parsed result entry carries a repair item number and a result string. The entries
        // are matched against the RepairInfo numbers of the current repairable beans.
        DetectListRepairBean basicBeans = gson.fromJson(result, DetectListRepairBean.class);

        // Every result entry is matched against every repair number of every repairable bean. A
        // bean is added to failedList at its first matching FAILED entry only, so its size counts
        // failed beans.
        for (int i = 0; i < basicBeans.getResultInfo().size(); i++) {

            for (int j = 0; j < repairableList.size(); j++) {
                List<RepairInfo> repairInfos = repairableList.get(j).getRepairInfo();

                for (int k = 0; k < repairInfos.size(); k++) {
                    if (basicBeans.getResultInfo().get(i).getRepairItem().equals(repairInfos.get(k).getRepairNo())
                            && "FAILED".equals(basicBeans.getResultInfo().get(i).getResult())
                            && !failedList.contains(repairableList.get(j))) {
                        if (failedList.size() > 0) {
                            // Repair type codes depend on how many beans failed before this one.
                            // The first failed bean gets 4. Each later one sets 5 on both itself
                            // and the first failed bean. Example: two failed beans leave both
                            // marked 5, while a single one stays 4.
                            failedList.get(0).setRepairType(5);
                            repairableList.get(j).setRepairType(5);
                        } else {
                            repairableList.get(j).setRepairType(4);
                        }
                        failedList.add(repairableList.get(j));
                    } else if (basicBeans.getResultInfo().get(i).getRepairItem().equals(repairInfos.get(k).getRepairNo())
                            && "SUCCESS".equals(basicBeans.getResultInfo().get(i).getResult())) {
                        // A matching SUCCESS entry sets type 2. successList only gathers these
                        // beans and is not returned.
                        repairableList.get(j).setRepairType(2);
                        successList.add(repairableList.get(j));
                    }
                }
            }
        }

        // The returned beans are the same objects held in repairableList, not copies.
        return failedList;
    }

    public final void handleRepairList(List list) {
        refreshRepairList(list);
    }

    public final Unit onRepairCallback(RepairResult repairResult) {
        Log.d(tag, "repair:" + repairResult);
        // Only a Success result whose completed flag is true is handled. Other results, including
        // incomplete ones, are only logged.
        if (repairResult instanceof RepairResult.Success && ((RepairResult.Success) repairResult).getCompleted()) {
            if (handler != null) {
                // Parsing and the list refresh are moved onto the handler's looper.
                handler.post(() -> handleRepairSuccess(repairResult));
            }
        }
        // Returns null as the Unit result that the callback type requires.
        return null;
    }

    public final void handleRepairSuccess(RepairResult repairResult) {
        List list = parseRepairResult(((RepairResult.Success) repairResult).getResult());
        refreshRepairList(list);
    }

    public final void onOneRepairClick(ArrayList<String> repairNoList, View view) {
        // After a repair left several failures, the button opens the after-sale dialog with an
        // empty item number instead of repairing again.
        if (repairState == 1) {
            showAfterSaleDialog("");
            return;
        }
        repairNoList.clear();
        for (int i = 0; i < repairableList.size(); i++) {
            // Every repairable bean is set to type 3 and all its repair numbers are collected. For
            // example, beans with 2 and 1 entries give 3 numbers.
            repairableList.get(i).setRepairType(3);
            for (int j = 0; j < repairableList.get(i).getRepairInfo().size(); j++) {
                repairNoList.add(repairableList.get(i).getRepairInfo().get(j).getRepairNo());
            }
        }

        // The list is redrawn before the repair request so that the new type shows at once.
        // Completion arrives later through onRepairCallback.
        abnormalResultAdapter.notifyDataSetChanged();

        // 返回 4 表示服务正在运行
        if (SelfServiceRequest.INSTANCE.repair(repairNoList, this::onRepairCallback) == 4) {
            Toast.makeText(getContext(), "服务正在运行中", Toast.LENGTH_LONG).show();
        }

    }

    public static void onRenewClick(View view, int position) {
        // 换机项点击无操作
    }

    public final void onRepairableClick(View view, int position) {
        // Opens the after-sale dialog for the clicked repairable bean's first item number.
        showAfterSaleDialog(repairableList.get(position).getItemNo().get(0));

    }

    /**
     * 构建有修复能力的列表
     *
     * @return 需要手动处理的列表
     */
    public final ArrayList<DetectTypeBean> buildRepairGroups() {
        // For each input bean, if the repair entries are null or empty, a copy goes to
        // hardwareList. Otherwise only entries with repairType 0 count: auto entries form one bean
        // in repairableList, and manual entries form one bean in the returned list. A bean that
        // has entries but none of type 0 lands in no list.
        ArrayList<DetectTypeBean> result = new ArrayList<>();
        for (int i = 0; i < abnormalData.size(); i++) {
            List<RepairInfo> repairInfo = abnormalData.get(i).getRepairInfo();
            ArrayList<RepairInfo> autoRepairList = new ArrayList<>();
            ArrayList<RepairInfo> manualRepairList = new ArrayList<>();
            // This is the only copy that carries itemDes. It is kept only when it goes to
            // hardwareList.
            DetectTypeBean tempBean = new DetectTypeBean();
            tempBean.setItemName(abnormalData.get(i).getItemName());
            tempBean.setItemNo(abnormalData.get(i).getItemNo());
            tempBean.setDigResult(abnormalData.get(i).getDigResult());
            tempBean.setItemDes(abnormalData.get(i).getItemDes());
            if (repairInfo != null && repairInfo.size() > 0) {
                for (int j = 0; j < repairInfo.size(); j++) {
                    if (repairInfo.get(j).getRepairType() == 0) {
                        if (repairInfo.get(j).isAuto()) {
                            autoRepairList.add(repairInfo.get(j));
                        } else {
                            manualRepairList.add(repairInfo.get(j));
                        }
                    }
                }
            } else {
                //说明只有硬件故障，没有软件故障
                tempBean.setRepairInfo(repairInfo);
                hardwareList.add(tempBean);
                continue;
            }
            if (autoRepairList.size() > 0) {
                DetectTypeBean autoBean = new DetectTypeBean();
                autoBean.setItemName(abnormalData.get(i).getItemName());
                autoBean.setItemNo(abnormalData.get(i).getItemNo());
                autoBean.setDigResult(abnormalData.get(i).getDigResult());
                ArrayList<RepairInfo> repairInfoList = toUniqueByRepairNo(autoRepairList);
                autoBean.setRepairInfo(repairInfoList);
                // repairNum is the number of distinct auto repair numbers. For example, entries
                // R1, R2, R1 give 2.
                autoBean.setRepairNum(repairInfoList.size());
                repairableList.add(autoBean);
            }
            if (manualRepairList.size() > 0) {
                DetectTypeBean manualRepairBean = new DetectTypeBean();
                manualRepairBean.setItemName(abnormalData.get(i).getItemName());
                manualRepairBean.setDigResult(abnormalData.get(i).getDigResult());
                manualRepairBean.setRepairInfo(manualRepairList);
                manualRepairBean.setItemNo(abnormalData.get(i).getItemNo());
                manualRepairBean.setRepairNum(autoRepairList.size());
                result.add(manualRepairBean);
            }
        }
        return result;
    }

    public final void refreshRepairList(List failedList) {
        // Null input is ignored. Otherwise onRepairFinished runs 2000 ms later on the calling
        // thread's looper, and both callers already run on the fragment handler.
        if (failedList == null) {
            return;
        }
        Log.d(tag, gson.toJson(failedList));
        new Handler().postDelayed(() -> {
            onRepairFinished(failedList);
        }, 2 * 1000);

    }

    /**
     * 修复结束
     *
     * @param failedList 失败集合
     */
    public final void onRepairFinished(List failedList) {

        // Success is the repairable count before the update minus the failed count. For example, 4
        // repairable beans and 1 failure show a tip for 3 fixed items, which hides after 5000 ms.
        // If every bean failed, no tip appears.
        int success = repairableList.size() - failedList.size();
        if (success > 0) {
            llBottom.setVisibility(View.VISIBLE);
            resultFixedTips.setStartIcon(mContext.getDrawable(R.drawable.ic_suc));
            resultFixedTips.setTipsText(mContext.getResources().getQuantityString(R.plurals.result_fixed,
                    success, success));
            new Handler().postDelayed(() -> {
                hideFixedTips();
            }, 5 * 1000);
        }

        if (failedList.size() > 1) {
            // Clearing before addAll works because failedList is a separate list that holds the
            // same beans.
            repairableList.clear();

            // With two or more failures the state becomes 1 and the button text changes. When
            // isRealMe is true the button is hidden. Otherwise it is shown unless isExpVersion is
            // true, in which case it needs a non-tablet isOppo device and a non-empty service
            // center URL.
            repairState = 1;
            btnOneRepair.setText(R.string.to_repair);
            if (JudgeUtils.isRealMe()) {
                btnOneRepair.setVisibility(View.GONE);
            } else {
                boolean showOnlineService = !JudgeUtils.isTablet() && JudgeUtils.isOppo();
                if (!JudgeUtils.isExpVersion()) {
                    btnOneRepair.setVisibility(View.VISIBLE);
                } else {
                    btnOneRepair.setVisibility(showOnlineService &&
                            !TextUtils.isEmpty(AfterSaleUtils.getServiceCenterUrl(mContext))
                            ? View.VISIBLE : View.GONE);
                }
            }
            repairableList.addAll(failedList);
            abnormalResultAdapter.notifyDataSetChanged();
        } else if (failedList.size() == 1) {
            repairableList.clear();

            // A single failure resets the state to 0 and hides the button, leaving just that bean
            // in the list.
            repairState = 0;

            btnOneRepair.setVisibility(View.GONE);
            repairableList.addAll(failedList);
            abnormalResultAdapter.notifyDataSetChanged();
        } else if (failedList.size() == 0) {
            // With no failures, the repairable group is emptied and the header is rebuilt from the
            // groups that remain.
            resetRepairState();
        }
    }

    public final void hideFixedTips() {
        llBottom.setVisibility(View.GONE);
    }


    @Override
    public void onRepairResult(String result) {
        List failedList = parseRepairResult(result);

        if (handler != null) {
            handler.post(() -> handleRepairList(failedList));
        }
    }

    /**
     * 重置状态
     */
    public final void resetRepairState() {
        // When the renew and hardware groups are also empty, a zero ResultEvent is posted and the
        // header, help and group sections switch to the empty state. Otherwise the header count
        // and the event use renew plus hardware, so 2 and 1 give 3. The auto section is hidden in
        // both cases.
        repairableList.clear();
        if (renewList.size() == 0 && hardwareList.size() == 0) {
            Log.d(tag, "ERROR2");
            ResultEvent event = new ResultEvent(0, 0);
            EventBus.getDefault().post(event);
            tvHasErrorDeal.setText(R.string.result_not_content);
            tvHasErrorDeal.setTextColor(mContext.getResources().getColor(R.color.color_empty_result, null));
            imError.setImageResource(R.drawable.ic_not_content);

            llHardware.setVisibility(View.GONE);
            llHelp.setVisibility(View.GONE);
            tvHelpHint.setVisibility(View.GONE);
            llRenew.setVisibility(View.GONE);
            tvHardware.setVisibility(View.GONE);

        } else {
            Log.d(tag, "ERROR3");
            tvHasErrorDeal.setText(mContext.getResources().getQuantityString(R.plurals.result_has_error_deal,
                    renewList.size() + hardwareList.size(), renewList.size() + hardwareList.size()));
            tvHasErrorDeal.setTextColor(mContext.getResources().getColor(R.color.color_error_result, null));
            ResultEvent event = new ResultEvent(0, renewList.size() + hardwareList.size());
            EventBus.getDefault().post(event);
        }
        llAuto.setVisibility(View.GONE);
    }

    public final void adaptHelpViews() {
        if (llHelp.getVisibility() == View.VISIBLE) {
            // The adaptation is posted to tvHelp so it runs later on the UI thread instead of
            // inside the current call.
            tvHelp.post(new Runnable() {
                @Override
                public void run() {
                    ViewAdaptUtils.isHelpViewAdapt(mContext, llHelp, llHasHelp, llNoHelp, tvHelp, tvNoHelp);
                }
            });
        }
    }

    /**
     * 选中有帮助
     */
    public final void showHelpedState() {
        // The chosen side gets the primary text color and the main button shape, and the other
        // side gets the neutral color and the grey shape. showNoHelpState mirrors this.
        imCry.setImageResource(R.drawable.cry);
        imSmile.setImageResource(R.drawable.ic_smile);
        tvHelp.setTextColor(COUIContextUtil.a(mContext, com.support.appcompat.R.attr.couiColorPrimary));
        tvNoHelp.setTextColor(COUIContextUtil.a(mContext, com.support.appcompat.R.attr.couiColorPrimaryNeutral));
        llHasHelp.setBackgroundResource(R.drawable.shape_main_btn);
        llNoHelp.setBackgroundResource(R.drawable.shape_btn_grey);
        //只允许点一次
        llHasHelp.setEnabled(false);
        llNoHelp.setEnabled(false);
    }

    /**
     * 选中没有帮助
     */
    public final void showNoHelpState() {
        imCry.setImageResource(R.drawable.ic_cry);
        imSmile.setImageResource(R.drawable.smile);
        tvHelp.setTextColor(COUIContextUtil.a(mContext, com.support.appcompat.R.attr.couiColorPrimaryNeutral));
        tvNoHelp.setTextColor(COUIContextUtil.a(mContext, com.support.appcompat.R.attr.couiColorPrimary));
        llHasHelp.setBackgroundResource(R.drawable.shape_btn_grey);
        llNoHelp.setBackgroundResource(R.drawable.shape_main_btn);
        //只允许点一次
        llHasHelp.setEnabled(false);
        llNoHelp.setEnabled(false);
    }

    public final void showAfterSaleDialog(String itemNo) {
        // A new builder is created for each call, so the field always refers to the latest dialog.
        alertDialogBuilder = new COUIAlertDialogBuilder(mContext, com.support.dialog.R.style.COUIAlertDialog_List_Bottom);
        alertDialogBuilder.setTitle(R.string.after_sale_service);
        alertDialogBuilder.setMessage(R.string.after_sale_msg);

        ArrayList<String> afterSaleList = new ArrayList<>();
        // Entries are added in this order: a support entry only when isExpVersion is false (online
        // customer unless isRealMe, otherwise call customer), then the appointment entry when
        // isAfterSaleShow, and cancel always last. For example, with isExpVersion true and no
        // appointment, only cancel is shown.
        if (!JudgeUtils.isExpVersion()) {
            if (!JudgeUtils.isRealMe()) {
                //非realme列表中增加在线客服
                afterSaleList.add(getString(R.string.online_customer));
            } else {
                //realme列表中增加电话客服
                afterSaleList.add(getString(R.string.call_customer));
            }
        }
        AfterSaleUtils afterSaleUtils = new AfterSaleUtils();
        if (afterSaleUtils.isAfterSaleShow()) {
            afterSaleList.add(getString(R.string.after_sale_appointment));
        }
        afterSaleList.add(getString(com.oplus.postmanservice.common.R.string.cancel));
        final List<String> finalAfterSaleList = afterSaleList;
        // The style array and the label array are both sized from afterSaleList, so they line up
        // with the entries by index, each entry using the same text style.
        int typeface[] = new int[afterSaleList.size()];
        for (int i = 0; i < typeface.length; i++) {
            typeface[i] = com.support.dialog.R.style.DefaultDialogItemTextStyle;
        }
        CharSequence[] list = new CharSequence[afterSaleList.size()];
        for (int i = 0; i < afterSaleList.size(); i++) {
            list[i] = afterSaleList.get(i);
        }
        // The handler captures the final list and the item number, and matches the tapped entry by
        // its label.
        DialogInterface.OnClickListener listener = (dialog, which) -> onAfterSaleDialogItemClick(finalAfterSaleList, itemNo, dialog, which);
        alertDialogBuilder.setAdapter(new COUIListDialogAdapter(mContext, list, typeface), listener);

        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.show();
    }


    /**
     * 售后适配列表的响应事件
     *
     * @param afterSaleList 列表
     * @param itemNo        条目编号
     * @param dialog        弹窗
     * @param which         条 index
     */
    public final void onAfterSaleDialogItemClick(List<String> afterSaleList, String itemNo, DialogInterface dialog, int which) {
        // Matching by label rather than by index keeps the handler correct whichever optional
        // entries were added. Either support label opens the dialer when isRealMe is true and
        // online service otherwise. Cancel matches no branch.
        if (afterSaleList.get(which).equals(getString(R.string.online_customer))
                || afterSaleList.get(which).equals(getString(R.string.call_customer))) {
            if (JudgeUtils.isRealMe()) {
                callCustomerService();
            } else {
                openOnlineService();
            }
        } else if (afterSaleList.get(which).equals(getString(R.string.after_sale_appointment))) {
            //预约
            AfterSaleUtils afterSaleUtils = new AfterSaleUtils();
            afterSaleUtils.afterSale(mContext, itemNo);
        }
    }

    /**
     * 拉起在线客服
     */
    public final void openOnlineService() {
        // Passes the whole abnormalData list, which still holds the original input until onDestroy
        // rebuilds it.
        AcAccount.startOnlineService(requireActivity(), abnormalData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read here, before onViewCreated needs abnormalData.
        initArguments();
    }

    @Override
    public void onDestroy() {
        //更新数据集合
        abnormalData.clear();
        // abnormalData is refilled in the order renew, repairable, hardware, and num counts the
        // beans. A nonzero count is offset by 1000 and sent as text, so 2 renew and 1 hardware
        // give "1003". With no beans, an empty string is sent.
        int num = 0;
        if (renewList != null && renewList.size() > 0) {
            abnormalData.addAll(renewList);
            num = renewList.size() + num;
        }
        if (repairableList != null && repairableList.size() > 0) {
            abnormalData.addAll(repairableList);
            num = repairableList.size() + num;
        }
        if (hardwareList != null && hardwareList.size() > 0) {
            abnormalData.addAll(hardwareList);
            num = hardwareList.size() + num;
        }
        String allDataNen = "";
        if (num > 0) {
            num = 1000 + num;
            allDataNen = String.valueOf(num);
        }
        msgListener.onMessage(allDataNen, "", "",
                "", abnormalData);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false, priority = 0)
    public void onEvent(LineAlphaStatus event) {
        // Runs on the main thread for LineAlphaStatus events, and only hide_assessment_view
        // triggers any change. It hides the assessment view and, when data exists, shows the help
        // row and re-runs its sizing.
        if (TextUtils.equals(event.getStatus(), "hide_assessment_view")) {
            layoutAssessment.setVisibility(View.GONE);
            if (abnormalData != null && abnormalData.size() > 0) {
                tvHelpHint.setVisibility(View.VISIBLE);
                llHelp.setVisibility(View.VISIBLE);
                adaptHelpViews();
            }
        }

    }
}
