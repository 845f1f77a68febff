/*
 * Lists stored detection results newest first and lets the user select rows in an edit mode and
 * delete them. onCreate builds the views and animators, shows the loading view and runs
 * loadDetectResults on a pool thread. That method reads every record through Room and posts
 * MSG_SHOW_LIST or MSG_EMPTY to ResultListQueryHandler, which switches the views on the main
 * thread. setEditMode swaps the toolbar menu, slides the bottom delete bar through
 * bottomMarginView and changes the adapter's display mode. The adapter reports back through
 * onSelectedCountChanged and onItemDeleted. hasData and showHistoryVersion decide the toolbar
 * actions, which are rebuilt by posting updateMenuItems.
 */
package com.oplus.postmanservice.self.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.ViewCompat;
import androidx.room.Room;

import com.garberex.appcompat.bottomnavigation.COUINavigationView;
import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.checkbox.COUICheckBox;
import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.grid.COUIPercentWidthListView;
import com.garberex.appcompat.orientationutil.COUIOrientationUtil;
import com.garberex.appcompat.panel.COUINavigationBarUtil;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIScreenSize;
import com.google.gson.Gson;
import com.oplus.postmanservice.baseview.activity.BaseActivity;
import com.oplus.postmanservice.baseview.utils.AppBarUtil;
import com.oplus.postmanservice.baseview.utils.ScreenUtil;
import com.oplus.postmanservice.baseview.utils.StatusBarUtils;
import com.oplus.postmanservice.common.eventreport.EventReporter;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils;
import com.oplus.postmanservice.self.R;
import com.oplus.postmanservice.self.bean.AppDatabase;
import com.oplus.postmanservice.self.bean.DetectResultInfo;
import com.oplus.postmanservice.self.event.LineAlphaStatus;
import com.oplus.postmanservice.self.util.ResponsiveUiUtil;
import com.oplus.postmanservice.self.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens for clicks on the empty-state button and receives selection-count and deletion callbacks
 * from HistoryListNewAdapter.
 */
