/*
 * Shows a diagnosis result page built from two DetectTypeBean lists passed in the arguments: beans
 * judged normal and beans not detected. onCreate reads the arguments and gets the activity-scoped
 * ResultViewModel. onViewCreated then binds the views, turns each non-empty list into a
 * name-sorted, de-duplicated copy, and shows one of the two lists depending on detect_type. The
 * check button passes the item numbers of the not-detected beans to the view model. When the
 * fragment is destroyed, each non-empty list is reported back to the host through MsgListener.
 */
package com.oplus.postmanservice.self.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIScreenSize;
import com.oplus.postmanservice.self.R;
import com.oplus.postmanservice.self.bean.DetectTypeBean;
import com.oplus.postmanservice.self.event.LineAlphaStatus;
import com.oplus.postmanservice.self.event.MsgListener;
import com.oplus.postmanservice.self.event.ResultEvent;
import com.oplus.postmanservice.self.ui.result.ResultViewModel;
import com.oplus.postmanservice.self.util.ResponsiveUiUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 健康评估诊断结果页面
 */
public class ResultFragment extends BaseResultFragment {
    public COUIButton checkButton;
    /**
     * Raw argument list. filterAndSort removes beans without an item name from it in place, so
     * later counts and loops see the pruned list.
     */
    public ArrayList normalResults;
    /**
     * Cleaned copy used by the adapter. It stays null when normalResults is null or empty.
     */
    public ArrayList normalItems;
    public int detectType;
    public ArrayList notDetectResults;
    public ImageView resultImage;
    public TextView resultTypeText;
    public COUIRecyclerView recyclerView;
    public LinearLayout bottomLayout;

    public ArrayList notDetectItems;//未检测
    /**
     * Read from init_data_type. Only the value 0 keeps the bottom button visible when not-detected
     * results are shown.
     */
    public int initDataType;
    public MsgListener msgListener;
    public NestedScrollView scrollView;
    /**
     * Held weakly so the fragment does not keep the activity alive. finishActivity does nothing
     * once it has been cleared.
     */
    public WeakReference activityRef;
    public ResultViewModel viewModel;

    private void finishActivity() {
        Activity activity = (Activity) activityRef.get();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The arguments must be set, or getArguments returns null and this throws. mContext must also
     * implement MsgListener, or the cast throws ClassCastException.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        normalResults = (ArrayList) arguments.getSerializable("normal_result");
        notDetectResults = (ArrayList) arguments.getSerializable("not_detect");
        initDataType = arguments.getInt("init_data_type");
        detectType = arguments.getInt("detect_type");
        msgListener = (MsgListener) mContext;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_result;
    }

