/*
 * Shows one category of a device detection run as a preference list: a head row, a hint row, a
 * content row that hosts a custom view, and a category of per-item result rows. Callbacks from
 * CheckDataHolder and CheckCategoryManager are turned into Messages for MyHandler, which is where
 * the rows are actually changed. onViewCreated registers for the init-finished callback,
 * onDataInitFinished then registers the three update listeners and queues refreshAll, and
 * onDestroyView removes all four listeners and clears the handler queue. refreshAll rebuilds the
 * screen, and the result rows are filled by the data holder from a reusable PreferenceCache pool.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.oplus.postmanservice.baseview.fragment.BasePreferenceFragment;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.common.utils.StringUtil;
import com.oplus.postmanservice.detect.realtime.checkcategory.CheckResult;
import com.oplus.postmanservice.detect.realtime.checkcategory.ICheckItemUpdate;
import com.oplus.postmanservice.detect.realtime.checkitem.ICheckDataUpdate;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;
import com.oplus.postmanservice.detect.realtime.widget.DisplayUtil;
import com.oplus.postmanservice.detectrepairengine.R;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.DetectActivity;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkcategory.CheckCategory;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkitem.CheckItem;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.CheckDataHolder;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.ICheckCategoryUpdate;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.ICheckDataInitFinished;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.data.CompleteCheckData;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.view.widget.CheckContentPreference;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.view.widget.CheckHeadPreference;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.view.widget.CheckHintPreference;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.view.widget.CheckLoadingPreference;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 检测页面，使用Preference框架实现
 */
public class DetectFragment extends BasePreferenceFragment implements ICheckItemUpdate, ICheckCategoryUpdate, ICheckDataUpdate, ICheckDataInitFinished {

    private static final String TAG = "DetectFragment";
    /**
     * Message codes read by MyHandler.handleMessage; this one carries the bundle keys "cat_key"
     * and "item_index", which must match what the handler reads.
     */
    private static final int MSG_ITEM_UPDATE = 0;

    /**
     * Carries "cat_key" and an "item_keys" string list of rows to append.
     */
    private static final int MSG_NEW_ITEM = 1;

    /**
     * Carries no data; the handler answers it with a full refreshAll.
     */
    private static final int MSG_NEW_CATEGORY = 2;

    // 更新手动检测项item
    private static final int MSG_MANU_ITEM_UPDATE = 3;


    /**
     * Head row; its progress is set through setHeadProgress and its data through
     * updateHeadPreference.
     */
    private CheckHeadPreference headPreference;
    private CheckContentPreference contentPreference;
    /**
     * Hint row; it is only put back on the screen by updateHintPreference when the category title
     * is non-empty.
     */
    private CheckHintPreference hintPreference;
    /**
     * Shared per-context instances fetched in onAttach; every callback looks up the current
     * category through these two objects.
     */
    private CheckCategoryManager categoryManager;
    private CheckDataHolder dataHolder;

    /**
     * Created in onAttach; every callback hands its view change to this handler instead of
     * touching preferences directly.
     */
    private MyHandler handler;

    // PreferenceCategory
    private COUIPreferenceCategory preferenceCategory;

    //检测项缓存
    private PreferenceCache preferenceCache;

    /**
     * Set by OnBindViewListenerHolder when the content row binds its custom view; it stays null
     * until then, and both the manual-item update and onHeadSizeChanged skip it while null.
     */
    private BaseCustomView headView;

    /**
     * Raw weak reference to the hosting DetectActivity, so every read must cast and check for
     * null.
     */
    private WeakReference activityRef;

