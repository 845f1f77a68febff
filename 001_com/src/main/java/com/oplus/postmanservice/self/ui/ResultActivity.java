/*
 * Shows a detection result split into four tabs and saves what the pages report back when the
 * screen closes. onCreate reads either a fresh DetectResultBean or a stored DetectResultInfo from
 * the intent. Entries are grouped by item name in buildTypeMap and sorted into abnormal,
 * optimized, not-detected and normal lists, and a pager then gives those lists to its fragments as
 * arguments. Fragments report back through onMessage, which fills the result-type fields and
 * detectTypeList, while EventBus ResultEvents update the tab titles. onDestroy writes the gathered
 * data to the Room database, inserting a new record or updating the history record depending on
 * initDataType, then posts a refresh event.
 */
package com.oplus.postmanservice.self.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.room.Room;

import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.tablayout.COUITab;
import com.garberex.appcompat.tablayout.COUITabLayout;
import com.garberex.appcompat.tablayout.COUITabLayoutMediator;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.garberex.appcompat.viewpager.COUIViewPager2;
import com.garberex.appcompat.viewpager.adapter.COUIFragmentStateAdapter;
import com.google.gson.Gson;
import com.oplus.postmanservice.baseview.activity.BaseActivity;
import com.oplus.postmanservice.baseview.utils.AppBarUtil;
import com.oplus.postmanservice.baseview.utils.ScreenUtil;
import com.oplus.postmanservice.baseview.utils.StatusBarUtils;
import com.oplus.postmanservice.common.rus.RusUtils;
import com.oplus.postmanservice.common.utils.ActivityUtils;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.SharedPrefsUtils;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.self.R;
import com.oplus.postmanservice.self.bean.AppDatabase;
import com.oplus.postmanservice.self.bean.DetectResultBean;
import com.oplus.postmanservice.self.bean.DetectResultInfo;
import com.oplus.postmanservice.self.bean.DetectTypeBean;
import com.oplus.postmanservice.self.bean.DiagDataBean;
import com.oplus.postmanservice.self.bean.RepairInfo;
import com.oplus.postmanservice.self.event.LineAlphaStatus;
import com.oplus.postmanservice.self.event.MsgListener;
import com.oplus.postmanservice.self.event.ResultEvent;
import com.oplus.postmanservice.self.ui.result.ResultViewModel;
import com.oplus.postmanservice.self.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResultActivity extends BaseActivity implements MsgListener {
    public COUIViewPager2 viewPager;
    public COUITabLayout tabLayout;
    /**
     * Title patterns used once a tab has a count to show; notDataTabNames holds the plain titles.
     * Both are indexed by tab position.
     */
    public String[] tabNames;
    public String[] notDataTabNames;
    /**
     * Set only by onMessage with non-empty values; getResultType returns the first non-empty one
     * in order one to four.
     */
    public String resultTypeOne;
    public String resultTypeTwo;
    public String resultTypeThree;
    public String resultTypeFour;
    public ResultAbnormalFragment abnormalFragment;
    public ResultOptimizedFragment optimizedFragment;
    public ResultFragment notDetectFragment;
    public ResultFragment normalFragment;
    /**
     * Per-tab beans, filled during onCreate and put into the fragments' argument bundles, so they
     * must be complete before setupViewPager runs.
     */
    public ArrayList abnormalList;
    public ArrayList optimizedList;
    public ArrayList normalList;
    public ArrayList notDetectList;
    /**
     * Intent extra init_data_type, default 0; 0 makes onDestroy insert a new record, any other
     * value makes it update historyResultInfo.
     */
    public int initDataType;
    public DetectResultInfo historyResultInfo;

    public ResultViewModel viewModel;
    /**
     * Beans reported by the fragments through onMessage and saved in onDestroy.
     */
    public List detectTypeList;

    /**
     * Record inserted in onDestroy when initDataType is 0.
     */
    public DetectResultInfo newResultInfo;
    public AppDatabase database;
    /**
     * Computed once in onCreate and passed to every fragment.
     */
    public boolean showAssessmentView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        COUIThemeOverlay.i().b(this);
        setContentView(R.layout.activity_result_layout);
        Log.d(TAG, "onCreate");
        StatusBarUtils.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this));
        AppBarUtil.addBottomInsetListener(this, safeInsetBottom -> updateContainerPadding(safeInsetBottom));

        // Registered before any fragment exists so ResultEvents posted by the pages reach
        // onEventMainThread; unregistered at the end of onDestroy.
        EventBus.getDefault().register(this);

        viewModel = new ViewModelProvider(this).get(ResultViewModel.class);
        // When the view model emits true, every activity is finished through ActivityUtils.
        viewModel.getNeedCloseActivity().observe(this, (needClose) -> {
            finishIfNeeded(needClose);
        });

        viewPager = (COUIViewPager2) findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tab_layout);
        notDataTabNames = getResources().getStringArray(R.array.result_not_data_tab_names);
        tabNames = getResources().getStringArray(R.array.result_tab_names);
        // The lists must exist before loadResultData fills them below.
        abnormalList = new ArrayList<DetectTypeBean>();
        optimizedList = new ArrayList<DetectTypeBean>();
        normalList = new ArrayList<DetectTypeBean>();
        notDetectList = new ArrayList<DetectTypeBean>();
        viewModel.setIsAtomicDetect(getIntent().getBooleanExtra("atomic_detect", false));
        initDataType = getIntent().getIntExtra("init_data_type", 0);
        String assessmentUrl_user = RusUtils.getStringConfig(this, "call_user_answered", "");
        String reportUrl = SharedPrefsUtils.getString("assessment_url", "");
        // True only when the remote config value is non-empty, differs from the assessment_url
        // saved in shared preferences, and the JudgeUtils device check returns false.
        showAssessmentView = !TextUtils.isEmpty(assessmentUrl_user) && !TextUtils.equals(assessmentUrl_user, reportUrl) && !JudgeUtils.isRealMe();

        Bundle bundle = getIntent().getExtras();
        // Without extras no data is loaded and the pager gets no adapter.
        if (bundle != null) {
            DetectResultBean resultBean = (DetectResultBean) bundle.getSerializable("result_detect");
            historyResultInfo = (DetectResultInfo) bundle.getSerializable("result_history");
            // When no fresh result is passed, result_history must be present, because
            // loadResultData reads its list directly.
            loadResultData(resultBean, historyResultInfo);
            setupViewPager();

            if (!JudgeUtils.isRealMe()) {
                // Runs after loadResultData, so it sees the abnormal list with type-1 repair items
                // already removed.
                viewModel.initServicePage(abnormalList);
            }
        }
        detectTypeList = new ArrayList<DetectTypeBean>();
        // Main-thread queries are allowed because onDestroy inserts or updates on the main thread,
        // which Room otherwise refuses.
        database = Room.databaseBuilder(this, AppDatabase.class, "roomHealthCheck.db").allowMainThreadQueries().build();
        newResultInfo = new DetectResultInfo();
    }

    public static void finishIfNeeded(Boolean needClose) {
        if (needClose) {
            ActivityUtils.finishAll();
        }
    }

    /**
     * Bottom padding comes from ScreenUtil.getActivityButtonPadding, not from safeInsetBottom; the
     * inset callback only decides when it is reapplied. Nothing happens if the container view is
     * missing.
     */
    public final void updateContainerPadding(int safeInsetBottom) {
        View mainView = findViewById(R.id.container_detect_result);
        if (mainView != null) {
            mainView.setPadding(0, 0, 0, ScreenUtil.getActivityButtonPadding(this));
        }
    }

    /**
     * Fills the four lists from a fresh result when one is given, otherwise from the stored
     * history record. It then drops from abnormalList each bean whose first repair entry has
     * repair type 1.
     */
    public final void loadResultData(DetectResultBean resultBean, DetectResultInfo historyResultInfo) {
        if (resultBean != null) {
            classifyTypeMap(buildTypeMap(resultBean));
        } else {
            //加载历史数据
            Log.d(TAG, "detectResultList5:" + new Gson().toJson(historyResultInfo));
            classifyDetectTypes(historyResultInfo.getDetectTypeBeanList());
        }

        if (abnormalList != null && abnormalList.size() > 0) {
            // The index and size step back after a removal so the element that shifts into slot i
            // is checked too. Example: with beans A, B, C and A removed, i returns to 0 and B is
            // examined next.
            int size = abnormalList.size();
            for (int i = 0; i < size; i++) {
                DetectTypeBean detectTypeBean = (DetectTypeBean) abnormalList.get(i);
                if (detectTypeBean.getRepairInfo() != null && detectTypeBean.getRepairInfo().size() > 0) {
                    if (detectTypeBean.getRepairInfo().get(0) != null && detectTypeBean.getRepairInfo().get(0).getRepairType() == 1) {
                        abnormalList.remove(i);
                        i--;
                        size--;
                    }
                }

            }
        }
    }

    /**
     * Merges diagnosis entries that share an item name into one DetectTypeBean, appending each
     * entry's item number. The merged result is INTERRUPT if either side is INTERRUPT. Otherwise
     * it is ABNORMAL if the stored result is ABNORMAL or the new entry is REFERENCE or ABNORMAL,
     * and the new repair info is added; in all other cases it is NORMAL. Example: NORMAL,
     * ABNORMAL, NORMAL for one name give ABNORMAL with three item numbers, and a further INTERRUPT
     * turns it into INTERRUPT.
     */
    public final HashMap buildTypeMap(DetectResultBean resultBean) {
        HashMap<String, DetectTypeBean> typeMap = new HashMap<>();
        for (int i = 0; i < resultBean.getDiagData().size(); i++) {
            DiagDataBean diagDataBean = resultBean.getDiagData().get(i);
            // Whether the map is empty or the name is new, a fresh bean is built from the entry
            // with its own repair info.
            if (typeMap.size() == 0) {
                ArrayList<RepairInfo> repairInfo = new ArrayList<>();
                ArrayList<String> itemNo = new ArrayList<>();
                itemNo.add(diagDataBean.getItemNo());
                DetectTypeBean detectTypeBean = new DetectTypeBean(diagDataBean.getItemName(), diagDataBean.getItemDes(),collectRepairInfo(repairInfo, diagDataBean.getErrors()), itemNo, diagDataBean.getParentName(), diagDataBean.getParentKey(), diagDataBean.getDiagResult());
                typeMap.put(resultBean.getDiagData().get(i).getItemName(), detectTypeBean);
            } else {
                if (typeMap.containsKey(diagDataBean.getItemName())) {
                    DetectTypeBean temp = typeMap.get(diagDataBean.getItemName());
                    // The parent name follows the latest entry; description and parent key keep
                    // the first entry's values.
                    temp.setParentName(diagDataBean.getParentName());
                    // In the INTERRUPT branch the new entry's repair info is not added.
                    if (temp.getDigResult().equals(DiagnosisResult.INTERRUPT.getCode()) || diagDataBean.getDiagResult().equals(DiagnosisResult.INTERRUPT.getCode())) {
                        temp.setDigResult(DiagnosisResult.INTERRUPT.getCode());
                        List<String> list = temp.getItemNo();
                        list.add(diagDataBean.getItemNo());
                        temp.setItemNo(list);
                        temp.setItemName(diagDataBean.getItemName());
                    } else if (temp.getDigResult().equals(DiagnosisResult.ABNORMAL.getCode()) || diagDataBean.getDiagResult().equals(DiagnosisResult.REFERENCE.getCode()) || diagDataBean.getDiagResult().equals(DiagnosisResult.ABNORMAL.getCode())) {
                        temp.setDigResult(DiagnosisResult.ABNORMAL.getCode());
                        List<String> list = temp.getItemNo();
                        list.add(diagDataBean.getItemNo());
                        temp.setItemNo(list);
                        temp.setItemName(diagDataBean.getItemName());
                        temp.setRepairInfo(collectRepairInfo(temp.getRepairInfo(), diagDataBean.getErrors()));
                        typeMap.put(diagDataBean.getItemName(), temp);
                    } else {
                        // Reached when neither side is INTERRUPT, the stored result is not
                        // ABNORMAL and the new entry is neither REFERENCE nor ABNORMAL, so a
                        // stored REFERENCE followed by a NORMAL entry becomes NORMAL.
                        temp.setDigResult(DiagnosisResult.NORMAL.getCode());
                        List<String> list = temp.getItemNo();
                        list.add(diagDataBean.getItemNo());
                        temp.setItemNo(list);
                        temp.setItemName(diagDataBean.getItemName());
                        typeMap.put(diagDataBean.getItemName(), temp);
                    }
                } else {
                    ArrayList<RepairInfo> repairInfo = new ArrayList<>();
                    ArrayList<String> itemNo = new ArrayList<>();
                    itemNo.add(diagDataBean.getItemNo());
                    DetectTypeBean detectTypeBean = new DetectTypeBean(diagDataBean.getItemName(), diagDataBean.getItemDes(),collectRepairInfo(repairInfo, diagDataBean.getErrors()), itemNo, diagDataBean.getParentName(), diagDataBean.getParentKey(), diagDataBean.getDiagResult());
                    typeMap.put(diagDataBean.getItemName(), detectTypeBean);
                }
            }
        }
        return typeMap;
    }

    /**
     * Appends every repair info of every error to repairInfoList and returns that same list, so a
     * caller passing an existing list gets it changed. A null or empty error list, or an error
     * without repair info, adds nothing.
     */
    public final List collectRepairInfo(List repairInfoList, List list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ArrayList<RepairInfo> repairInfos = ((DiagDataBean.ErrorsInfo) list.get(i)).getRepairInfo();
                if (repairInfos != null && repairInfos.size() > 0) {
                    for (int j = 0; j < repairInfos.size(); j++) {
                        repairInfoList.add(repairInfos.get(j));
                    }
                }
            }
        }
        return repairInfoList;
    }

    /**
     * Sorts merged beans by result: NORMAL goes to normalList, and ABNORMAL or REFERENCE goes to
     * abnormalList and, for each repair entry of type 1, to optimizedList. Anything else,
     * INTERRUPT included, goes to notDetectList. HashMap iteration does not follow input order, so
     * list order is unspecified.
     */
    public final void classifyTypeMap(HashMap<String, DetectTypeBean> typeMap) {
        Iterator<Map.Entry<String, DetectTypeBean>> it = typeMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, DetectTypeBean> map = it.next();
            DetectTypeBean detectTypeBean = map.getValue();
            if (DiagnosisResult.NORMAL.getCode().equals(detectTypeBean.getDigResult())) {
                normalList.add(detectTypeBean);
            } else if (DiagnosisResult.ABNORMAL.getCode().equals(detectTypeBean.getDigResult())
                    || DiagnosisResult.REFERENCE.getCode().equals(detectTypeBean.getDigResult())) {
                if (detectTypeBean.getRepairInfo() != null) {
                    for (int i = 0; i < detectTypeBean.getRepairInfo().size(); i++) {
                        if (detectTypeBean.getRepairInfo().get(i) != null && detectTypeBean.getRepairInfo().get(i).getRepairType() == 1) {
                            optimizedList.add(detectTypeBean);
                        }
                    }
                }
                abnormalList.add(detectTypeBean);
            } else {
                notDetectList.add(detectTypeBean);
            }
        }
    }


    /**
     * Same sorting for stored history beans, in list order; here an ABNORMAL or REFERENCE bean
     * goes to abnormalList only when its repair info list is non-null.
     */
    public final void classifyDetectTypes(List list) {
        for (int i = 0; i < list.size(); i++) {
            DetectTypeBean bean = (DetectTypeBean) list.get(i);
            if (DiagnosisResult.NORMAL.getCode().equals(bean.getDigResult())) {
                normalList.add(bean);
            } else if (DiagnosisResult.ABNORMAL.getCode().equals(bean.getDigResult())
                    || DiagnosisResult.REFERENCE.getCode().equals(bean.getDigResult())) {
                if (bean.getRepairInfo() != null) {
                    for (int j = 0; j < bean.getRepairInfo().size(); j++) {
                        if (bean.getRepairInfo().get(j) != null && bean.getRepairInfo().get(j).getRepairType() == 1) {
                            optimizedList.add(bean);
                        }
                    }
                    abnormalList.add(bean);
                }
            } else {
                notDetectList.add(bean);
            }
        }
    }

    /**
     * Picks the starting tab: abnormal items first, then optimized items not yet repaired, then
     * not-detected, then normal, falling back to 0. Example: no abnormal items and two optimized
     * items, one repaired, give countUnrepaired 1 and tab 1.
     */
    public final int getInitialTabIndex() {
        if (abnormalList != null && !abnormalList.isEmpty()) {
            return 0;
        }
        if (countUnrepaired() > 0) {
            return 1;
        }
        if (notDetectList != null && !notDetectList.isEmpty()) {
            return 2;
        }
        if (normalList != null && !normalList.isEmpty()) {
            return 3;
        }
        return 0;
    }

    /**
     * Counts optimized beans whose first repair entry is not repaired. Each bean in optimizedList
     * got there through a type-1 repair entry, so its repair list is non-empty.
     */
    public final int countUnrepaired() {
        int num = 0;
        for (int i = 0; i < optimizedList.size(); i++) {
            boolean repair = ((DetectTypeBean) optimizedList.get(i)).getRepairInfo().get(0).isRepair();
            if (!repair) {
                num++;
            }
        }
        return num;
    }

    /**
     * Must run after loadResultData, since the adapter hands the lists to the fragments and the
     * initial tab depends on their sizes.
     */
    public final void setupViewPager() {
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(createPagerAdapter());
        // The mediator titles each tab through bindTabTitle.
        new COUITabLayoutMediator(
                tabLayout,
                viewPager,
                (tab, position) -> bindTabTitle(tab, position)
        ).a();
        Log.d(TAG, "CONFIG111");
        // 放到 adapter/mediator 设置完之后，切换到目标 position
        viewPager.n(getInitialTabIndex(), false);
    }

    /**
     * Page positions follow the order used by getInitialTabIndex: 0 abnormal, 1 optimized, 2 not
     * detected, 3 normal. Each created fragment is also kept in its field, which onResume reads
     * for the optimized page. The page count is the length of tabNames.
     */
    public final COUIFragmentStateAdapter createPagerAdapter() {
        return new COUIFragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                if (position == 0) {
                    return ResultActivity.getAbnormalFragment(ResultActivity.this);
                }
                if (position == 1) {
                    return ResultActivity.getOptimizedFragment(ResultActivity.this);
                }
                if (position == 2) {
                    Log.d(ResultActivity.getLogTag(ResultActivity.this),
                            "detectResultList4:" + new Gson().toJson(ResultActivity.getNotDetectList(ResultActivity.this)));
                    return ResultActivity.getNotDetectFragment(ResultActivity.this, position);
                }
                if (position == 3) {
                    return ResultActivity.getNormalFragment(ResultActivity.this, position);
                }
                return null;
            }

            @Override
            public int getItemCount() {
                return ResultActivity.getTabNames(ResultActivity.this).length;
            }
        };
    }

    /**
     * Static accessors through which the anonymous adapter reaches this activity's state.
     */
    public static String[] getTabNames(ResultActivity activity) {
        return activity.tabNames;
    }

    public static ArrayList getNotDetectList(ResultActivity activity) {
        return activity.notDetectList;
    }

    public static String getLogTag(ResultActivity activity) {
        return activity.TAG;
    }

    public static ResultAbnormalFragment getAbnormalFragment(ResultActivity activity) {
        return activity.createAbnormalFragment();
    }

    public static ResultOptimizedFragment getOptimizedFragment(ResultActivity activity) {
        return activity.createOptimizedFragment();
    }

    public static ResultFragment getNotDetectFragment(ResultActivity activity, int position) {
        return activity.createNotDetectFragment(position);
    }

    public static ResultFragment getNormalFragment(ResultActivity activity, int position) {
        return activity.createNormalFragment(position);
    }

    /**
     * Initial titles come from notDataTabNames; onEventMainThread replaces them once a count
     * arrives.
     */
    public final void bindTabTitle(COUITab tab, int position) {
        tab.n(notDataTabNames[position]);
    }

    /**
     * Builds the abnormal page with initDataType, abnormalList and showAssessmentView as arguments
     * and keeps it in abnormalFragment.
     */
    public final ResultAbnormalFragment createAbnormalFragment() {
        Bundle args = new Bundle();
        args.putInt("init_data_type", initDataType);
        args.putSerializable("abnormal_data_result", abnormalList);
        args.putBoolean("show_assessment_view", showAssessmentView);
        abnormalFragment = new ResultAbnormalFragment();
        abnormalFragment.setArguments(args);
        return abnormalFragment;
    }

    public final ResultOptimizedFragment createOptimizedFragment() {
        Bundle args = new Bundle();
        args.putInt("init_data_type", initDataType);
        args.putSerializable("optimized_data_result", optimizedList);
        args.putBoolean("show_assessment_view", showAssessmentView);
        optimizedFragment = new ResultOptimizedFragment();
        optimizedFragment.setArguments(args);
        return optimizedFragment;
    }

    /**
     * The not-detected and normal pages share ResultFragment; detect_type carries the page
     * position, 2 here and 3 for the normal page, and each list goes under its own key.
     */
    public final ResultFragment createNotDetectFragment(int detectType) {
        Bundle args = new Bundle();
        args.putInt("detect_type", detectType);
        args.putInt("init_data_type", initDataType);
        args.putSerializable("not_detect", notDetectList);
        args.putBoolean("show_assessment_view", showAssessmentView);
        notDetectFragment = new ResultFragment();
        notDetectFragment.setArguments(args);
        return notDetectFragment;
    }

    public final ResultFragment createNormalFragment(int detectType) {
        Bundle args = new Bundle();
        args.putInt("detect_type", detectType);
        args.putInt("init_data_type", initDataType);
        args.putSerializable("normal_result", normalList);
        args.putBoolean("show_assessment_view", showAssessmentView);
        normalFragment = new ResultFragment();
        normalFragment.setArguments(args);
        return normalFragment;
    }

    /**
     * Persists data only when the fragment manager reports destroyed, which is read after
     * super.onDestroy() has run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getSupportFragmentManager().isDestroyed()) {
            // New run: saves everything reported through onMessage as a new record stamped with
            // the current time.
            if (initDataType == 0) {
                Log.d(TAG, "mResultPathType is 0");
                newResultInfo.setDetectTypeBeanList(detectTypeList);
                newResultInfo.setStorageTime(Utils.getCurrentTimeMillis());
                newResultInfo.setResultType(getResultType());
                database.detectTypeDao().insert(newResultInfo);
            } else {
                if (historyResultInfo != null) {
                    // Duplicates are removed by equals before the stored history record is
                    // updated; without a history record nothing is saved.
                    detectTypeList = (List) detectTypeList.stream().distinct().collect(Collectors.toList());
                    historyResultInfo.setDetectTypeBeanList(detectTypeList);
                    historyResultInfo.setResultType(getResultType());
                    Log.d(TAG, "detectList:" + new Gson().toJson(historyResultInfo));
                    database.detectTypeDao().update(historyResultInfo);
                }
            }

            // Posted after either save branch for EventBus subscribers.
            LineAlphaStatus status = new LineAlphaStatus("refresh_data");
            EventBus.getDefault().post(status);
        }
        // Closed and unregistered on every destroy, whether or not data was saved.
        database.close();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the first non-empty of the four result types in order, or an empty string. Example:
     * one empty and two set to a value gives that value.
     */
    public final String getResultType() {
        if (!TextUtils.isEmpty(resultTypeOne)) {
            return resultTypeOne;
        } else if (!TextUtils.isEmpty(resultTypeTwo)) {
            return resultTypeTwo;
        } else if (!TextUtils.isEmpty(resultTypeThree)) {
            return resultTypeThree;
        } else if (!TextUtils.isEmpty(resultTypeFour)) {
            return resultTypeFour;
        }
        return "";
    }

    /**
     * Delivered on the main thread while the activity is registered, between onCreate and
     * onDestroy.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        //更新tabLayout的标题
        Log.d(TAG, "ResultEvent");
        if (event == null) {
            Log.w(TAG, "ResultEvent is null");
            return;
        }
        if (tabLayout == null) {
            return;
        }
        // The event code serves both as the tab index and as the index into tabNames and
        // notDataTabNames, so it must be valid for those arrays.
        COUITab tab = tabLayout.V(event.getCode());

        if (tab != null) {
            if (event.getCount() > 0) {
                // The tabNames entry is used as a format string with an opening bracket, the count
                // and a closing bracket as arguments; a count of 0 or less restores the plain
                // title.
                tab.n(String.format(tabNames[event.getCode()], "(", event.getCount(), ")"));
            } else {
                tab.n(notDataTabNames[event.getCode()]);
            }
        }

    }

    /**
     * Only non-empty values overwrite the stored result types, so an earlier value survives a
     * later empty one. Each reported list is appended to detectTypeList for onDestroy.
     */
    @Override
    public void onMessage(String resultTypeOne, String resultTypeTwo, String resultTypeThree, String resultTypeFour, List list) {
        if (!TextUtils.isEmpty(resultTypeOne)) {
            this.resultTypeOne = resultTypeOne;
        }
        if (!TextUtils.isEmpty(resultTypeTwo)) {
            this.resultTypeTwo = resultTypeTwo;
        }
        if (!TextUtils.isEmpty(resultTypeThree)) {
            this.resultTypeThree = resultTypeThree;
        }
        if (!TextUtils.isEmpty(resultTypeFour)) {
            this.resultTypeFour = resultTypeFour;
        }
        detectTypeList.addAll(list);
    }

    /**
     * Asks the optimized page to show its tip when it is the current page; nothing happens if that
     * page has not been created yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (viewPager.getCurrentItem() == 1) {
            if (optimizedFragment != null) {
                optimizedFragment.showAllOptimizedTip();
            }
        }
    }
}