public class ResultListNewActivity extends BaseActivity implements View.OnClickListener,
                                                                   HistoryListNewAdapter.ResultListItemUpdateListener {
    private static final String TAG = "ResultListNewActivity"; // 日志标签
    private static final int MSG_EMPTY = 100; // 空状态消息码
    private static final int MSG_SHOW_LIST = 101; // 显示列表消息码
    /**
     * Handled exactly like MSG_REFRESH_MENU: both only rebuild the toolbar menu.
     */
    private static final int MSG_REFRESH_VERSION = 102;
    private static final int MSG_REFRESH_MENU = 103; // 刷新菜单消息码
    /**
     * Reported when the history_version toolbar item opens another instance of this activity.
     */
    private static final String EVENT_ENTER_HISTORY = "event_enter_history";
    private static final String EVENT_HISTORY_ITEM = "event_history_item"; // 事件：历史项
    private static final String PARA_CLICK_POS = "click_pos"; // 参数：点击位置
    private static final String NAVIGATE_TITLE_ID = "navigate_title_id"; // 导航标题 ID
    private static final String INIT_DATA_TYPE = "init_data_type"; // 初始化数据类型
    private static final String RESULT_HISTORY = "result_history"; // 结果历史数据
    private static final String REFRESH_DATA = "refresh_data"; // 刷新数据

    /**
     * Colour sampled from the bottom bar's background in initViews and reused for navArch and the
     * system navigation bar in edit mode.
     */
    public int navBarColor;
    public ObjectAnimator showAnimator; // 显示动画
    public ObjectAnimator hideAnimator; // 隐藏动画
    /**
     * Milliseconds for both bottom-bar slide animations.
     */
    public final int animDuration = 300; // 动画时长
    public BottomMarginView bottomMarginView; // 底部边距视图
    public View navArch; // 导航区域
    /**
     * Drawable alpha runs from 0 to 255, so 140 dims the disabled delete icon to about 55 percent
     * opacity.
     */
    public final int enabledIconAlpha = 255; // 启用图标透明度
    public final int disabledIconAlpha = 140; // 禁用图标透明度
    public AppDatabase appDatabase; // 应用数据库
    public Context context; // 上下文
    public COUIAlertDialogBuilder deleteDialog; // 删除对话框
    public COUIToolbar toolbar; // 工具栏
    public COUIPercentWidthListView resultList; // 结果列表
    public View loadingView; // 加载视图
    public View noDataView; // 无数据视图
    public COUINavigationView naviMenu; // 导航菜单
    /**
     * Passed to ListView.setDividerHeight, which takes pixels.
     */
    public final int dividerHeight = 32; // 分隔线高度
    public HistoryListNewAdapter adapter; // 适配器
    public ResultListQueryHandler queryHandler; // 查询处理器
    /**
     * True when every row is selected; the select-all checkbox flips it and
     * updateSelectAllCheckBox recomputes it from the count.
     */
    public boolean allSelected = false; // 是否全选
    public boolean editMode = false; // 是否编辑模式
    /**
     * Stays 0 until the first resume outside edit mode, then 1; onResume uses it to skip a reload
     * on first entry.
     */
    public int resumeCount = 0; // 恢复计数
    public boolean showHistoryVersion = false; // 是否显示历史版本
    /**
     * True once the list shows at least one record; it decides whether the "more" item is visible.
     */
    public boolean hasData = false; // 是否有数据

    /**
     * Called by the app bar height observer so the list, empty view and loading view all start
     * below the bar. The list is scrolled back by the same offset so the visible rows keep their
     * place. Its bottom margin is then set to the activity button padding.
     */
    private void applyTopPadding(int top) {
        resultList.setPadding(0, top, 0, 0);
        resultList.smoothScrollByOffset(-top);
        noDataView.setPadding(0, top, 0, 0);
        loadingView.setPadding(0, top, 0, 0);

        if (resultList != null) {
            int activityButtonPadding = ScreenUtil.getActivityButtonPadding(this);
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) resultList.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, activityButtonPadding);
            resultList.setLayoutParams(layoutParams);
        }
    }

    /**
     * updateActionBar runs before editMode is assigned, so it relies only on the parameter.
     * Entering resets allSelected to false, so the first select-all tap selects every row.
     */
    public final void setEditMode(boolean isEnter) {
        updateActionBar(isEnter);
        editMode = isEnter;
        allSelected = !isEnter;

        // navArch takes its height from COUINavigationBarUtil.b before its visibility is set.
        int navigationBarHeight = COUINavigationBarUtil.b(this);
        ViewGroup.LayoutParams params = navArch.getLayoutParams();
        params.height = navigationBarHeight;
        navArch.setLayoutParams(params);

        navArch.setVisibility(isEnter ? View.VISIBLE : View.GONE);
        // naviMenu is made visible before showAnimator starts so the slide is seen. The bottom
        // padding equals the fading edge length, so the last rows fade out above the bar. The
        // system navigation bar takes the sampled bar colour.
        if (isEnter) {
            naviMenu.setVisibility(View.VISIBLE);
            showAnimator.start();
            resultList.setVerticalFadingEdgeEnabled(true);
            int fadingEdgeLength = (int) getResources().getDimension(R.dimen.color_navigation_list_fading_edge_length);
            resultList.setPadding(0, resultList.getPaddingTop(), 0, fadingEdgeLength);
            resultList.setFadingEdgeLength(fadingEdgeLength);
            getWindow().setNavigationBarColor(navBarColor);
        } else {
            // The hide animator's end listener sets naviMenu to GONE after the slide. Selections
            // are cleared here, after editMode is already false, and colour 0 makes the navigation
            // bar transparent.
            hideAnimator.start();
            resultList.setVerticalFadingEdgeEnabled(false);
            resultList.setPadding(0, resultList.getPaddingTop(), 0, 0);
            resultList.setFadingEdgeLength(0);
            adapter.deselectAll();
            getWindow().setNavigationBarContrastEnforced(false);
            getWindow().setNavigationBarColor(0);
        }

        // The adapter gets display mode 0 while editing and 1 otherwise.
        adapter.setDisplayMode(!isEnter ? 1 : 0);
        // Only rows on screen get the checkbox animation. ListView children are indexed from the
        // first visible position, so with first = 5, position 7 is child 2. notifyDataSetChanged
        // redraws the rest.
        int firstVisiblePosition = resultList.getFirstVisiblePosition();
        int lastVisiblePosition = resultList.getLastVisiblePosition();
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            adapter.animateCheckBox(resultList.getChildAt(i - firstVisiblePosition), isEnter);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Draws the bar background drawable into an off-screen bitmap the width of the screen and the
     * height of the bar, then reads the centre pixel. This gives a single colour even when the
     * drawable is not a plain colour. naviMenu must already be bound. The bitmap is recycled
     * before returning.
     */
    public final int getNavBarColor() {
        Drawable bottomToolbarBackground = naviMenu.getBackground();
        Rect rect = new Rect(0, 0, getResources().getDisplayMetrics().widthPixels, getBottomToolbarHeight());
        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        bottomToolbarBackground.setBounds(rect);
        bottomToolbarBackground.draw(canvas);
        int navBarColor = bitmap.getPixel(rect.centerX(), rect.centerY());
        bitmap.recycle();
        return navBarColor;
    }

    /**
     * Uses the portrait dimension when COUIOrientationUtil.d returns true for the value from
     * COUIOrientationUtil.a, and the landscape dimension otherwise.
     */
    public final int getBottomToolbarHeight() {
        Context context = this;
        if (COUIOrientationUtil.d(COUIOrientationUtil.a(this))) {
            return context.getResources().getDimensionPixelSize(R.dimen.color_bottom_tool_navigation_height);
        }
        return context.getResources().getDimensionPixelSize(R.dimen.color_bottom_tool_navigation_height_land);
    }

    /**
     * Both animators drive the bottomMargin property of bottomMarginView through ObjectAnimator's
     * setter lookup. A margin of minus the bar height keeps the bar below the screen edge, and 0
     * shows it in full. The bar height is read once, here.
     */
    public final void initAnimators() {
        PathInterpolator pathInterpolator = new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f);

        showAnimator =
                ObjectAnimator.ofInt(bottomMarginView, "bottomMargin", -getBottomToolbarHeight(), 0);
        showAnimator.setDuration(animDuration);
        showAnimator.setInterpolator(pathInterpolator);

        hideAnimator =
                ObjectAnimator.ofInt(bottomMarginView, "bottomMargin", 0, -getBottomToolbarHeight());
        hideAnimator.setDuration(animDuration);
        hideAnimator.setInterpolator(pathInterpolator);
        // Hiding the view only when the slide ends keeps it drawn during the animation.
        hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    naviMenu.setVisibility(View.GONE);
                }
            });
    }

    /**
     * context must be assigned before the adapter is built. naviMenu is placed in bottomMarginView
     * here, so initAnimators has to run after this method. getNavBarColor needs naviMenu bound,
     * which is why the colour is sampled last.
     */
    public final void initViews() {
        toolbar = findViewById(R.id.toolbar);
        resultList = findViewById(R.id.result_list);
        resultList.setDividerHeight(dividerHeight);
        adapter = new HistoryListNewAdapter(context, this);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(ResultListNewActivity.this::onResultItemClick);
        resultList.setOnItemLongClickListener(ResultListNewActivity.this::onResultItemLongClick);
        loadingView = findViewById(R.id.loading_view);
        noDataView = findViewById(R.id.no_data_view);
        COUIButton btnStartCheck = findViewById(R.id.no_data_to_start_check);
        btnStartCheck.setOnClickListener(this);
        Utils.setAdaptiveTextSize(this, btnStartCheck, 4);
        naviMenu = findViewById(R.id.navi_menu_tool);
        bottomMarginView = new BottomMarginView();
        bottomMarginView.addView(naviMenu);
        naviMenu.f(R.menu.action_menu_del);
        naviMenu.setOnNavigationItemSelectedListener(ResultListNewActivity.this::onMenuItemSelected);
        navArch = findViewById(R.id.nav_arch);
        navBarColor = getNavBarColor();
        navArch.setBackgroundColor(navBarColor);
        ViewCompat.setNestedScrollingEnabled(resultList, true);
    }

    /**
     * Rows that report a negative id are ignored. In edit mode a tap toggles the row's selection.
     * Otherwise the click is reported with the row id and the record opens in ResultActivity.
     */
    public final void onResultItemClick(AdapterView parent, View view, int position, long id) {
        if (id < 0) {
            return;
        }
        if (editMode) {
            adapter.toggleSelected(position);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put(PARA_CLICK_POS, String.valueOf(id));
            EventReporter.report(this, EVENT_HISTORY_ITEM, map);

            DetectResultInfo detectResultInfo = (DetectResultInfo) adapter.getItem(position);
            openResultDetail(detectResultInfo);
        }
    }

    public final boolean onResultItemLongClick(AdapterView parent, View view, int position, long id) {
        // Returning false leaves a long press on a negative-id row unconsumed.
        if (id < 0) {
            return false;
        }
        if (!editMode) {
            // Edit mode starts before the pressed row is selected, so the selection reaches the
            // title, checkbox and delete button. Returning true consumes the long press, so no
            // click follows.
            setEditMode(true);
            // Toggling only when edit mode was off means a long press while already editing does
            // not change the selection.
            adapter.toggleSelected(position);
        }
        return true;
    }

    public final boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.navigation_delete) {
            showDeleteDialog();
        }
        // Returns false for every item, including delete.
        return false;
    }

    /**
     * Wraps loadDetectResults so onCreate can hand it to the thread pool as a method reference.
     */
    public final void runLoadDetectResults() {
        loadDetectResults();
    }

    /**
     * The argument is not read: the start and end padding come from the current screenWidthDp and
     * are applied equally to both sides. The bottom padding is set to 0.
     */
    public final void applyResponsivePadding(UIScreenSize uISize) {
        if (resultList != null) {
            int contentStartPadding = ResponsiveUiUtil.getContentStartPadding(context, getResources().getConfiguration().screenWidthDp, true);
            resultList.setPadding(contentStartPadding, resultList.getPaddingTop(), contentStartPadding, 0);
        }
    }

    /**
     * Runs from the dialog's neutral button. It removes the selected rows, then leaves edit mode.
     * If nothing remains, hasData is cleared and the menu is rebuilt, which hides the "more" item.
     */
    public final void onDeleteAllConfirmed(DialogInterface dialog, int which) {
        adapter.removeSelectedItems();
        setEditMode(false);
        if (adapter.getCount() == 0) {
            hasData = false;
            refreshMenuInternal();
        }
    }

    /**
     * A static class holding the activity through a WeakReference, so queued messages do not keep
     * a destroyed activity reachable. It is built in onCreate on the main thread, so handleMessage
     * runs there even though loadDetectResults posts from a pool thread.
     */
    public static class ResultListQueryHandler extends AsyncQueryHandler {
        public final WeakReference activityRef;

        public ResultListQueryHandler(ResultListNewActivity activity, ContentResolver contentResolver) {
            super(contentResolver);
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ResultListNewActivity activity = (ResultListNewActivity) activityRef.get();
            // The activity has been collected, so the message is dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_EMPTY:
                    activity.hasData = false;
                    activity.showEmptyViewInternal();
                    break;
                case MSG_SHOW_LIST:
                    // msg.obj is the list sorted newest first by loadDetectResults. It is handed
                    // to the adapter before notifyDataSetChanged so the redraw sees the new rows.
                    activity.adapter.setItems((ArrayList) msg.obj);
                    activity.hasData = true;
                    activity.showResultListInternal();
                    activity.adapter.notifyDataSetChanged();
                    break;
                case MSG_REFRESH_VERSION:
                case MSG_REFRESH_MENU:
                    activity.refreshMenuInternal();
                    break;
            }
        }
    }

    /**
     * Posted from showResultListInternal. It sets hasData and rebuilds the menu only when the
     * adapter holds rows.
     */
    public final void markHasData() {
        if (adapter.getCount() > 0) {
            hasData = true;
            refreshMenuInternal();
        }
    }

    /**
     * Inflates the operation menu only when it is empty, for example after updateActionBar cleared
     * it. Each action is then shown or hidden by its flag. With neither flag set, the menu is
     * cleared so the toolbar shows no actions.
     */
    public final void updateMenuItems() {
        Menu menu = toolbar.getMenu();
        if (menu.size() == 0) {
            toolbar.inflateMenu(R.menu.action_menu_opreation);
        }
        menu.findItem(R.id.history_version).setVisible(showHistoryVersion);
        menu.findItem(R.id.more).setVisible(hasData);
        if (!hasData && !showHistoryVersion) {
            menu.clear();
        }
    }

    /**
     * Flips the select-all state and applies it to every row through the adapter.
     */
    public final void onSelectAllClicked(View v) {
        allSelected = !allSelected;
        if (allSelected) {
            adapter.selectAll();
        } else {
            adapter.deselectAll();
        }
    }

    public final void showSelectAllTitle() {
        toolbar.setTitle(
                ResultListNewActivity.this.getResources().getString(R.string.result_list_select_all));
    }

    /**
     * The count picks the plural form and also fills its placeholder.
     */
    public final void showSelectCountTitle(int count) {
        toolbar.setTitle(getResources().getQuantityString(R.plurals.result_select_count, count, count));
    }

    /**
     * Builds the Room database on each call, with main-thread queries allowed so onItemDeleted can
     * delete rows from the UI thread. Results are sorted by storage time in descending order, so
     * times 10, 30, 20 become 30, 20, 10. They go to queryHandler, so the views change only on the
     * main thread. queryHandler must already exist.
     */
    public final void loadDetectResults() {
        appDatabase = Room.databaseBuilder(this, AppDatabase.class, "roomHealthCheck.db")
                              .allowMainThreadQueries()
                              .build();
        List<DetectResultInfo> detectResultList = appDatabase.detectTypeDao().getAll();
        Gson gsonDAO = new Gson();
        // Logs the whole unsorted list as JSON.
        Log.d(TAG, "detectResultListgsonDAO:" + gsonDAO.toJson(detectResultList));
        if (detectResultList.size() > 0) {
            List<DetectResultInfo> sortListnew =
                    detectResultList.stream()
                            .sorted(Comparator.comparing(DetectResultInfo::getStorageTime).reversed())
                            .collect(Collectors.toList());
            queryHandler.obtainMessage(MSG_SHOW_LIST, sortListnew).sendToTarget();
        } else {
            queryHandler.sendEmptyMessage(MSG_EMPTY);
        }
    }

    /**
     * When every row is selected, the title has one literal word of the hint replaced and the
     * button uses the delete-all text. Otherwise the button text takes the plural for the count,
     * so 3 of 5 selected gives the form for 3. The cancel button has no listener and only
     * dismisses the dialog.
     */
    public final void showDeleteDialog() {
        int selectCount = adapter.getSelectedCount();
        String title;
        String btnText;
        if (selectCount == adapter.getCount()) {
            title = getString(R.string.result_dialog_hint).replace("选中", "全部");
            btnText = getString(R.string.result_dialog_delete_all);
        } else {
            title = getString(R.string.result_dialog_hint);
            btnText = getResources().getQuantityString(R.plurals.result_dialog_delete_multi, selectCount, selectCount);
        }
        deleteDialog = new COUIAlertDialogBuilder(
                ResultListNewActivity.this, com.support.dialog.R.style.COUIAlertDialog_Bottom)
                               .setTitle(title)
                               .setNeutralButton(
                                       btnText, ResultListNewActivity.this::onDeleteAllConfirmed)
                               .setNegativeButton(
                                       com.oplus.postmanservice.common.R.string.cancel,
                                       null);
        deleteDialog.show();
    }

    /**
     * Edit mode shows a cancel icon and the edit menu, and calls updateSelectAllCheckBox(0) to set
     * the starting title and an unchecked box. Leaving restores the back arrow and the title. The
     * menu is cleared, then rebuilt by the posted updateMenuItems. The title is centred only while
     * editing.
     */
    public final void updateActionBar(boolean isEditMode) {
        ActionBar actionBar = getSupportActionBar();
        if (isEditMode) {
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(com.support.snackbar.R.drawable.coui_menu_ic_cancel);
            }
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.action_menu_edit);
            updateSelectAllCheckBox(0);
        } else {
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(com.support.appcompat.R.drawable.coui_back_arrow);
            }
            toolbar.getMenu().clear();
            refreshMenuInternal();
            toolbar.setTitle(R.string.check_history);
        }
        toolbar.setIsTitleCenterStyle(isEditMode);
    }

    /**
     * markHasData is posted so it runs after the current message, after handleMessage has filled
     * the adapter.
     */
    public final void showResultListInternal() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (resultList != null) {
            resultList.setVisibility(View.VISIBLE);
            resultList.post(ResultListNewActivity.this::markHasData);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves edit mode and restores the back arrow, the same steps onBackPressed takes in edit
     * mode.
     */
    @Override
    public void customBackPressedCallBack() {
        setEditMode(false);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(com.support.appcompat.R.drawable.coui_back_arrow);
        }
    }

    @Override
    public void onSelectedCountChanged(int selectedCount) {
        // setEditMode clears editMode before deselectAll, so counts reported while leaving edit
        // mode are ignored and the normal title stays.
        if (!editMode) {
            return;
        }
        updateSelectAllCheckBox(selectedCount);
        updateDeleteButton(selectedCount);
    }

    /**
     * The loading, list and empty views are shown one at a time. The null checks allow a call
     * before initViews has bound them.
     */
    public final void showLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (resultList != null) {
            resultList.setVisibility(View.GONE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Posting defers the rebuild until current work has finished, for example until
     * updateActionBar has cleared the menu.
     */
    public final void refreshMenuInternal() {
        toolbar.post(ResultListNewActivity.this::updateMenuItems);
    }

    /**
     * Called by the adapter for a removed row. It switches to the empty view once the last row is
     * gone, then deletes the record from Room on the calling thread. appDatabase must already have
     * been built by loadDetectResults.
     */
    @Override
    public void onItemDeleted(DetectResultInfo deletedItem, int position) {
        if (adapter.getCount() == 0) {
            showEmptyViewInternal();
        }
        appDatabase.detectTypeDao().delete(deletedItem);
    }

    public final void showEmptyViewInternal() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (resultList != null) {
            resultList.setVisibility(View.GONE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the title resource, an init type of 1 and the record, which is serialized into the
     * bundle under RESULT_HISTORY.
     */
    public final void openResultDetail(DetectResultInfo result) {
        Intent intent = new Intent();
        intent.setClass(ResultListNewActivity.this, ResultActivity.class);
        intent.putExtra(NAVIGATE_TITLE_ID, R.string.check_history);
        intent.putExtra(INIT_DATA_TYPE, 1);
        Bundle bundle = new Bundle();
        bundle.putSerializable(RESULT_HISTORY, result);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * With zero selected, the delete item is disabled and its icon set to alpha 140. Any selection
     * re-enables it at full alpha 255. Nothing happens if the menu lacks the item.
     */
    public final void updateDeleteButton(int selectedCount) {
        Menu navigationMenu = naviMenu.getMenu();
        MenuItem deleteItem = navigationMenu.findItem(R.id.navigation_delete);
        if (deleteItem != null) {
            if (selectedCount == 0) {
                deleteItem.setEnabled(false);
                Drawable icon = deleteItem.getIcon();
                if (icon != null) {
                    icon.setAlpha(disabledIconAlpha);
                }
            } else {
                deleteItem.setEnabled(true);
                Drawable icon = deleteItem.getIcon();
                if (icon != null) {
                    icon.setAlpha(enabledIconAlpha);
                }
            }
        }
    }

    /**
     * Returns early until the edit menu with its checkbox action view is inflated. With 5 rows and
     * 5 selected, allSelected is true, the state is 2 and the select-all title is posted. With 2
     * of 5 selected, the state is 0 and the plural count title is posted. A count of 0 always
     * shows the plain select title. With an empty list the state is 2, because 0 >= 0.
     */
    public final void updateSelectAllCheckBox(int selectedCount) {
        MenuItem actionItem = toolbar.getMenu().findItem(R.id.select_all);
        if (actionItem == null) {
            return;
        }
        COUICheckBox selectAllCheckBox = (COUICheckBox) actionItem.getActionView();
        if (selectAllCheckBox == null) {
            return;
        }
        int paddingEnd = (int) getResources().getDimension(R.dimen.check_box_padding_end);
        selectAllCheckBox.setPadding(0, 0, paddingEnd, 0);
        selectAllCheckBox.setBackground(null);

        allSelected = (selectedCount == adapter.getCount());

        selectAllCheckBox.setState(selectedCount >= adapter.getCount() ? 2 : 0);
        selectAllCheckBox.setOnClickListener(ResultListNewActivity.this::onSelectAllClicked);

        if (selectedCount == 0) {
            toolbar.setTitle(R.string.result_select_title);
        } else {
            if (allSelected) {
                toolbar.post(ResultListNewActivity.this::showSelectAllTitle);
            } else {
                toolbar.post(() -> showSelectCountTitle(selectedCount));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While editing, back leaves edit mode instead of finishing the activity.
        if (editMode) {
            setEditMode(false);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(com.support.appcompat.R.drawable.coui_back_arrow);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // 当没有检测数据时，点击进入自助检测
        if (v.getId() == R.id.no_data_to_start_check) {
            Intent intent = new Intent(this, SelfServiceMainActivity.class);
            // 清空activity
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the keep-screen-on flag for this window.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        COUIThemeOverlay.i().b(this);
        setContentView(R.layout.activity_result_list_layout);
        setTitle(R.string.check_history);

        // Light status bar icons are requested only outside dark mode, so the icons contrast with
        // the background.
        StatusBarUtils.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this));
        AppBarUtil.observeAppBarHeight(
                this, (topMargin) -> {
                    applyTopPadding(topMargin);
                });

        // 注册EventBus用于接收事件
        EventBus.getDefault().register(this);
        // The order matters: context is used by initViews, initViews binds the views initAnimators
        // needs, and queryHandler is created before the load is queued because loadDetectResults
        // posts to it.
        context = this;
        initViews();
        initAnimators();
        showLoadingView();
        queryHandler = new ResultListQueryHandler(this, getContentResolver());
        TaskThreadPoolUtils.getInstance().execute(this::runLoadDetectResults);

        // 注册观察者，监听响应UI变化
        ResponsiveUIConfig.g(this).l().observe(
                this, (uiSize) -> {
                    applyResponsivePadding(uiSize);
                });
    }

    /**
     * Pending result messages are removed, so the handler does not act on the views after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queryHandler != null) {
            queryHandler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 收到刷新事件后重新加载列表数据
     */
    @Subscribe(
            priority = 0,
            sticky = false,
            threadMode = ThreadMode.MAIN
    )
    public void onEvent(LineAlphaStatus event) {
        if (event.getStatus() == REFRESH_DATA) {
            // Because of ThreadMode.MAIN, onEvent runs on the main thread, so the reload is moved
            // to the pool. Its result comes back through queryHandler.
            TaskThreadPoolUtils.getInstance().execute(this::loadDetectResults);
        }
    }

    /**
     * Home leaves edit mode when editing and otherwise goes to the superclass. "More" enters edit
     * mode and disables delete until a row is chosen. history_version reports an event and opens a
     * new instance of this activity with a different title extra. Every item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (!editMode) {
                return super.onOptionsItemSelected(item);
            }
            setEditMode(false);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(com.support.appcompat.R.drawable.coui_back_arrow);
            }
        }

        if (item.getItemId() == R.id.more) {
            // 若不在编辑模式则进入编辑模式，在编辑模式下不响应
            if (!editMode) {
                setEditMode(true);
                updateDeleteButton(0);
            }
        }
        if (item.getItemId() == R.id.history_version) {
            EventReporter.report(this, EVENT_ENTER_HISTORY, null);
            Intent intent = new Intent();
            intent.setClass(ResultListNewActivity.this, ResultListNewActivity.class);
            intent.putExtra(NAVIGATE_TITLE_ID, com.oplus.postmanservice.common.R.string.healthcheck_title_name);
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 非编辑模式下重新回到页面时重新加载历史列表（首次进入除外）
        if (naviMenu.getVisibility() != View.VISIBLE) {
            if (resumeCount == 1) {
                TaskThreadPoolUtils.getInstance().execute(this::loadDetectResults);
            }
            resumeCount = 1;
        }
    }

    /**
     * Returns editMode to BaseActivity, so the check applies only while rows are being selected.
     */
    @Override
    public boolean shouldCheckBeforeBack() {
        return editMode;
    }
}