    /**
     * Results for any category other than the one the manager currently points at are dropped. A
     * category with no item keys shows results as rows, so the row index is forwarded. Otherwise
     * the category is drawn by the custom view, and only a bare manual-update message is sent.
     */
    @Override
    public void onItemResult(String categoryKey, int index, CheckResult result) {
        // 更新 item_checkPreference 的检测结果
        int categoryIndex = categoryManager.getCurrentParentIndex();
        // 获取 category 的检测结果
        CompleteCheckData catData = dataHolder.getCheckDataAt(categoryIndex);
        if (catData == null || !TextUtils.equals(categoryKey, catData.categoryKey)) {
            Log.e(TAG, "checkItem update for view failed! checkData is null or keys is not equal!");
            return;
        }

        // 获取item keys
        ArrayList<String> itemKeys = catData.itemKeys;

        if (itemKeys == null || itemKeys.size() <= 0) {
            Message message = Message.obtain();
            message.what = MSG_ITEM_UPDATE;
            Bundle bundle = new Bundle();
            bundle.putString("cat_key", categoryKey);
            bundle.putInt("item_index", index);
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            // This message has no bundle, so the handler only sets head progress to 1;
            // getParcelable finds nothing, so headView is not updated.
            Message message = Message.obtain();
            message.what = MSG_MANU_ITEM_UPDATE;
            handler.sendMessage(message);
        }
    }

    /**
     * Forwards manual-check data for the custom view, but only when it belongs to the current
     * category and that category has item keys.
     */
    @Override
    public void onDataUpdate(String categoryKey, String item, ManuCheckData checkData) {
        // 手动检测项,刷新顶部View
        int categoryIndex = categoryManager.getCurrentParentIndex();
        // 获取 category 的检测结果
        CompleteCheckData catData = dataHolder.getCheckDataAt(categoryIndex);
        if (checkData == null || catData == null || !TextUtils.equals(categoryKey, catData.categoryKey)) {
            Log.e(TAG, "onCheckDataUpdate for view failed! checkData is null or keys is not equal!");
            return;
        }

        // 获取item keys
        ArrayList<String> itemKeys = catData.itemKeys;
        // Categories without item keys show rows instead of the custom view, so there is nothing
        // here to update.
        if (itemKeys == null || itemKeys.size() <= 0) {
            return;
        }

        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        // The key must equal the one read in the MSG_MANU_ITEM_UPDATE branch, or the head view
        // never sees the data.
        bundle.putParcelable("MANU_CHECK_DATA", checkData);
        message.what = MSG_MANU_ITEM_UPDATE;
        message.setData(bundle);
        handler.sendMessage(message);

    }

    /**
     * Copies the incoming keys into a fresh ArrayList, because putStringArrayList takes an
     * ArrayList and the copy stays fixed if the caller's list changes after sending.
     */
    @Override
    public void onItemListUpdate(String catKey, List<String> keys) {
        int categoryIndex = categoryManager.getCurrentParentIndex();
        // 获取 category 的检测结果
        CompleteCheckData catData = dataHolder.getCheckDataAt(categoryIndex);
        if (catData == null || !TextUtils.equals(catKey, catData.categoryKey)) {
            Log.e(TAG, "addNewItem for view failed!keys is not equal!");
            return;
        }

        // 通知添加新的检测项
        Message message = Message.obtain();
        message.what = MSG_NEW_ITEM;
        Bundle bundle = new Bundle();
        bundle.putString("cat_key", catKey);
        ArrayList<String> newItemKeys = new ArrayList<>();
        newItemKeys.addAll(keys);
        bundle.putStringArrayList("item_keys", newItemKeys);
        message.setData(bundle);
        handler.sendMessage(message);

    }

    @Override
    public void onDataInitFinished() {
        // Update listeners are only attached once data init has finished, so updates from before
        // that point never reach this fragment.
        dataHolder.setCategoryUpdateListener(this);
        dataHolder.setItemUpdateListener(this);
        dataHolder.setDataUpdateListener(this);
        // 刷新整个页面
        handler.post(this::refreshAll);
    }

    @Override
    public void onCategoryChanged() {
        // 新类别，刷新页面
        handler.sendEmptyMessage(MSG_NEW_CATEGORY);
    }