    public final void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rv_result);
        resultImage = view.findViewById(R.id.im_result);
        resultTypeText = view.findViewById(R.id.tv_result_type);
        bottomLayout = view.findViewById(R.id.ll_bottom);
        checkButton = view.findViewById(R.id.check_button);
        scrollView = view.findViewById(R.id.scrollview);
        // Vertical scrolling is turned off on the list so that drags scroll the NestedScrollView
        // bound above.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Visible by default. showNormalResults and showNotDetectResults may hide it again.
        bottomLayout.setVisibility(View.VISIBLE);
        if (notDetectResults != null && notDetectResults.size() > 0) {
            notDetectItems = filterAndSort(notDetectResults);
        }
        if (normalResults != null && normalResults.size() > 0) {
            normalItems = filterAndSort(normalResults);
        }
        // A detect_type of 3 shows the normal list and 2 shows the not-detected list. Any other
        // value binds no adapter.
        if (detectType == 3) {
            showNormalResults();
        }
        if (detectType == 2) {
            showNotDetectResults();
        }
        // Each click gets a new list, because onCheckButtonClick appends to it without clearing
        // it.
        checkButton.setOnClickListener((clickedView) -> {
            ArrayList listOfString = new ArrayList();
            onCheckButtonClick(listOfString, clickedView);
        });
    }

    public final void onCheckButtonClick(ArrayList listOfString, View view) {
        // notDetectResults must be non-null here. Item numbers are collected in bean order without
        // de-duplication, so beans holding [a, b] and [c] give [a, b, c].
        for (int i = 0; i < notDetectResults.size(); i++) {
            List<String> itemNo = ((DetectTypeBean) notDetectResults.get(i)).getItemNo();
            if (((DetectTypeBean) notDetectResults.get(i)).getItemNo().size() > 0) {
                for (int k = 0; k < itemNo.size(); k++) {
                    listOfString.add(((DetectTypeBean) notDetectResults.get(i)).getItemNo().get(k));
                }
            }
        }
        viewModel.startDiagnostics(listOfString);
        // The activity is closed after starting diagnostics unless the view model reports atomic
        // detection.
        if (!viewModel.isAtomicDetect()) {
            finishActivity();
        }
    }

    public final void adjustButtonWidth(UIScreenSize screenSize) {
        // Reads the current configuration rather than the size passed in. At 700 dp the middle
        // width is used; at 500 dp the width is -1, which is MATCH_PARENT.
        int screenWidthDp = getResources().getConfiguration().screenWidthDp;
        if (scrollView != null) {
            int padding = ResponsiveUiUtil.getContentStartPadding(mContext, screenWidthDp, false);
            scrollView.setPadding(padding, 0, padding, 0);
        }
        if (screenWidthDp >= 840) {
            checkButton.getLayoutParams().width = getResources().getDimensionPixelSize(com.oplus.postmanservice.common.R.dimen.large_screen_button_width);
        } else if (screenWidthDp < 840 && screenWidthDp >= 600) {
            checkButton.getLayoutParams().width = getResources().getDimensionPixelSize(com.oplus.postmanservice.common.R.dimen.middle_screen_button_width);
        } else {
            checkButton.getLayoutParams().width = -1;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Captured in onAttach so finishActivity can reach the activity later without holding a
        // strong reference.
        activityRef = new WeakReference(getActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds the size observer so the width and padding are recomputed for the new
        // configuration.
        responsiveView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the fragment shares one ResultViewModel instance with its
        // host. Arguments are read here, before onViewCreated needs them.
        viewModel = new ViewModelProvider(requireActivity()).get(ResultViewModel.class);
        readArguments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The message code is 3000 plus the bean count, so two not-detected beans send "3002".
        // Counts are taken after filterAndSort has pruned the list.
        if (notDetectResults != null && notDetectResults.size() > 0) {
            msgListener.onMessage("", "", String.valueOf(3000 + notDetectResults.size()), "", notDetectResults);
        }
        if (normalResults != null && normalResults.size() > 0) {
            msgListener.onMessage("", "", "", String.valueOf(4000), normalResults);
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN,
            priority = 0,
            sticky = false
    )
    public void onEvent(LineAlphaStatus event) {
        // Any other status string is ignored.
        if (TextUtils.equals(event.getStatus(), "hide_assessment_view")) {
            setupAssessmentView(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        bindViews(view);
        responsiveView();
    }

    // Drops beans without an item name, then de-duplicates and sorts by item name
    public ArrayList filterAndSort(ArrayList list) {
        // Beans with a null name must go first, because the TreeSet comparator calls getItemName.
        // This mutates the caller's list.
        list.removeIf((Predicate<DetectTypeBean>) (bean) -> isItemNameNull(bean));
        return
                (ArrayList) list.stream().collect(Collectors.collectingAndThen(
                        Collectors.toCollection(() -> (TreeSet<DetectTypeBean>) createItemNameSortedSet()),
                        ArrayList::new)
                );
    }

    public static boolean isItemNameNull(DetectTypeBean bean) {
        return bean.getItemName() == null;
    }

    public static TreeSet createItemNameSortedSet() {
        // Beans whose names compare equal collapse to the first one added. For example, names B,
        // A, B, null give [A, B].
        return new TreeSet(Comparator.comparing(DetectTypeBean::getItemName));
    }

    private void responsiveView() {
        // There is no view before onViewCreated or after the view is destroyed, and
        // getViewLifecycleOwner would fail then.
        if (getView() == null) {
            return;
        }
        // Old observers are removed first so that repeated calls from onViewCreated and each
        // configuration change do not stack duplicate callbacks.
        ResponsiveUIConfig.g(requireActivity()).l().removeObservers(getViewLifecycleOwner());
        ResponsiveUIConfig.g(requireActivity()).l().observe(getViewLifecycleOwner(), size -> {
            adjustButtonWidth(size);
        });
    }

    public final void showNormalResults() {
        // The bottom button is always hidden for normal results.
        bottomLayout.setVisibility(View.GONE);
        resultTypeText.setTextColor(getResources().getColor(R.color.color_deal));
        resultImage.setImageResource(R.drawable.ic_result_normal);
        if (normalItems != null && normalItems.size() > 0) {
            ResultAdapter resultAdapter = new ResultAdapter(mContext, normalItems);
            recyclerView.setAdapter(resultAdapter);
            resultTypeText.setText(mContext.getResources().getQuantityString(R.plurals.check_normal, normalItems.size(), normalItems.size()));
        } else {
            // Empty state for a missing or fully filtered list.
            resultTypeText.setText(R.string.result_not_content);
            resultTypeText.setTextColor(mContext.getResources().getColor(R.color.color_empty_result, null));
            resultImage.setImageResource(R.drawable.ic_not_content);
        }
    }

    public final void showNotDetectResults() {
        resultTypeText.setTextColor(getResources().getColor(R.color.color_notdetect));
        resultImage.setImageResource(R.drawable.ic_not_detect);
        if (notDetectItems != null && notDetectItems.size() > 0) {
            ResultAdapter resultAdapter = new ResultAdapter(mContext, notDetectItems);
            recyclerView.setAdapter(resultAdapter);
            // Even with items present, the check button appears only when init_data_type is 0.
            if (initDataType == 0) {
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
            resultTypeText.setText(mContext.getResources().getQuantityString(R.plurals.check_not_detect, notDetectItems.size(), notDetectItems.size()));
            // Broadcasts type 2 with the shown item count on the default EventBus, only when the
            // list is non-empty.
            final ResultEvent event = new ResultEvent(2, notDetectItems.size());
            EventBus.getDefault().post(event);
        } else {
            resultTypeText.setText(R.string.result_not_content);
            resultTypeText.setTextColor(mContext.getResources().getColor(R.color.color_empty_result, null));
            resultImage.setImageResource(R.drawable.ic_not_content);
            bottomLayout.setVisibility(View.GONE);
        }
    }

}
