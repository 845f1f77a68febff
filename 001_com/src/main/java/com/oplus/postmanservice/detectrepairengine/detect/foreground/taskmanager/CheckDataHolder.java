/*
 * Holds the per-category check data shown by the foreground detection screen as one shared
 * instance, and passes check events from the category manager on to one listener of each kind.
 * After construction, init() takes the manager's complete-data list and registers this holder for
 * item, category and item-list events; until then every lookup searches the empty list made by the
 * constructor. Incoming results and item-list changes are written into that list before being
 * forwarded. Reads go by category index or key, then item index or key, and refreshPrefCheckItems
 * turns the stored data into preference rows.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager;

import android.content.Context;
import android.text.TextUtils;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.realtime.checkcategory.CheckResult;
import com.oplus.postmanservice.detect.realtime.checkcategory.ICheckItemUpdate;
import com.oplus.postmanservice.detect.realtime.checkitem.ICheckDataUpdate;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkcategory.CheckCategory;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkitem.CheckItem;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.data.CompleteCheckData;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.view.DetectFragment;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.view.widget.CheckLoadingPreference;

import java.util.ArrayList;
import java.util.List;

public class CheckDataHolder implements
        ICheckItemUpdate, ICheckCategoryUpdate, ICheckDataUpdate {
    private static final String TAG = "CheckDataHolder";

    /**
     * Shared holder; volatile so that a write from getInstance or clearInstance is seen by other
     * threads.
     */
    public static volatile CheckDataHolder instance;

    public Context context;

    public CheckCategoryManager mCategoryManager;
    public ArrayList<CompleteCheckData> mCheckDataList;
    public ICheckItemUpdate mItemUpdateListener;
    public ICheckCategoryUpdate mCategoryUpdateListener;
    public ICheckDataUpdate mDataUpdateListener;
    /**
     * Last ManuCheckData received through onDataUpdate; each call overwrites it and nothing here
     * clears it.
     */
    public ManuCheckData mManuCheckData;

    public CheckDataHolder(Context context) {
        this.context = context;
        mCheckDataList = new ArrayList<>();
        // The manager is fetched here, but no data is loaded and no listener is registered until
        // init() runs.
        mCategoryManager = CheckCategoryManager.getInstance(this.context);
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Creates the holder on the first call; later calls return that holder and ignore the passed
     * context until clearInstance or reset empties the field.
     */
    public static CheckDataHolder getInstance(Context context) {
        if (instance == null) {
            instance = new CheckDataHolder(context);
        }
        return instance;
    }

    /**
     * Stores the result in the matching item slot, then forwards the event. An index at or past
     * the end, e.g. 3 on a three-item list, stores nothing but is still forwarded; a missing
     * category logs and forwards nothing.
     */
    @Override
    public synchronized void onItemResult(String categoryKey, int itemIndex, CheckResult checkResult) {
        CompleteCheckData checkData = getCheckDataByKey(categoryKey);
        if (checkData == null || !TextUtils.equals(categoryKey, checkData.categoryKey)) {
            Log.e(TAG, "CheckDataHolder updateItem failed, checkData is null or keys not equals");
            return;
        }
        if (checkData.checkItemDataList.size() > itemIndex) {
            CompleteCheckData.CheckItemData itemData = checkData.checkItemDataList.get(itemIndex);
            itemData.checkResult = checkResult;
        }
        if (mItemUpdateListener != null) {
            mItemUpdateListener.onItemResult(categoryKey, itemIndex, checkResult);
        }
    }

    /**
     * Takes no lock: it only replaces the stored reference and forwards it, with no lookup in the
     * list.
     */
    @Override
    public void onDataUpdate(String categoryKey, String itemKey, ManuCheckData manuCheckResult) {
        mManuCheckData = manuCheckResult;
        if (mDataUpdateListener != null) {
            mDataUpdateListener.onDataUpdate(categoryKey, itemKey, manuCheckResult);
        }
    }

    /**
     * Adds one entry per key the category knows, in itemKeys order, then forwards the full key
     * list, skipped keys included. A null manager, missing category data, unknown category or
     * empty key list returns early without notifying the listener.
     */
    @Override
    public synchronized void onItemListUpdate(String categoryKey, List<String> itemKeys) {
        if (mCategoryManager == null) {
            return;
        }
        CompleteCheckData checkData = getCheckDataByKey(categoryKey);
        if (checkData == null || !TextUtils.equals(categoryKey, checkData.categoryKey)) {
            Log.e(TAG, "CheckDataHolder addNewItem failed, checkData is null or keys not equals");
            return;
        }
        CheckCategory category = mCategoryManager.getCategoryByName(categoryKey);
        if (category == null) {
            Log.e(TAG, "addNewItem failed, category==null: catKey=" + categoryKey);
            return;
        }
        if (itemKeys == null || itemKeys.size() == 0) {
            Log.e(TAG, "addNewItem failed, itemKeys is empty");
            return;
        }
        // Entries are appended after those already present, so new items take the next indices;
        // keys already in the list are not checked for.
        for (String itemKey : itemKeys) {
            CheckItem checkItem = category.getCheckItem(itemKey);
            if (checkItem == null) {
                continue;
            }
            CompleteCheckData.CheckItemData checkItemData = new CompleteCheckData.CheckItemData();
            checkItemData.itemKey = checkItem.getCheckKey();
            checkItemData.itemTitle = checkItem.getItemTitle();
            // The stored index comes from the item's uiState field, not from its position in
            // checkItemDataList.
            checkItemData.itemIndex = checkItem.uiState;
            checkItemData.checkResult = checkItem.getCheckResult();
            checkData.addCheckItemData(checkItemData);
        }
        if (mItemUpdateListener != null) {
            mItemUpdateListener.onItemListUpdate(categoryKey, itemKeys);
        }
    }

    /**
     * Afterwards this object's list lookups return null, and getInstance creates a new holder that
     * needs its own init() call.
     */
    public void reset() {
        mCategoryManager = null;
        mCheckDataList = null;
        clearInstance();
    }

    /**
     * Returns null when catIndex is at or past the list size, e.g. index 2 with two categories.
     */
    public CompleteCheckData getCheckDataAt(int catIndex) {
        if (mCheckDataList == null) {
            Log.e(TAG, "getCheckData is null!! mCheckDataList == null");
            return null;
        }
        if (mCheckDataList.size() > catIndex) {
            return mCheckDataList.get(catIndex);
        } else {
            Log.e(TAG, "getCheckData is null!! catIndex:" + catIndex + " <= mCheckDataList.size:" + mCheckDataList.size());
            return null;
        }
    }

    public CompleteCheckData getCheckDataByKey(String catKey) {
        if (mCheckDataList == null) {
            Log.e(TAG, "getCheckData is null!! mCheckDataList == null");
            return null;
        }
        // Locks on the list object itself; the first entry whose key matches wins, and a null key
        // matches only an entry whose key is also null.
        synchronized (mCheckDataList) {
            for (CompleteCheckData checkData : mCheckDataList) {
                if (TextUtils.equals(checkData.categoryKey, catKey)) {
                    return checkData;
                }
            }
        }
        return null;
    }

    /**
     * Goes from index to category key and back through getItemDataByCategoryKey, so if two
     * categories share a key the first one is read.
     */
    public CompleteCheckData.CheckItemData getCheckItemDataAt(int catIndex, int itemIndex) {
        synchronized (this) {
            CompleteCheckData checkData = getCheckDataAt(catIndex);
            if (checkData == null) {
                Log.e(TAG, "getCheckItemData is null!! checkData == null");
                return null;
            }
            return getItemDataByCategoryKey(checkData.categoryKey, itemIndex);
        }
    }

    /**
     * Rebinds this holder as the item receiver for the manager's current parent index before
     * passing the change on, so results for the new category reach onItemResult.
     */
    @Override
    public void onCategoryChanged() {
        if (mCategoryManager != null) {
            int currentParentIndex = mCategoryManager.getCurrentParentIndex();
            mCategoryManager.setCheckItemUpdate(currentParentIndex, this);
            if (mCategoryUpdateListener != null) {
                mCategoryUpdateListener.onCategoryChanged();
            }
        }
    }

    /**
     * Returns null when the key has no data or itemIndex is at or past the item count.
     */
    public CompleteCheckData.CheckItemData getItemDataByCategoryKey(String catKey, int itemIndex) {
        synchronized (this) {
            CompleteCheckData checkData = getCheckDataByKey(catKey);
            if (checkData == null || checkData.checkItemDataList.size() <= itemIndex) {
                Log.e(TAG, "getCheckItemData is null!! checkData == null or checkData.mCheckItemDataList.size() <= itemIndex:" + itemIndex);
                return null;
            }
            return checkData.checkItemDataList.get(itemIndex);
        }
    }

    /**
     * Linear scan that skips null entries and returns the first one whose key matches; no match
     * logs and returns null.
     */
    public synchronized CompleteCheckData.CheckItemData getItemDataByItemKey(String catKey, String itemKey) {
        CompleteCheckData checkData = getCheckDataByKey(catKey);
        if (checkData == null) {
            Log.e(TAG, "getCheckItemData is null!! checkData == null");
            return null;
        } else if (checkData.checkItemDataList == null
                || checkData.checkItemDataList.size() <= 0) {
            Log.e(TAG, "getCheckItemData is null!! checkData.mCheckItemDataList is empty");
            return null;
        }
        for (CompleteCheckData.CheckItemData checkItemData : checkData.checkItemDataList) {
            if (checkItemData == null) {
                continue;
            }
            if (TextUtils.equals(checkItemData.itemKey, itemKey)) {
                return checkItemData;
            }
        }
        Log.e(TAG, "getCheckItemData is null!! checkData.mCheckItemDataList has no item: "
                + itemKey);
        return null;
    }

    /**
     * Unlike the other item getters this takes no lock; it returns null for a missing category, an
     * out-of-range index or a null entry.
     */
    public CheckResult getCheckResult(String catKey, int itemIndex) {
        CompleteCheckData checkData = getCheckDataByKey(catKey);
        if (checkData == null || checkData.checkItemDataList.size() <= itemIndex) {
            Log.e(TAG, "getCheckResult is null!! checkData == null || checkData.mCheckItemDataList.size() <= itemIndex:" + itemIndex);
            return null;
        } else if (checkData.checkItemDataList.get(itemIndex) != null) {
            return checkData.checkItemDataList.get(itemIndex).checkResult;
        } else {
            Log.e(TAG, "getCheckResult is null!! because itemData is null!");
            return null;
        }
    }

    public ManuCheckData getManuCheckData() {
        return mManuCheckData;
    }

    /**
     * Must run before lookups can find data; does nothing once reset() has cleared the manager.
     */
    public void init() {
        if (mCategoryManager != null) {
            mCheckDataList = mCategoryManager.getAllCompleteCheckData();
            int currentParentIndex = mCategoryManager.getCurrentParentIndex();
            mCategoryManager.setCheckItemUpdate(currentParentIndex, this);
            mCategoryManager.addCategoryUpdateListener(this);
            mCategoryManager.addCheckItemUpdateListener(this);
        }
    }

    /**
     * Checks only the category's direct children, skipping null ones; a null category yields
     * false.
     */
    public final boolean hasPreference(PreferenceCategory category, String key) {
        if (category != null) {
            int count = category.getPreferenceCount();
            for (int i = 0; i < count; i++) {
                Preference preference = category.getPreference(i);
                if (preference == null) {
                    continue;
                }
                if (TextUtils.equals(preference.getKey(), key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills one cached preference per stored item of the category at catIndex and attaches it only
     * if the category has no preference with that item's key; when one exists, the filled
     * preference is not attached. A null cache, category or category data does nothing.
     */
    public synchronized void refreshPrefCheckItems(
            DetectFragment.PreferenceCache preferenceCache, PreferenceCategory category, int catIndex) {
        if (preferenceCache == null || category == null) {
            return;
        }

        CompleteCheckData checkData = getCheckDataAt(catIndex);
        if (checkData == null) {
            return;
        }

        // A single-item category is read through getCheckItemDataAt, which logs and stops when
        // that entry is missing.
        if (checkData.checkItemDataList.size() == 1) {
            CheckLoadingPreference preference = preferenceCache.obtainPreference();
            CompleteCheckData.CheckItemData checkItemData = getCheckItemDataAt(catIndex, 0);
            if (checkItemData == null) {
                Log.i(TAG, "refreshPrefCheckItems failed! checkItemData is null! catIndex="
                        + catIndex + " itemIndex=0");
                return;
            }
            CheckResult checkResult = checkItemData.checkResult;
            preference.setTitle(checkItemData.itemTitle.toString());
            // With no result yet the preference keeps whatever summary and state it had in the
            // cache. An empty hint sets an empty summary, and an empty result calls reset()
            // instead of showResult.
            if (checkResult != null) {
                if (!TextUtils.isEmpty(checkResult.getHint())) {
                    preference.setSummary(checkResult.getHint());
                } else {
                    preference.setSummary("");
                }
                if (TextUtils.isEmpty(checkResult.getResult())) {
                    preference.reset();
                } else {
                    preference.showResult(checkResult.getResult());
                }
            }
            if (!hasPreference(category, checkItemData.itemKey)) {
                preference.setKey(checkItemData.itemKey);
                category.addPreference(preference);
            }
        } else {
            // Items are visited in list order, so new preferences are added in checkItemDataList
            // order.
            for (CompleteCheckData.CheckItemData checkItemData : checkData.checkItemDataList) {
                CheckLoadingPreference preference = preferenceCache.obtainPreference();
                preference.setTitle(checkItemData.itemTitle.toString());

                CheckResult checkResult = checkItemData.checkResult;
                if (checkResult != null) {
                    if (!TextUtils.isEmpty(checkResult.getHint())) {
                        preference.setSummary(checkResult.getHint());
                    } else {
                        preference.setSummary("");
                    }

                    if (TextUtils.isEmpty(checkResult.getResult())) {
                        preference.reset();
                    } else {
                        preference.showResult(checkResult.getResult());
                    }
                }

                if (!hasPreference(category, checkItemData.itemKey)) {
                    preference.setKey(checkItemData.itemKey);
                    category.addPreference(preference);
                }
            }
        }
    }

    /**
     * Only one listener of each kind is held; setting a new one replaces the old one.
     */
    public void setCategoryUpdateListener(ICheckCategoryUpdate categoryListener) {
        this.mCategoryUpdateListener = categoryListener;
    }

    public void setItemUpdateListener(ICheckItemUpdate itemListener) {
        this.mItemUpdateListener = itemListener;
    }

    public void setDataUpdateListener(ICheckDataUpdate itemDataUpdate) {
        this.mDataUpdateListener = itemDataUpdate;
    }

    /**
     * Clears only when the same instance is passed, so removing a stale listener cannot drop a
     * newer one.
     */
    public void removeCategoryUpdateListener(ICheckCategoryUpdate categoryListener) {
        if (categoryListener == mCategoryUpdateListener) {
            mCategoryUpdateListener = null;
        }
    }

    public void removeItemUpdateListener(ICheckItemUpdate itemListener) {
        if (itemListener == mItemUpdateListener) {
            mItemUpdateListener = null;
        }
    }

    public void removeDataUpdateListener(ICheckDataUpdate itemDataUpdate) {
        if (itemDataUpdate == mDataUpdateListener) {
            mDataUpdateListener = null;
        }
    }
}