    /**
     * The handler and shared managers exist from attach onward, before onViewCreated registers any
     * listener. The cast throws if the host is not a DetectActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        categoryManager = CheckCategoryManager.getInstance(context);
        dataHolder = CheckDataHolder.getInstance(context);
        preferenceCache = new PreferenceCache();
        activityRef = new WeakReference(((DetectActivity) context));
        handler = new MyHandler(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Vertical scrolling is always off on a fold screen. Elsewhere it is off only while the
     * current item is UI-fixed, and it is allowed when there is no current item; for example, on a
     * normal screen with a fixed item, canScrollVertically returns false.
     */
    @Override
    public RecyclerView.LayoutManager onCreateLayoutManager() {
        return new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                CheckItem checkItem = categoryManager.getCurrentCheckItem();
                if (checkItem == null) {
                    return true;
                }
                return !FoldScreenUtil.isFoldScreen(mContext) && !checkItem.isUiFixed();
            }
        };
    }

    /**
     * Loads the XML screen, then appends the head, hint and content rows; refreshPrefCheckItems
     * later removes everything and adds rows back conditionally.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.pref_complete_check, rootKey);

        headPreference = new CheckHeadPreference(mContext);
        getPreferenceScreen().addPreference(headPreference);

        hintPreference = new CheckHintPreference(mContext);
        getPreferenceScreen().addPreference(hintPreference);


        contentPreference = new CheckContentPreference(mContext);
        // The holder keeps only a weak reference, so the content row does not hold this fragment
        // strongly.
        contentPreference.setBindViewListener(new OnBindViewListenerHolder(this));
        getPreferenceScreen().addPreference(contentPreference);

    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        recyclerView.setVerticalScrollBarEnabled(false);
        // Once scrolling settles, a UI-fixed item is released, which lets canScrollVertically
        // return true on non-fold screens. A zero-distance scroll is then issued on the list.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    CheckItem currentCheckItem = categoryManager.getCurrentCheckItem();
                    if (currentCheckItem != null && currentCheckItem.isUiFixed()) {
                        Log.d(TAG, "setUIUnFixed for " + currentCheckItem.getCheckKey());
                        currentCheckItem.setUiUnfixed();
                        recyclerView.smoothScrollBy(0, 0);
                    }
                }
            }
        });
        return recyclerView;
    }

    /**
     * Unregisters every listener added in onViewCreated and onDataInitFinished. It also drops
     * queued messages and a pending refreshAll, so none of them runs against a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dataHolder.removeCategoryUpdateListener(this);
        dataHolder.removeItemUpdateListener(this);
        dataHolder.removeDataUpdateListener(this);
        categoryManager.removeDataInitFinishedListener(this);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Rebuilds on every resume. Removing earlier observers first keeps repeated resumes from
     * stacking observers owned by this fragment on the height LiveData.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshAll();
        DisplayUtil.INSTANCE.getHeightLiveData().removeObservers(this);
        DisplayUtil.INSTANCE.getHeightLiveData().observe(this, this::onHeadSizeChanged);
    }

    /**
     * The progress bar counts parent categories and is 1-based: with 5 parent keys and a parent
     * index of 0, it shows 1 of 5. The list's item animator is removed so row changes are not
     * animated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DetectActivity detectActivity = (DetectActivity) activityRef.get();
        if (detectActivity != null && detectActivity.getCheckProgress() != null) {
            detectActivity.getCheckProgress().setMax(categoryManager.getParentKeyCount());
            int currentCategoryIndex = categoryManager.getCurrentParentIndex();
            int parentIndex = categoryManager.getParentIndex(currentCategoryIndex);
            detectActivity.getCheckProgress().setProgress(parentIndex + 1);
        }
        categoryManager.addDataInitFinishedListener(this);
        getListView().setItemAnimator(null);
    }

    private void setHeadProgress(int progress) {
        headPreference.setCheckProgress(progress);
    }

    /**
     * An empty title leaves the hint row off, because refreshPrefCheckItems has just removed every
     * preference before calling this.
     */
    private void updateHintPreference(String hintText) {
        if (TextUtils.isEmpty(hintText)) {
            return;
        }
        hintPreference.setHint(hintText);
        getPreferenceScreen().addPreference(hintPreference);
    }


    /**
     * Linear scan by key that returns false for a null category; addItemPreferences uses it to
     * avoid duplicate rows.
     */
    private boolean containsPreference(COUIPreferenceCategory preferenceCategory, String preferenceKey) {
        if (preferenceCategory != null) {
            int preferenceCount = preferenceCategory.getPreferenceCount();
            for (int i = 0; i < preferenceCount; i++) {
                Preference preference = preferenceCategory.getPreference(i);
                if (preference != null && TextUtils.equals(preference.getKey(), preferenceKey)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * The emitted height value is ignored; relayout depends only on DisplayUtil.isHeightChanged
     * and on headView already being bound.
     */
    private void onHeadSizeChanged(Integer integer) {
        if (headView != null && DisplayUtil.isHeightChanged()) {
            Log.d(TAG, "getHeadInfoHeight().observe");
            headView.requestLayout();
        }
    }

    /**
     * Given to the head preference as its action in updateHeadPreference; it only calls skipCheck
     * on the manager and changes no views here.
     */
    private void requestRefresh() {

        categoryManager.skipCheck();
    }



    /**
     * Rebuilds the screen in this order: pool reset, clear, head, optional hint, optional content,
     * then the result rows. On a fold screen that is not open, an interactive current item gets
     * only the content row, and the early return skips the result rows.
     */
    private void refreshPrefCheckItems() {
        Log.d(TAG, "refreshPrefCheckItems");
        int categoryIndex = categoryManager.getCurrentParentIndex();

        CompleteCheckData data = dataHolder.getCheckDataAt(categoryIndex);

        if (preferenceCache == null) {
            preferenceCache = new PreferenceCache();
        }

        // Resetting the pool lets the data holder reuse rows from the first slot again instead of
        // creating new ones on each refresh.
        preferenceCache.reset();

        getPreferenceScreen().removeAll();
        getPreferenceScreen().addPreference(headPreference);

        String categoryName = "";
        if (data != null && data.checkItemDataList != null && data.checkItemDataList.size() > 0) {
            categoryName = StringUtil.parseStringName(mContext, data.categoryTitle);
            updateHintPreference(categoryName);
        }

        if (data != null && !data.itemKeys.isEmpty()) {

            Log.i(TAG, "refreshPrefCheckItems add customview " + data.itemKeys);
            getPreferenceScreen().addPreference(contentPreference);
        }

        CheckItem checkItem = categoryManager.getCurrentCheckItem();
        if (FoldScreenUtil.isFoldScreen(mContext) && checkItem != null && checkItem.isInteractive() && !FoldScreenUtil.isFoldOpen(mContext)) {
            getPreferenceScreen().addPreference(contentPreference);
            return;
        }


        if (data != null && data.checkItemDataList != null && data.checkItemDataList.size() > 0) {
            // The category object is created once and then cleared and re-filled on later
            // refreshes, so MyHandler keeps a stable reference to it.
            if (preferenceCategory == null) {
                preferenceCategory = new COUIPreferenceCategory(mContext, null);
            } else {
                preferenceCategory.removeAll();
            }
            getPreferenceScreen().addPreference(preferenceCategory);
            // The data holder fills the category, taking rows from preferenceCache.
            dataHolder.refreshPrefCheckItems(preferenceCache, preferenceCategory, categoryIndex);
        }
    }


    /**
     * Pool of result rows; usedCount counts the rows handed out since the last reset. For example,
     * with 3 cached rows, a reset followed by four obtainPreference calls reuses three rows and
     * creates a fourth, leaving a cache size of 4 and a usedCount of 4.
     */
    public class PreferenceCache {

        private ArrayList<CheckLoadingPreference> cache = new ArrayList<>();
        private int usedCount = 0;

        /**
         * Every pooled row is reset, not only the ones used last time, so reused rows start from a
         * cleared state.
         */
        public void reset() {
            usedCount = 0;
            for (CheckLoadingPreference preference : cache) {
                preference.reset();
            }
        }

        public CheckLoadingPreference obtainPreference() {
            if (cache.isEmpty()) {
                CheckLoadingPreference checkItemPreference = new CheckLoadingPreference(mContext);
                cache.add(checkItemPreference);
                usedCount = 1;
                return checkItemPreference;
            } else if (usedCount < cache.size()) {
                CheckLoadingPreference checkItemPreference = cache.get(usedCount);
                ++usedCount;
                return checkItemPreference;
            } else {
                CheckLoadingPreference checkItemPreference = new CheckLoadingPreference(mContext);
                cache.add(checkItemPreference);
                ++usedCount;
                return checkItemPreference;
            }
        }

    }

    /**
     * Hands both managers to the content row, which reads the current category from them.
     */
    private void refreshContent() {
        contentPreference.setManagers(categoryManager, dataHolder);
    }

    /**
     * When there is no current category, the item index falls back to 0.
     */
    private void updateHeadPreference() {
        int categoryIndex = categoryManager.getCurrentParentIndex();
        CheckCategory category = categoryManager.getCurrentCategory();
        int itemIndex = category != null ? category.getCurrentIndex() : 0;

        headPreference.setData(dataHolder.getCheckDataAt(categoryIndex), itemIndex, this::requestRefresh);

    }

    /**
     * Runs in this order: head data, rows, content row, then activity progress.
     * refreshPrefCheckItems needs headPreference already set because it re-adds it first.
     */
    private void refreshAll() {
        updateHeadPreference();
        refreshPrefCheckItems();
        refreshContent();
        updateFlashProgress();
    }


    /**
     * Uses the same 1-based formula as onViewCreated; it does nothing when the activity is gone or
     * has no progress view.
     */
    private void updateFlashProgress() {
        DetectActivity detectActivity = (DetectActivity) activityRef.get();
        if (detectActivity == null || detectActivity.getCheckProgress() == null) {
            return;
        }
        int currentCategoryIndex = categoryManager.getCurrentParentIndex();
        int parentIndex = categoryManager.getParentIndex(currentCategoryIndex);
        if (detectActivity.getCheckProgress() != null) {
            detectActivity.getCheckProgress().setProgress(parentIndex + 1);
        }
    }

    /**
     * 刷新一个检测结果
     *
     * @param checkResult 某个area检测结果
     * @param itemIndex   某个area对应的index，用于更新item视图
     */
    private void updateItemResult(CheckResult checkResult, int itemIndex) {
        // Assumes the row at itemIndex in preferenceCategory is a CheckLoadingPreference; an empty
        // hint is shown as empty text.
        CheckLoadingPreference checkPreference = (CheckLoadingPreference) preferenceCategory.getPreference(itemIndex);
        if (!TextUtils.isEmpty(checkResult.getHint())) {
            checkPreference.setResult(checkResult.getHint());
        } else {
            checkPreference.setResult("");
        }
        checkPreference.showResult(checkResult.getResult());
    }

    /**
     * Passes the bound custom view back to the fragment as headView. It uses a weak reference, so
     * a fragment that is already gone is only logged.
     */
    private static class OnBindViewListenerHolder implements CheckContentPreference.OnBindViewListener {
        private final WeakReference viewRef;

        OnBindViewListenerHolder(DetectFragment fragment) {
            viewRef = new WeakReference(fragment);
        }


        @Override
        public void onViewBound(BaseCustomView baseCustomView) {
            DetectFragment displayFragment = (DetectFragment) this.viewRef.get();
            if (displayFragment == null) {
                Log.e(TAG, "onBindView, detectFragment is null");
                return;
            }

            displayFragment.headView = baseCustomView;
        }


    }



    /**
     * Applies each message to the DetectFragment passed into handleMessage; the fragment's fields
     * are only touched from this switch.
     */
    private static class MyHandler extends StaticHandler<DetectFragment> {

        MyHandler(DetectFragment displayFragment) {
            super(displayFragment);
        }

        @Override
        public void handleMessage(Message msg, DetectFragment displayFragment) {

            switch (msg.what) {
                // The message is dropped when there are no rows. When a next row exists, the head
                // progress is set from that row's itemIndex: with 4 rows and itemIndex 1, item 2's
                // itemIndex is used, while itemIndex 3 leaves the progress unchanged.
                case MSG_ITEM_UPDATE:
                    if (displayFragment.preferenceCategory == null || displayFragment.preferenceCategory.getPreferenceCount() == 0) {
                        return;
                    }
                    Bundle bundle = msg.getData();
                    String categoryKey = bundle.getString("cat_key");
                    int itemIndex = bundle.getInt("item_index");
                    // 更新数据
                    int preferenceCount = displayFragment.preferenceCategory.getPreferenceCount();
                    if (itemIndex < preferenceCount - 1) {
                        CompleteCheckData.CheckItemData checkItemData = displayFragment.dataHolder.getItemDataByCategoryKey(categoryKey, itemIndex + 1);
                        if (checkItemData != null) {
                            // 设置headPreference的进度
                            displayFragment.setHeadProgress(checkItemData.itemIndex);
                        }
                    }
                    CheckResult checkResult = displayFragment.dataHolder.getCheckResult(categoryKey, itemIndex);
                    if (checkResult == null) {
                        Log.e(TAG, "checkResult is null, update item failed");
                        return;
                    }
                    if (itemIndex >= 0 && itemIndex < preferenceCount) {
                        // An index past the last row or a negative index updates nothing.
                        displayFragment.updateItemResult(checkResult, itemIndex);
                    }
                    break;
                // New items are only appended to a category that already has rows; with an empty
                // or missing category the message is dropped.
                case MSG_NEW_ITEM:
                    if (displayFragment.preferenceCategory == null || displayFragment.preferenceCategory.getPreferenceCount() == 0) {
                        return;
                    }
                    Bundle data = msg.getData();
                    String catKey = data.getString("cat_key");
                    ArrayList<String> items = data.getStringArrayList("item_keys");

                    // 添加新的Item
                    addItemPreferences(catKey, items, displayFragment);

                    break;
                case MSG_NEW_CATEGORY:
                    // 重新刷新页面
                    displayFragment.refreshAll();
                    break;
                // Always sets head progress to 1, and pushes the data to headView only when a
                // ManuCheckData was attached and the view is bound.
                case MSG_MANU_ITEM_UPDATE:
                    displayFragment.setHeadProgress(1);
                    Parcelable parcelable = msg.getData().getParcelable("MANU_CHECK_DATA");
                    if (parcelable instanceof ManuCheckData && displayFragment.headView != null) {
                        ManuCheckData manuCheckData = (ManuCheckData) parcelable;
                        displayFragment.headView.update(manuCheckData);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Builds a new row for each key rather than taking one from the pool, skipping keys the
         * holder does not know and keys already present in the category. A row whose item has no
         * result keeps its default result text.
         */
        private void addItemPreferences(String categoryKey, ArrayList<String> items, DetectFragment displayFragment) {
            if (items == null || items.isEmpty()) {
                return;
            }

            for (String item : items) {
                CheckLoadingPreference checkItemPreference = new CheckLoadingPreference(displayFragment.mContext);

                CompleteCheckData.CheckItemData itemData = displayFragment.dataHolder.getItemDataByItemKey(categoryKey, item);
                if (itemData == null) {
                    continue;
                }

                checkItemPreference.setTitle(itemData.itemTitle.toString());

                CheckResult checkResult = itemData.checkResult;
                if (checkResult != null) {
                    if (!TextUtils.isEmpty(checkResult.getHint())) {
                        checkItemPreference.setResult(itemData.checkResult.getHint());
                    } else {
                        checkItemPreference.setResult("");
                    }
                }
                if (!displayFragment.containsPreference(displayFragment.preferenceCategory, itemData.itemKey)) {
                    checkItemPreference.setKey(itemData.itemKey);
                    displayFragment.preferenceCategory.addPreference(checkItemPreference);
                }
            }
        }
    }

}
