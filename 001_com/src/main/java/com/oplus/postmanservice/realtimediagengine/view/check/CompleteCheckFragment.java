/*
 * Shows the running check category as a list of preferences: a head row, an optional hint row, a
 * content row and a group of per-item loading rows. It listens to CheckCategoryManager for check
 * start and finish, and to CheckDataProvider for item results, added items and manual-check data.
 * Those callbacks pack their data into Messages that MessageHandler applies to the preferences.
 * refreshAll rebuilds the whole screen from the provider's data for the current category index,
 * and runs on resume, at check start and at check finish. Listeners and queued messages are
 * dropped in onDestroyView.
 */
package com.oplus.postmanservice.realtimediagengine.view.check;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.oplus.postmanservice.protocol.result.DiagnosisData;
import com.oplus.postmanservice.protocol.result.ResultPresenter;
import com.oplus.postmanservice.realtimediagengine.ResourceIds;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkcategory.CheckCategory;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckDataListener;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckDataProvider;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckItemListener;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckItemUpdateListener;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckResultListener;
import com.oplus.postmanservice.realtimediagengine.utils.FoldScreenUtil;
import com.oplus.postmanservice.baseview.fragment.BasePreferenceFragment;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.utils.StaticHandler;
import com.oplus.postmanservice.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CompleteCheckFragment extends BasePreferenceFragment
        implements CheckItemListener, CheckResultListener, CheckDataListener, CheckItemUpdateListener {
    private static final String TAG = "CompleteCheckFragment";
    /**
     * Message codes read by MessageHandler.dispatchMessage; the string constants below are the
     * Bundle keys that carry each message's payload.
     */
    private static final int MSG_UPDATE_PRESENTER_RESULT = 0;
    private static final int MSG_ADD_NEW_ITEM = 1;
    private static final int MSG_REFRESH_PREFERENCES = 2;
    private static final int MSG_UPDATE_ALL_DATA = 3;
    private static final String MANU_CHECK_DATA = "MANU_CHECK_DATA";
    private static final String CHECK_CAT_KEY = "cat_key";
    private static final String CHECK_ITEM_INDEX = "item_index";
    private static final String CHECK_ITEM_ROW = "item_row";
    private static final String CHECK_ITEM_KEYS = "item_keys";
    /**
     * Static, so all instances share it. It counts the updates, within the current category, whose
     * parent name repeated the previous update's parent name. onCheckItemUpdated subtracts it from
     * the item index to get the visible row.
     */
    private static int sameParentCount = 0;
    private COUIPreferenceCategory categoryPreference;
    private CheckHeadPreference headPreference;
    private CheckHintPreference hintPreference;
    private CheckContentPreference contentPreference;
    private String lastParentName = "";
    private CheckCategoryManager categoryManager;
    private CheckDataProvider taskManager;
    /**
     * Hands out CheckLoadingPreference rows to fillCategory so rows can be reused across rebuilds
     * instead of created each time.
     */
    private CheckLoadingPool loadingPool;
    private WeakReference<RealtimeMainActivity> activityRef;
    private MessageHandler handler;
    private String lastCatKey = "";
    private BaseCustomView contentView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        categoryManager = CheckCategoryManager.getInstance(context);
        taskManager = CheckDataProvider.getInstance(context);
        loadingPool = new CheckLoadingPool();
        activityRef = new WeakReference<>((RealtimeMainActivity) context);
        handler = new MessageHandler(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(ResourceIds.Layout.pref_complete_check, rootKey);
        headPreference = new CheckHeadPreference(context);
        getPreferenceScreen().addPreference(headPreference);
        hintPreference = new CheckHintPreference(context);
        getPreferenceScreen().addPreference(hintPreference);
        contentPreference = new CheckContentPreference(context);
        contentPreference.setCustomViewListener(new CheckContentViewListener(this));
        getPreferenceScreen().addPreference(contentPreference);
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        recyclerView.setVerticalScrollBarEnabled(false);
        return recyclerView;
    }

    @Override
    public RecyclerView.LayoutManager onCreateLayoutManager() {
        // On fold screens the list refuses vertical scrolling; elsewhere the base layout manager
        // is used.
        if (FoldScreenUtil.isFoldScreen(context)) {
            return new LinearLayoutManager(getContext()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
        }
        return super.onCreateLayoutManager();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RealtimeMainActivity mainActivity = activityRef.get();
        // Sets the activity's progress to a 1-based parent position, e.g. parent index 0 shows as
        // 1 of getParentCount().
        if (mainActivity != null && mainActivity.updateScreenOrientation() != null) {
            mainActivity.updateScreenOrientation().setMax(categoryManager.getParentCount());
            int currentIndex = categoryManager.getCurrentCategoryIndex();
            int parentIndex = categoryManager.getParentIndex(currentIndex);
            mainActivity.updateScreenOrientation().setProgress(parentIndex + 1);
        }
        // Registering here is what delivers onCheckStart and onCheckFinished. Turning off the item
        // animator keeps rebuilds and row updates from animating.
        categoryManager.addCheckResultListener(this);
        getListView().setItemAnimator(null);
    }

    @Override
    public void onCheckStart() {
        // The provider listeners are added only once a check starts. The refresh is posted so it
        // runs after messages already queued on the handler.
        taskManager.addCheckItemListener(this);
        taskManager.addCheckItemUpdateListener(this);
        taskManager.addCheckDataListener(this);
        handler.post(this::refreshAll);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        taskManager.removeCheckItemListener(this);
        taskManager.removeCheckItemUpdateListener(this);
        taskManager.removeCheckDataListener(this);
        categoryManager.removeCheckResultListener(this);
        // Clearing queued messages stops the handler from touching preferences after the view is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    private void refreshAll() {
        // refreshCategories clears the screen, so it must come before refreshContent and after
        // refreshHead has set the head's data.
        refreshHead();
        refreshCategories();
        refreshContent();
        refreshProgress();
    }

    private void setHeadProgress(int progress) {
        headPreference.setCheckProgress(progress);
    }

    private void refreshHead() {
        int categoryIndex = categoryManager.getCurrentCategoryIndex();
        CheckCategory category = categoryManager.getCurrentCheckCategory();
        // Falls back to item 0 when there is no current category. The head's skip action ends in
        // categoryManager.skipCheck through resetCheck.
        int currentItemIndex = (category != null) ? category.getCurrentCheckItemIndex() : 0;
        headPreference.setHeadData(taskManager.getCheckCategoryData(categoryIndex), currentItemIndex, this::resetCheck);
    }

    private void resetCheck() {
        categoryManager.skipCheck();
    }

    private void refreshCategories() {
        int categoryIndex = categoryManager.getCurrentCategoryIndex();
        CheckCategoryData categoryData = taskManager.getCheckCategoryData(categoryIndex);
        if (loadingPool == null) {
            loadingPool = new CheckLoadingPool();
        }
        // The pool is reset before the screen is cleared so fillCategory reuses rows starting from
        // the first one.
        loadingPool.reset();
        // Rebuild order is head, then the hint (only if the category has check items and the hint
        // text is not empty), then content, then the item group.
        getPreferenceScreen().removeAll();
        getPreferenceScreen().addPreference(headPreference);
        if (categoryData != null && categoryData.checkItems != null) {
            if (categoryData.checkItems.size() > 0) {
                showHint(StringUtil.parseStringName(mContext, categoryData.hintText));
            }
        }
        getPreferenceScreen().addPreference(contentPreference);
        // The item group is reused and emptied rather than recreated. It is added only when there
        // are check items, so a category with only manual items shows no group.
        if (categoryData != null && categoryData.checkItems != null && categoryData.checkItems.size() > 0) {
            if (categoryPreference == null) {
                categoryPreference = new COUIPreferenceCategory(mContext, null);
            } else {
                categoryPreference.removeAll();
            }
            getPreferenceScreen().addPreference(categoryPreference);
            taskManager.fillCategory(loadingPool, categoryPreference, categoryIndex);
        }
    }

    private void refreshContent() {
        contentPreference.setCheckData(categoryManager, taskManager);
    }

    private void refreshProgress() {
        RealtimeMainActivity mainActivity = activityRef.get();
        if (mainActivity != null && mainActivity.updateScreenOrientation() != null) {
            int currentIndex = categoryManager.getCurrentCategoryIndex();
            int parentIndex = categoryManager.getParentIndex(currentIndex);
            // Only updates the position; the maximum was set once in onViewCreated.
            if (mainActivity.updateScreenOrientation() != null) {
                mainActivity.updateScreenOrientation().setProgress(parentIndex + 1);
            }
        }
    }

    @Override
    public void onCheckItemUpdated(String catKey, int index, DiagnosisData data) {
        int categoryIndex = categoryManager.getCurrentCategoryIndex();
        CheckCategoryData categoryData = taskManager.getCheckCategoryData(categoryIndex);
        // Updates for any category other than the current one are dropped.
        if (categoryData == null || !TextUtils.equals(catKey, categoryData.key)) {
            Log.e(TAG, "checkItem update for view failed! checkData is null or keys is not equal!");
            return;
        }
        // The first update seeds the key. A later update with a different key resets both the
        // counter and the last parent name.
        if (TextUtils.isEmpty(lastCatKey)) {
            sameParentCount = 0;
            lastCatKey = catKey;
        }
        if (!lastCatKey.equals(catKey)) {
            sameParentCount = 0;
            lastParentName = "";
            lastCatKey = catKey;
        }
        // Example: indices 0, 1, 2 with parent names A, A, B. Index 0 stores A. Index 1 raises the
        // count to 1, giving row 0. Index 2 stores B, and its row is 2 − 1 = 1.
        if (!TextUtils.isEmpty(lastParentName) && lastParentName.equals(data.getParentName())) {
            sameParentCount++;
        } else {
            lastParentName = data.getParentName();
        }
        // Categories with manual items take a separate path. This message has no data, so the
        // handler only moves the head progress.
        if (categoryData.manuItems != null && categoryData.manuItems.size() > 0) {
            Message message = Message.obtain();
            message.what = MSG_UPDATE_ALL_DATA;
            handler.sendMessage(message);
            return;
        }
        Message message = Message.obtain();
        message.what = MSG_UPDATE_PRESENTER_RESULT;
        Bundle bundle = new Bundle();
        bundle.putString(CHECK_CAT_KEY, catKey);
        bundle.putInt(CHECK_ITEM_INDEX, index);
        // Carries both the raw index, used to look up results, and the visible row, used to pick
        // the preference.
        bundle.putInt(CHECK_ITEM_ROW, index - sameParentCount);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void onCheckItemsAdded(String catKey, List<String> itemKeys) {
        int categoryIndex = categoryManager.getCurrentCategoryIndex();
        CheckCategoryData categoryData = taskManager.getCheckCategoryData(categoryIndex);
        if (categoryData == null || !TextUtils.equals(catKey, categoryData.key)) {
            Log.e(TAG, "addNewItem for view failed!keys is not equal!");
            return;
        }
        Message message = Message.obtain();
        message.what = MSG_ADD_NEW_ITEM;
        Bundle bundle = new Bundle();
        bundle.putString(CHECK_CAT_KEY, catKey);
        ArrayList<String> arrayList = new ArrayList<>();
        // Bundle only accepts an ArrayList, so the keys are copied into one.
        arrayList.addAll(itemKeys);
        bundle.putStringArrayList(CHECK_ITEM_KEYS, arrayList);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    private void showHint(String hint) {
        // An empty hint leaves the hint row off the screen.
        if (!TextUtils.isEmpty(hint)) {
            hintPreference.setHintText(hint);
            getPreferenceScreen().addPreference(hintPreference);
        }
    }

    @Override
    public void onCheckFinished() {
        // Goes through the handler so the full rebuild runs after any item updates already queued.
        handler.sendEmptyMessage(MSG_REFRESH_PREFERENCES);
    }

    @Override
    public void onManuCheckDataUpdated(String catKey, String itemKey, ManuCheckData data) {
        int categoryIndex = categoryManager.getCurrentCategoryIndex();
        CheckCategoryData categoryData = taskManager.getCheckCategoryData(categoryIndex);
        if (data == null || categoryData == null || !TextUtils.equals(catKey, categoryData.key)) {
            Log.e(TAG, "onCheckDataUpdate for view failed! checkData is null or keys is not equal!");
            return;
        }
        // Manual data is forwarded only when the current category has manual items; it travels as
        // a Parcelable to the content view.
        if (categoryData.manuItems != null && categoryData.manuItems.size() > 0) {
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putParcelable(MANU_CHECK_DATA, data);
            message.what = MSG_UPDATE_ALL_DATA;
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    private boolean hasPreference(COUIPreferenceCategory preference, String key) {
        // Linear scan of the group by key; a null group counts as not found.
        if (preference != null) {
            int resultCount = preference.getPreferenceCount();
            for (int i = 0; i < resultCount; i++) {
                Preference it = preference.getPreference(i);
                if (it != null && TextUtils.equals(it.getKey(), key)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updatePresenterResult(ResultPresenter result, int itemIndex) {
        // The caller must ensure categoryPreference exists and itemIndex is inside it. An empty
        // result string clears any earlier error summary.
        CheckLoadingPreference itemPreference = (CheckLoadingPreference) categoryPreference.getPreference(itemIndex);
        if (!TextUtils.isEmpty(result.getPresenterResultStr())) {
            itemPreference.setErrorSummary(result.getPresenterResultStr());
        } else {
            itemPreference.setErrorSummary("");
        }
        itemPreference.setResult(result.getPresenterResult());
    }

    private static class CheckContentViewListener implements CheckContentPreference.CustomViewListener {
        /**
         * Held weakly so the content preference, which keeps this listener, does not keep the
         * fragment alive. It stores the created view for MSG_UPDATE_ALL_DATA.
         */
        private final WeakReference<CompleteCheckFragment> fragmentRef;

        public CheckContentViewListener(@NonNull CompleteCheckFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onCustomViewCreated(BaseCustomView baseCustomView) {
            CompleteCheckFragment checkFragment = fragmentRef.get();
            if (checkFragment == null) {
                Log.e(TAG, "onBindView, completeCheckFragment is null");
                return;
            }
            checkFragment.contentView = baseCustomView;
        }
    }

    /**
     * Hands out rows in order, reusing created ones and creating new ones when all are in use. For
     * example, if 3 rows exist and the pool was reset, 4 calls reuse those 3 and create a fourth,
     * leaving usedCount at 4.
     */
    public class CheckLoadingPool {
        ArrayList<CheckLoadingPreference> preferences = new ArrayList<>();
        int usedCount = 0;

        public CheckLoadingPreference obtainPreference() {
            int size = preferences.size();
            if (size == 0) {
                CheckLoadingPreference preference = new CheckLoadingPreference(CompleteCheckFragment.this.mContext);
                preferences.add(preference);
                usedCount = 1;
                return preference;
            }
            if (usedCount < preferences.size()) {
                CheckLoadingPreference preference = preferences.get(usedCount);
                usedCount++;
                return preference;
            } else {
                CheckLoadingPreference preference = new CheckLoadingPreference(CompleteCheckFragment.this.mContext);
                preferences.add(preference);
                usedCount++;
                return preference;
            }
        }

        /**
         * Rows stay in the pool; only their own state and the hand-out position are reset.
         */
        void reset() {
            usedCount = 0;
            for (CheckLoadingPreference preference : preferences) {
                preference.reset();
            }
        }
    }

    /**
     * Built with the fragment as its parent object, which handleMessage casts back.
     */
    private static class MessageHandler extends StaticHandler {

        public MessageHandler(CompleteCheckFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg, Object parent) {
            dispatchMessage(msg, (CompleteCheckFragment) parent);
        }

        public void dispatchMessage(Message msg, CompleteCheckFragment parent) {
            switch (msg.what) {
                case MSG_UPDATE_PRESENTER_RESULT:
                    // Nothing to update when the group was never built or is empty, e.g. for a
                    // manual-only category.
                    if (parent.categoryPreference == null || parent.categoryPreference.getPreferenceCount() == 0) {
                        return;
                    }
                    Bundle bundle = msg.getData();
                    String catKey = bundle.getString(CHECK_CAT_KEY);
                    int index = bundle.getInt(CHECK_ITEM_INDEX);
                    // When a later row exists, the head shows the next item's progress. With 4
                    // rows, index 2 reads item 3, and index 3 changes nothing.
                    if (index < parent.categoryPreference.getPreferenceCount() - 1) {
                        CheckCategoryData.CheckItemData nextItem = parent.taskManager.getCheckItemData(catKey, index + 1);
                        if (nextItem != null) {
                            parent.setHeadProgress(nextItem.progress);
                        }
                    }
                    ResultPresenter item = parent.taskManager.getCheckResult(catKey, index);
                    //check item failed,update fail,skip
                    if (item == null) {
                        Log.e(TAG, "checkResult is null, update item failed");
                        return;
                    }
                    // A negative row or a row past the end is skipped.
                    int itemIndex = bundle.getInt(CHECK_ITEM_ROW);
                    if (itemIndex >= 0) {
                        int position;
                        if (itemIndex < parent.categoryPreference.getPreferenceCount()) {
                            position = itemIndex;
                        } else {
                            break;
                        }
                        parent.updatePresenterResult(item, position);
                    }
                    break;
                case MSG_ADD_NEW_ITEM:
                    if (parent.categoryPreference == null || parent.categoryPreference.getPreferenceCount() == 0) {
                        return;
                    }
                    Bundle newItemsBundle = msg.getData();
                    String newItemsCatKey = newItemsBundle.getString(CHECK_CAT_KEY);
                    ArrayList<String> itemKeys = newItemsBundle.getStringArrayList(CHECK_ITEM_KEYS);
                    if (itemKeys != null && itemKeys.size() > 0) {
                        // Each key builds a row from the provider's item data. Keys with no item
                        // data are skipped.
                        int count = parent.categoryPreference.getPreferenceCount();
                        CheckLoadingPreference lastPreference = (CheckLoadingPreference)
                                parent.categoryPreference.getPreference(count - 1);
                        for (String tmpKey : itemKeys) {
                            CheckLoadingPreference pref = new CheckLoadingPreference(parent.mContext);
                            CheckCategoryData.CheckItemData newItem = parent.taskManager.getCheckItemData(newItemsCatKey, tmpKey);
                            if (newItem != null) {
                                pref.setTitle(newItem.title.toString());
                                if (newItem.result != null) {
                                    if (!TextUtils.isEmpty(newItem.result.getPresenterResultStr())) {
                                        pref.setErrorSummary(newItem.result.getPresenterResultStr());
                                    } else {
                                        pref.setErrorSummary("");
                                    }
                                }
                                // A key already present in the group is not added again, so
                                // repeated notifications do not duplicate rows.
                                if (!parent.hasPreference(parent.categoryPreference, newItem.key)) {
                                    pref.setKey(newItem.key);
                                    parent.categoryPreference.addPreference(pref);
                                }
                            }
                        }
                    }
                    break;
                case MSG_REFRESH_PREFERENCES:
                    // Full rebuild through refreshAll, the same path used on resume.
                    parent.refreshAll();
                    break;
                case MSG_UPDATE_ALL_DATA:
                    // The head is set to progress type 1. The content view is updated only if it
                    // has been created and the message carries manual data; messages from
                    // onCheckItemUpdated carry none.
                    parent.setHeadProgress(1);
                    Parcelable data = msg.getData().getParcelable(MANU_CHECK_DATA);
                    if (data instanceof ManuCheckData) {
                        if (parent.contentView != null) {
                            parent.contentView.update((ManuCheckData) data);
                        }
                    }
                    break;
            }
        }
    }
}
