/*
 * Drives a diagnostic run over an ordered list of check categories. loadCategories fills and
 * de-duplicates the list. startCheck or startCheckNow moves the status from READY to INITED and
 * posts a start message, and every later step runs as a message on a handler bound to the
 * CheckTask looper. Each category reports back through onNextCheck, which advances the shared
 * index and either posts the next check or finishes the run. The public control calls only change
 * the status under the instance lock and post messages, and the handler then acts on whichever
 * category the index points at. Registered listeners receive load, start, finish, data and
 * activity-lifecycle events, and finish, stop and reset tear down the handler and quit the
 * CheckTask.
 */
package com.oplus.postmanservice.realtimediagengine.taskmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.permission.PermissionKeeper;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkcategory.CheckCategory;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkcategory.CheckCategoryListener;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkcategory.CheckCategoryLoader;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItem;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItemResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.service.RealtimeCheckService;
import com.oplus.postmanservice.realtimediagengine.utils.AndroidVersionUtils;
import com.oplus.postmanservice.realtimediagengine.view.check.CheckCategoryData;
import com.oplus.postmanservice.realtimediagengine.view.check.ManuCheckData;
import com.oplus.postmanservice.realtimediagengine.view.dialog.ActivityLifecycleListener;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.utils.StaticHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every loaded CheckCategory gets this manager as its mediator through setMediator(this), so
 * categories call back into onNextCheck and onCategoriesLoaded. The manager relays lifecycle,
 * result and data callbacks on to its own registered listeners.
 */
public class CheckCategoryManager implements 
        CheckCategoryListener,
        ICheckLifecycleObserver,
        CheckResultListener,
        CheckDataListener {
    private static final String TAG = "CheckCategoryManager";

    /**
     * Run states held in mCheckStatus. STATUS_FINISH is set and replaced by STATUS_READY within
     * finishCheck. STATUS_STOPPED holds only from stopCheck until the handler runs
     * stopCurrentCheck, which also returns to STATUS_READY.
     */
    private static final int STATUS_READY = 0;
    private static final int STATUS_INITED = 1;
    private static final int STATUS_CHECKING = 2;
    private static final int STATUS_FINISH = 3;
    private static final int STATUS_STOPPED = 4;
    private static final int STATUS_PAUSE = 6;
    private static final int STATUS_PAUSE_BACKGROUND = 7;

    /**
     * Handler message codes. Codes 0 to 5 and 8 are run-control messages that cancel one another
     * in sendCheckMessage, 6 and 7 are the background/foreground pair, and 9 stops the service.
     */
    private static final int MSG_START_CHECK = 0;
    private static final int MSG_NEXT_CHECK = 1;
    private static final int MSG_STOP_CHECK = 2;
    private static final int MSG_RESUME_CHECK = 3;
    private static final int MSG_SKIP_CHECK = 4;
    private static final int MSG_PAUSE_CHECK = 5;
    private static final int MSG_CHANG_TO_BACKGROUND_CHECK = 6;
    private static final int MSG_CHANG_TO_FOREGROUND_CHECK = 7;
    private static final int MSG_UPDATE_CHECK = 8;
    private static final int MSG_STOP_SERVICE = 9;

    /**
     * Value of mCurrentCategoryIndex before any run has started; isValidCategoryIndex rejects it.
     */
    private static final int INVALID_CATEGORY_INDEX = -1;
    /**
     * Delay in milliseconds before a scheduled MSG_STOP_SERVICE runs, giving cancelStopService a
     * 500 ms window to withdraw it.
     */
    private static final long SERVICE_SCHEDULE_DELAY_TIME = 500L;

    /**
     * Single shared instance, created on the first getInstance call; scheduleStopService and
     * cancelStopService reach the handler through it.
     */
    private static volatile CheckCategoryManager sInstance = null;
    private Context mContext;

    /**
     * Written under the instance lock by the public control methods, and without that lock on the
     * handler thread by dispatchMessage, finishCheck and stopCurrentCheck.
     */
    private int mCheckStatus = STATUS_READY;

    private long mStartTime = 0;
    /**
     * startCheck saves these keys to PermissionKeeper. While the list is non-empty during a run,
     * checkCurrentCategory skips any category whose key or single parent key appears in it.
     */
    private List<String> mAllowedCategories;
    private List<String> mCategoryKeys;
    /**
     * Position in mCategories of the category being checked; a start sets it to 0 and only
     * onNextCheck advances it.
     */
    private int mCurrentCategoryIndex = INVALID_CATEGORY_INDEX;
    private int mCheckIndex;
    private boolean mAppInBackground;
    /**
     * Volatile so callers on other threads see load progress. mLoading is set when loadCategories
     * begins and cleared by finish, stop and reset.
     */
    private volatile boolean mLoading;
    private volatile boolean mCategoriesLoaded;
    /**
     * Stays true from the end of a run until reset, so addCheckFinishListener can call late
     * listeners at once.
     */
    private volatile boolean mFinished;

    /**
     * Each add and remove method synchronizes on the list it changes, and add methods ignore a
     * listener that is already present.
     */
    private ArrayList<CheckItemListener> mCheckStartListeners;
    private ArrayList<CheckFinishListener> mCheckFinishListeners;
    private ArrayList<CheckResultListener> mCheckResultListeners;
    private ArrayList<CheckDataListener> mCheckDataListeners;
    private ArrayList<ActivityLifecycleListener> mDialogListeners;
    private ArrayList<ICheckLifecycleObserver> mLifecycleObservers;

    /**
     * Categories in load order, unique by non-null key; every control message acts on the entry at
     * mCurrentCategoryIndex.
     */
    private ArrayList<CheckCategory> mCategories;
    /**
     * Distinct parent keys in first-seen order; a category's parent position is the index of its
     * parent key here.
     */
    private ArrayList<String> mParentKeys;
    /**
     * Owns the looper the handler runs on. It must be started before the first message is posted,
     * otherwise sendCheckMessage finds no looper and finishes the run.
     */
    private CheckTask mCheckTask;
    private int mPendingCount = 0;
    /**
     * Created lazily on the CheckTask looper by the first posted message. Stop, finish and reset
     * set it to null, so the next run builds a fresh one.
     */
    private CheckMessageHandler mHandler;

    /**
     * Set in onCreate when an activity is created while a run is not READY, and consumed by the
     * next onResume.
     */
    private boolean mActivityRelaunched;

    /**
     * Keeps only the application context, so the singleton does not hold on to the activity or
     * service that first requested it.
     */
    private CheckCategoryManager(Context context) {
        mAllowedCategories = new ArrayList<>();
        mCheckTask = CheckTask.getSingleInstance();
        mCategories = new ArrayList<>();
        mParentKeys = new ArrayList<>();
        mContext = context.getApplicationContext();

        mAppInBackground = false;
        mLoading = false;
        mCategoriesLoaded = false;
        mFinished = false;

        mCheckStartListeners = new ArrayList<>();
        mCheckFinishListeners = new ArrayList<>();
        mCheckResultListeners = new ArrayList<>();
        mCheckDataListeners = new ArrayList<>();
        mDialogListeners = new ArrayList<>();
        mLifecycleObservers = new ArrayList<>();
    }

    /**
     * Once the instance exists, the context passed to later calls is ignored.
     */
    public static CheckCategoryManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CheckCategoryManager(context);
        }
        return sInstance;
    }

    /**
     * Loads the categories for the given keys through CheckCategoryLoader and adds each one
     * through addCategory, which drops duplicate keys and records parent keys. Loaded categories
     * are appended to any already present, so a second load without reset adds to the list. With
     * null keys this only sets mLoading and starts the data provider.
     */
    public synchronized void loadCategories(List<String> categoryKeys) {

        mLoading = true;
        ArrayList<CheckCategory> categories;
        if (categoryKeys != null) {
            mCategoryKeys = categoryKeys;
            categories = CheckCategoryLoader.getInstance(mContext)
                .loadCategories(categoryKeys, false);

            if (categories != null) {
                for (CheckCategory category : categories) {
                    addCategory(category);
                }
            }

            // Only the flag is set here; listeners waiting in mCheckResultListeners are notified
            // only by onCategoriesLoaded.
            mCategoriesLoaded = true;
        }
        // The data provider is started even when no keys were given.
        CheckDataProvider.getInstance(mContext).start();
    }

    /**
     * Saves any allowed categories and then empties the list before starting, so categories added
     * beforehand are not skipped by checkCurrentCategory in this run. startCheckNow starts the
     * same way without touching the list.
     */
    public void startCheck() {
        synchronized (this) {
            if (!mAllowedCategories.isEmpty()) {
                PermissionKeeper.saveAllowedCategories(mContext, mAllowedCategories);
                mAllowedCategories.clear();
            }

            // A start is accepted only from STATUS_READY. During a run, or while a stop is still
            // pending, the call does nothing.
            if (mCheckStatus == STATUS_READY) {
                Log.v(TAG, "startCheck category size is " + mCategories.size()
                + ", parent size is " + mParentKeys.size());
                mCheckStatus = STATUS_INITED;
                mCurrentCategoryIndex = 0;
                // The CheckTask must be started before posting, because sendCheckMessage needs its
                // looper to build the handler.
                mCheckTask.start();
                // The handler switches the status to STATUS_CHECKING and posts MSG_NEXT_CHECK,
                // which checks the category at index 0.
                sendCheckMessage(MSG_START_CHECK);
            }
        }
    }

    /**
     * Appends without de-duplicating and without the instance lock; duplicates do not change the
     * contains checks in checkCurrentCategory.
     */
    public void addAllowedCategories(List<String> categories) {
        mAllowedCategories.addAll(categories);
    }

    public void startCheckNow() {
        synchronized (this) {
            if (mCheckStatus == STATUS_READY) {
                Log.v(TAG, "startCheck category size is " + mCategories.size()
                + ", parent size is " + mParentKeys.size());
                mCheckStatus = STATUS_INITED;
                mCurrentCategoryIndex = 0;
                mCheckTask.start();
                sendCheckMessage(MSG_START_CHECK);
            }
        }
    }

    /**
     * Accepted while INITED, CHECKING or in either paused state. The status becomes STOPPED at
     * once, and the handler later stops the current category and returns to READY.
     */
    public void stopCheck() {
        synchronized (this) {
            if (mCheckStatus != STATUS_READY && mCheckStatus != STATUS_FINISH && mCheckStatus != STATUS_STOPPED) {
                Log.v(TAG, "stopCheck category index is " + mCurrentCategoryIndex);
                mCheckStatus = STATUS_STOPPED;
                sendCheckMessage(MSG_STOP_CHECK);
            } else {
                Log.v(TAG, "stopCheck failed category index is " + mCurrentCategoryIndex + ", mCheckStatus is " + mCheckStatus);
            }
        }
    }

    /**
     * Leaves the status unchanged; skipCurrentCategory on the handler decides whether the current
     * item allows the skip.
     */
    public void skipCheck() {
        synchronized (this) {
            if (mCheckStatus == STATUS_CHECKING) {
                Log.v(TAG, "skipCheck category index is " + mCurrentCategoryIndex);
                sendCheckMessage(MSG_SKIP_CHECK);
            }
        }
    }

    /**
     * Only undoes pauseCheck; a background pause is undone by resumeBackgroundCheck instead.
     */
    public void resumeCheck() {
        synchronized (this) {
            if (mCheckStatus == STATUS_PAUSE) {
                Log.v(TAG, "resumeCheck category index is " + mCurrentCategoryIndex);
                mCheckStatus = STATUS_CHECKING;
                sendCheckMessage(MSG_RESUME_CHECK);
            }
        }
    }

    public void pauseCheck() {
        synchronized (this) {
            if (mCheckStatus == STATUS_CHECKING) {
                Log.v(TAG, "pauseCheck category index is " + mCurrentCategoryIndex);
                mCheckStatus = STATUS_PAUSE;
                sendCheckMessage(MSG_PAUSE_CHECK);
            }
        }
    }

    /**
     * Posts MSG_NEXT_CHECK rather than MSG_RESUME_CHECK. While the background pause held,
     * onNextCheck did not advance the index, so checkCurrentCategory calls check or skipCheck
     * again on the category at that same index.
     */
    public void resumeBackgroundCheck() {
        synchronized (this) {
            if (mCheckStatus == STATUS_PAUSE_BACKGROUND) {
                Log.v(TAG, "resumeBackgroundCheck category index is " + mCurrentCategoryIndex);
                mCheckStatus = STATUS_CHECKING;
                sendCheckMessage(MSG_NEXT_CHECK);
            }
        }
    }

    /**
     * Changes the status and posts nothing. While this state holds, onNextCheck refuses to
     * advance, so the run waits at the current category until resumeBackgroundCheck runs, either
     * directly or from a foreground switch.
     */
    public void pauseBackgroundCheck() {
        synchronized (this) {
            if (mCheckStatus == STATUS_CHECKING) {
                Log.v(TAG, "pauseBackgroundCheck category index is " + mCurrentCategoryIndex);
                mCheckStatus = STATUS_PAUSE_BACKGROUND;
            }
        }
    }

    /**
     * Forwards manual data to the current check item on the handler thread. A null argument is
     * replaced by an empty ManuCheckData, so the item always receives an object.
     */
    public void updateCheck(ManuCheckData checkData) {
        synchronized (this) {
            if (mCheckStatus == STATUS_CHECKING) {
                Log.v(TAG, "updateCheck category index is " + mCurrentCategoryIndex);
                if (checkData == null) {
                    checkData = new ManuCheckData();
                }
                // The code field is overwritten with 2 before posting, whatever the caller set.
                checkData.code = 2;
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                // The data travels in the message's Bundle under this key, and dispatchMessage
                // reads it back for MSG_UPDATE_CHECK.
                bundle.putParcelable("update_check_data_key", checkData);
                msg.setData(bundle);
                msg.what = MSG_UPDATE_CHECK;

                // sendMessage applies the same cancellation rules as sendCheckMessage, so this
                // update replaces an earlier one still queued.
                sendMessage(msg);
            }
        }
    }

    public void setCheckIndex(int index) {
        mCheckIndex = index;
    }

    public boolean isAppInBackground() {
        return mAppInBackground;
    }

    /**
     * Posts a switch message only when the flag actually changes and a run is active (INITED,
     * CHECKING or paused). The flag itself is always updated, so a change made while idle is
     * recorded without a message. For example, two background calls in a row post one
     * MSG_CHANG_TO_BACKGROUND_CHECK.
     */
    public void setAppBackground(boolean appInBackground) {
        Log.v(TAG, "setAppBackground from " + (mAppInBackground ? "back" : "front")
        + " to " + (appInBackground ? "back" : "front"));
        if ((mCheckStatus != STATUS_READY) && (mCheckStatus != STATUS_STOPPED) && (mCheckStatus != STATUS_FINISH)) {
            if (!mAppInBackground && appInBackground) {
                sendCheckMessage(MSG_CHANG_TO_BACKGROUND_CHECK);
            } else if (mAppInBackground && !appInBackground) {
                sendCheckMessage(MSG_CHANG_TO_FOREGROUND_CHECK);
            }
        }

        mAppInBackground = appInBackground;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean isCategoriesLoaded() {
        return mCategoriesLoaded;
    }

    /**
     * If categories are already loaded, the listener is called at once and not stored. Otherwise
     * it is kept until onCategoriesLoaded, which calls every stored listener and then drops them
     * all.
     */
    public void addCheckResultListener(CheckResultListener listener) {
        synchronized (mCheckResultListeners) {
            if (mCategoriesLoaded) {
                if (listener != null) {
                    listener.onCategoriesLoaded();
                }
            } else {
                if (!mCheckResultListeners.contains(listener)) {
                    mCheckResultListeners.add(listener);
                }
            }
        }
    }

    public void removeCheckResultListener(CheckResultListener listener) {
        synchronized (mCheckResultListeners) {
            if (mCheckResultListeners.contains(listener)) {
                mCheckResultListeners.remove(listener);
            }
        }
    }

    public void addCheckStartListener(CheckItemListener listener) {
        synchronized (mCheckStartListeners) {
            if (!mCheckStartListeners.contains(listener)) {
                mCheckStartListeners.add(listener);
            }
        }
    }

    public void removeCheckStartListener(CheckItemListener listener) {
        synchronized (mCheckStartListeners) {
            if (mCheckStartListeners.contains(listener)) {
                mCheckStartListeners.remove(listener);
            }
        }
    }

    /**
     * A listener added after a run finished is called immediately and still stored, so it also
     * hears the next finish unless it is removed first.
     */
    public void addCheckFinishListener(CheckFinishListener listener) {
        synchronized (mCheckFinishListeners) {
            if (mFinished) {
                if (listener != null) {
                    listener.onCheckFinish();
                }
            }

            // only one Activity listener is kept at a time
            if (listener instanceof Activity
                && !mCheckFinishListeners.isEmpty()) {
                Iterator<CheckFinishListener> it = mCheckFinishListeners.iterator();
                while (it.hasNext()) {
                    CheckFinishListener cl = it.next();
                    if (cl instanceof Activity) {
                        it.remove();
                    }
                }
            }

            // This check runs after the Activity purge, so re-adding the same Activity removes it
            // and then adds it back at the end.
            if (!mCheckFinishListeners.contains(listener)) {
                mCheckFinishListeners.add(listener);
            }
        }
    }

    public void removeCheckFinishListener(CheckFinishListener listener) {
        synchronized (mCheckFinishListeners) {
            if (mCheckFinishListeners.contains(listener)) {
                mCheckFinishListeners.remove(listener);
            }
        }
    }

    public void addCheckDataListener(CheckDataListener listener) {
        synchronized (mCheckDataListeners) {
            if (!mCheckDataListeners.contains(listener)) {
                mCheckDataListeners.add(listener);
            }
        }
    }

    public void addDialogListener(ActivityLifecycleListener listener) {
        synchronized (mDialogListeners) {
            if (!mDialogListeners.contains(listener)) {
                mDialogListeners.add(listener);
            }
        }
    }

    public void removeDialogListener(ActivityLifecycleListener listener) {
        synchronized (mDialogListeners) {
            if (mDialogListeners.contains(listener)) {
                mDialogListeners.remove(listener);
            }
        }
    }

    public void addLifecycleObserver(ICheckLifecycleObserver observer) {
        synchronized (mLifecycleObservers) {
            if (!mLifecycleObservers.contains(observer)) {
                mLifecycleObservers.add(observer);
            }
        }
    }

    public void removeLifecycleObserver(ICheckLifecycleObserver observer) {
        synchronized (mLifecycleObservers) {
            if (mLifecycleObservers.contains(observer)) {
                mLifecycleObservers.remove(observer);
            }
        }
    }

    /**
     * Out-of-range indexes are ignored after isValidCategoryIndex logs a warning. Unlike most
     * getters below, this does not require the categories to be marked loaded.
     */
    public void setCategoryItemUpdate(int categoryIndex, CheckItemUpdateListener listener) {
        if (isValidCategoryIndex(categoryIndex)) {
            CheckCategory category = mCategories.get(categoryIndex);
            if (category != null) {
                category.setCheckItemUpdate(listener);
            } else {
                Log.e(TAG, "setCheckItemUpdate failed, category[" + categoryIndex + "] is null!");
            }
        }
    }

    /**
     * Checks only the index, not mCategoriesLoaded, before asking the current category for its
     * callback item.
     */
    public CheckItem getCurrentItemResultCallback2() {
        if (isValidCategoryIndex(mCurrentCategoryIndex)) {
            return mCategories.get(mCurrentCategoryIndex).getCurrentItemResultCallback();
        }
        return null;
    }

    /**
     * Returns null before loading and after a finish or stop, since both clear mCategoriesLoaded.
     * Every handler-side action looks up its category through here.
     */
    public CheckCategory getCurrentCheckCategory() {
        if (!isCategoriesLoaded()) {
            return null;
        }
        if (isValidCategoryIndex(mCurrentCategoryIndex) && mCategories != null) {
            return mCategories.get(mCurrentCategoryIndex);
        } else {
            Log.e(TAG, "getCurrentCheckCategory is null");
            return null;
        }
    }

    public CheckItemResult getCurrentCheckItem() {
        CheckCategory category = getCurrentCheckCategory();
        if (category != null) {
            return category.getCurrentCheckItem();
        }
        return null;
    }

    /**
     * Returns the first category whose key equals categoryKey (TextUtils.equals treats two nulls
     * as equal), or null if none matches or nothing is loaded.
     */
    public CheckCategory getCheckCategory(String categoryKey) {
        if (!isCategoriesLoaded()) {
            return null;
        }
        if (mCategories != null) {
            for (CheckCategory category : mCategories) {
                if (category != null
                    && TextUtils.equals(category.getKey(), categoryKey)) {
                    return category;
                }
            }

            Log.e(TAG, "getCheckCategory: " + categoryKey + " is null");
            return null;
        } else {
            Log.e(TAG, "getCheckCategory: " + categoryKey + " is null");
            return null;
        }
    }

    public ArrayList<CheckCategory> getCheckCategories() {
        return mCategories;
    }

    /**
     * Reports 0 until loaded and again after a finish or stop, even though mCategories keeps its
     * entries until reset.
     */
    public int getCategoryCount() {
        if (isCategoriesLoaded()) {
            return mCategories.size();
        }
        Log.w(TAG, "check data init not finished! return size 0");
        return 0;
    }

    /**
     * Falls back to 0 when not loaded, when in READY, or when the index is out of range. For
     * example, after the last category the run finishes, the status is READY and the flag is
     * cleared, so 0 is returned.
     */
    public int getCurrentCategoryIndex() {
        if (!isCategoriesLoaded()) {
            return 0;
        }
        if (mCheckStatus == STATUS_READY) {
            return 0;
        }
        if (isValidCategoryIndex(mCurrentCategoryIndex)) {
            return mCurrentCategoryIndex;
        }
        return 0;
    }

    /**
     * Builds one entry per category. Categories with no check items produce null entries, so the
     * list can contain nulls.
     */
    public ArrayList<CheckCategoryData> getCheckViewDataList() {
        if (!isCategoriesLoaded()) {
            return null;
        }
        ArrayList<CheckCategoryData> result = new ArrayList<>();
        int categoryCount = getCategoryCount();
        for (int i = 0; i < categoryCount; i++) {
            CheckCategoryData categoryData = getCheckViewData(i);
            result.add(categoryData);
        }
        return result;
    }

    /**
     * Returns null for an invalid index, before loading, for a null category, or when the category
     * has no check items.
     */
    public CheckCategoryData getCheckViewData(int categoryIndex) {
        if (!isValidCategoryIndex(categoryIndex)) {
            return null;
        }
        if (!isCategoriesLoaded()) {
            return null;
        }
        CheckCategoryData checkData = new CheckCategoryData();
        CheckCategory category = mCategories.get(categoryIndex);
        if (category == null) {
            return null;
        }
        checkData.key = category.getKey();
        checkData.title = category.getCategoryTitle();
        // The parent position is reported 1-based. With parent keys [A, B] and a category whose
        // parent is B, getParentIndex returns 1, so parentIndex is 2 and parentCount is 2. An
        // unknown parent key falls back to 0 and shows as 1.
        checkData.parentIndex = getParentIndex(categoryIndex) + 1;
        checkData.parentCount = getParentCount();
        checkData.icon = category.getCategoryIcon();
        checkData.tailTitle = category.getTailTitle();
        ArrayList<CheckItemResult> checkItemList = category.getCheckItemList();
        if (checkItemList == null || checkItemList.size() == 0) {
            Log.e(TAG, "getCheckDate is null, checkItemList is empty!");
            return null;
        }

        // An item that names a custom view contributes only that name; any other item is copied
        // into a CheckItemData along with its presented result.
        for (CheckItemResult checkItem : checkItemList) {
            String customViewName = checkItem.getCustomViewName();
            if (customViewName != null) {
                checkData.addCustomView(customViewName);
            } else {
                CheckCategoryData.CheckItemData checkItemData = new CheckCategoryData.CheckItemData();
                checkItemData.key = checkItem.getKey();
                checkItemData.parentTitle = checkItem.getParentTitleWrapper();
                checkItemData.checkType = checkItem.getCheckType();
                checkItemData.checkResult = checkItem.getCheckResult().getResultPresenter();
                checkData.addCheckItem(checkItemData);
            }
        }
        return checkData;
    }

    /**
     * Looks up the category's parent key in mParentKeys. It returns 0 both for the first parent
     * and for any failure, so callers cannot tell the two apart.
     */
    public int getParentIndex(int index) {
        if (isCategoriesLoaded()) {
            if (isValidCategoryIndex(index) && mCategories != null) {
                CheckCategory category = mCategories.get(index);
                if (category != null) {
                    String parentKey = category.getParentKey();
                    int parentIndex = mParentKeys.indexOf(parentKey);
                    if (isValidParentIndex(parentIndex)) {
                        return parentIndex;
                    }
                }
            }
        }
        return 0;
    }

    public int getParentCount() {
        if (isCategoriesLoaded()) {
            return mParentKeys.size();
        }
        Log.w(TAG, "check data init not finished! return parentKey size 0");
        return 0;
    }

    /**
     * Marks loading as done, calls every waiting result listener once, then empties the list.
     * Listeners added afterwards are called directly by addCheckResultListener.
     */
    @Override
    public void onCategoriesLoaded() {
        mCategoriesLoaded = true;
        synchronized (mCheckResultListeners) {
            for (CheckResultListener rl : mCheckResultListeners) {
                rl.onCategoriesLoaded();
            }
            mCheckResultListeners.clear();
        }
    }

    /**
     * Called when the current category is done, and ignored unless CHECKING, so a pause of either
     * kind or a stop freezes the index. Past the last category the run finishes; otherwise start
     * listeners are told and MSG_NEXT_CHECK checks the new index. For example, with 3 categories,
     * the call made at index 2 raises the index to 3 and calls finishCheck.
     */
    @Override
    public void onNextCheck() {
        if (mCheckStatus != STATUS_CHECKING) {
            Log.e(TAG, "mCheckStatus is not STATUS_CHECKING, onNextCheck interrupt!");
            return;
        }

        mCurrentCategoryIndex++;
        Log.v(TAG, "CategoryManager--onNextCheckCategory");
        if (mCurrentCategoryIndex >= mCategories.size()) {
            finishCheck();
        } else {
            if (mCheckStartListeners != null && mCheckStartListeners.size() > 0) {
                notifyCheckStart();
                sendCheckMessage(MSG_NEXT_CHECK);
            } else {
                sendCheckMessage(MSG_NEXT_CHECK);
            }
        }
    }

    /**
     * A create while a run is not READY is treated as a relaunch, which the following onResume
     * reports to the dialog listeners.
     */
    @Override
    public void onCreate(final LifecycleOwner owner) {
        if (mCheckStatus != STATUS_READY) {
            mActivityRelaunched = true;
        }
    }

    @Override
    public void onResume(final LifecycleOwner owner) {
        if (mActivityRelaunched) {
            synchronized (mDialogListeners) {
                for (ActivityLifecycleListener listener : mDialogListeners) {
                    listener.onActivityRelaunched();
                }
            }
        }
        // Cleared on every resume, so a relaunch is reported only once.
        mActivityRelaunched = false;
        
        if (mLifecycleObservers != null) {
            for (ICheckLifecycleObserver observer : mLifecycleObservers) {
                observer.onResume(owner);
            }
        }
    }

    @Override
    public void onPause(final LifecycleOwner owner) {
        if (mLifecycleObservers != null) {
            for (ICheckLifecycleObserver observer : mLifecycleObservers) {
                observer.onPause(owner);
            }
        }
    }

    /**
     * Dialog listeners hear of the destroy only while a run is not READY; after a finish or stop
     * has returned to READY nothing is sent.
     */
    @Override
    public void onDestroy(final LifecycleOwner owner) {
        if (mCheckStatus != STATUS_READY) {
            synchronized (mDialogListeners) {
                for (ActivityLifecycleListener listener : mDialogListeners) {
                    listener.onActivityDestroy();
                }                
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mLifecycleObservers != null) {
            for (ICheckLifecycleObserver observer : mLifecycleObservers) {
                observer.onNewIntent(intent);
            }
        }
    }

    /**
     * The handler and CheckTask are torn down here only while a run is initialising, checking or
     * paused. In every state,
     * categories, flags, listeners and counters are cleared and the status returns to
     * STATUS_READY.
     */
    public void reset() {
        // In READY and STOPPED this teardown is skipped; finish and stopCurrentCheck tear down the
        // handler and CheckTask themselves before they return to READY.
        if (mCheckStatus == STATUS_CHECKING || mCheckStatus == STATUS_INITED
            || mCheckStatus == STATUS_PAUSE || mCheckStatus == STATUS_PAUSE_BACKGROUND) {
            CheckCategory category = getCurrentCheckCategory();
            if (category != null) {
                category.stopCheck();
            }
            // Queued messages are removed before the handler is dropped, so a pending next, pause
            // or switch cannot run against the cleared category list.
            removeCheckMessages();
            removeBackgroundMessages();
            mHandler = null;
            if (mCheckTask != null) {
                mCheckTask.quit();
            }
        }

        // Unlike finish and stop, reset empties the category and parent lists, so loadCategories
        // must run again before the next start has anything to check.
        if (mCategories != null) {
            mCategories.clear();
        }
        if (mParentKeys != null) {
            mParentKeys.clear();
        }

        mAppInBackground = false;
        mLoading = false;
        mCategoriesLoaded = false;
        mFinished = false;

        if (mCheckStartListeners != null) {
            mCheckStartListeners.clear();
        } else {
            mCheckStartListeners = new ArrayList<>();
        }
        if (mCheckResultListeners != null) {
            mCheckResultListeners.clear();
        } else {
            mCheckResultListeners = new ArrayList<>();
        }
        if (mCheckFinishListeners != null) {
            mCheckFinishListeners.clear();
        } else {
            mCheckFinishListeners = new ArrayList<>();
        }
        if (mCheckDataListeners != null) {
            mCheckDataListeners.clear();
        } else {
            mCheckDataListeners = new ArrayList<>();
        }
        if (mDialogListeners != null) {
            mDialogListeners.clear();
        } else {
            mDialogListeners = new ArrayList<>();
        }
        if (mLifecycleObservers != null) {
            mLifecycleObservers.clear();
        } else {
            mLifecycleObservers = new ArrayList<>();
        }

        mCheckIndex = 0;
        mPendingCount = 0;
        mCheckStatus = STATUS_READY;

        // Fetches the CheckTask singleton again, so the next start uses whatever instance it now
        // returns.
        mCheckTask = CheckTask.getSingleInstance();
        // The data provider is reset under the instance lock, the same lock loadCategories holds
        // when it starts the provider.
        synchronized (this) {
            CheckDataProvider.getInstance(mContext).reset();
        }
    }

    /**
     * Passes each data change on to every registered data listener while holding that list's
     * monitor.
     */
    @Override
    public void onCheckDataChanged(String parentKey, String categoryKey, ManuCheckData manuCheckData) {
        synchronized (mCheckDataListeners) {
            for (CheckDataListener listener : mCheckDataListeners) {
                listener.onCheckDataChanged(parentKey, categoryKey, manuCheckData);
            }
        }
    }

    /**
     * Drops a category whose non-null key matches one already present; a category with a null key
     * never counts as a duplicate. Each added category gets this manager as its mediator, and its
     * parent key is recorded once.
     */
    private void addCategory(CheckCategory category) {
        boolean isAdd = true;
        for (CheckCategory c : mCategories) {
            if (c != null
                && c.getKey() != null
                && category != null
                && category.getKey() != null
                && TextUtils.equals(c.getKey(), category.getKey())) {
                isAdd = false;
                break;
            }
        }

        if (isAdd && category != null) {
            category.setMediator(this);
            mCategories.add(category);
            // A null parent key is recorded like any other, and ArrayList.indexOf in
            // getParentIndex finds it.
            if (!mParentKeys.contains(category.getParentKey())) {
                mParentKeys.add(category.getParentKey());
            }
        }
    }

    /**
     * Runs on the handler thread for MSG_NEXT_CHECK. A category listed in mAllowedCategories, by
     * its own key or its single parent key, goes through skipCheck instead of check.
     */
    private void checkCurrentCategory() {
        CheckCategory category = getCurrentCheckCategory();
        if (category != null) {
            if (!mAllowedCategories.isEmpty()
                && (mAllowedCategories.contains(category.getCategoryKey())
                || mAllowedCategories.contains(category.getSingleParentKey()))) {
                category.skipCheck();
            } else {
                category.check();
            }
        } else {
            Log.e(TAG, "category[" + mCurrentCategoryIndex + "] is null, check next!");
            // A missing category is stepped over through onNextCheck, which advances only in
            // STATUS_CHECKING.
            onNextCheck();
        }
    }

    private void resumeCurrentCategory() {
        CheckCategory category = getCurrentCheckCategory();
        if (category != null) {
            category.resumeCheck();
        } else {
            Log.e(TAG, "category[" + mCurrentCategoryIndex + "] is null, can not resume!!");
        }
    }

    private void pauseCurrentCategory() {
        CheckCategory category = getCurrentCheckCategory();
        if (category != null) {
            category.pauseCheck();
        } else {
            Log.e(TAG, "category[" + mCurrentCategoryIndex + "] is null, can not pause!!");
        }
    }

    /**
     * Honors the current item's skip permission first. It then tests isSkipWorking, takes the
     * category's lock and tests again, so skipCheck is not called while the category reports a
     * skip already in progress.
     */
    private void skipCurrentCategory() {
        CheckCategory category = getCurrentCheckCategory();
        if (category != null) {
            CheckItemResult checkItem = category.getCurrentCheckItem();
            // A null current item does not block the skip.
            if (checkItem != null && checkItem.isAllowSkip() == false) {
                Log.i(TAG, "ignore skip check " + category.getKey());
                return;
            }
            Log.d(TAG, "onSkipCheck current category is " + category.getKey());
            if (!category.isSkipWorking()) {
                synchronized (category) {
                    if (!category.isSkipWorking()) {
                        category.skipCheck();
                    } else {
                        Log.d(TAG, "synchronized onSkipCheck current category is skip working!!");
                    }
                }
            } else {
                Log.d(TAG, "onSkipCheck current category is skip working!!");
            }
        } else {
            Log.e(TAG, "category[" + mCurrentCategoryIndex + "] is null, can not skip!!");
        }
    }

    private void updateCurrentCheck(ManuCheckData checkData) {
        CheckCategory category = getCurrentCheckCategory();
        if (category != null) {
            CheckItemResult checkItem = category.getCurrentCheckItem();
            if (checkItem != null) {
                checkItem.updateCheck(checkData);
            } else {
                Log.e(TAG, "checkItem is null, can not updateCheck!!");
            }           
        } else {
            Log.e(TAG, "category[" + mCurrentCategoryIndex + "] is null, can not updateCheck!!");
        }
    }

    private void changeToBackgroundCurrent() {
        CheckCategory category = getCurrentCheckCategory();
        if (category != null) {
            category.changeToBackground();
        } else {
            Log.e(TAG, "category[" + mCurrentCategoryIndex + "] is null, can not onChangeToBackgroundCheck!!");
        }
    }

    /**
     * A background pause takes priority: resumeBackgroundCheck sets CHECKING and re-checks the
     * current category, and changeToForeground is not called in that case.
     */
    private void changeToForegroundCurrent() {
        CheckCategory category = getCurrentCheckCategory();
        if (mCheckStatus == STATUS_PAUSE_BACKGROUND) {
            resumeBackgroundCheck();
        } else if (category != null) {
            category.changeToForeground();
        } else {
            Log.e(TAG, "category[" + mCurrentCategoryIndex + "] is null, can not onChangeToForegroundCheck!!");
        }
    }

    /**
     * Handler side of stopCheck. It stops the category, returns to READY and tears down the
     * handler and CheckTask, but keeps the category list and index, which only reset clears.
     */
    private void stopCurrentCheck() {
        CheckCategory category = getCurrentCheckCategory();
        if (category != null) {
            category.stopCheck();
        } else {
            Log.e(TAG, "category[" + mCurrentCategoryIndex + "] is null, can not stop check!!");
        }

        mCheckStatus = STATUS_READY;
        mLoading = false;
        mCategoriesLoaded = false;
        removeCheckMessages();
        removeBackgroundMessages();
        mHandler = null;
        if (mCheckTask != null) {
            mCheckTask.quit();
        }
    }

    /**
     * Passes through STATUS_FINISH only for a moment, so listeners see STATUS_READY with mFinished
     * true. The handler and CheckTask are then torn down as in a stop.
     */
    private void finishCheck() {
        mCheckStatus = STATUS_FINISH;
        mFinished = true;
        Log.v(TAG, "CategoryManager checkFinish");
        mCheckStatus = STATUS_READY;
        notifyFinishListeners();
        // Finish listeners are called once and then dropped; later listeners are called at once by
        // addCheckFinishListener, because mFinished stays true until reset.
        mCheckFinishListeners.clear();

        mLoading = false;
        mCategoriesLoaded = false;
        removeCheckMessages();
        removeBackgroundMessages();
        mHandler = null;
        if (mCheckTask != null) {
            mCheckTask.quit();
        }
    }

    private void notifyFinishListeners() {
        synchronized (mCheckFinishListeners) {
            for (CheckFinishListener cl : mCheckFinishListeners) {
                cl.onCheckFinish();
            }
        }
    }

    private void notifyCheckStart() {
        synchronized (mCheckStartListeners) {
            for (CheckItemListener cl : mCheckStartListeners) {
                cl.onCheckStart();
            }
        }
    }

    /**
     * Builds the handler on first use. If the CheckTask has no looper, the message is dropped and
     * the run is finished instead, which notifies the finish listeners.
     */
    private void sendCheckMessage(int what) {
        if (mHandler == null) {
            if (mCheckTask == null 
                || mCheckTask.getCheckTaskLooper() == null) {
                Log.e(TAG, "checkTask is null or not start, sendEmptyMessage failed!! what= " + what);
                finishCheck();
                return;
            }
            mHandler = new CheckMessageHandler(this, mCheckTask.getCheckTaskLooper());
        }

        // Run-control messages (start, next, stop, resume, skip, pause, update) each cancel any
        // still-queued run-control message, so only the newest request is acted on, except that
        // skip, pause and update keep a queued next-check so the following category starts. For example, a
        // pause still queued when a resume arrives is dropped and only the resume runs. Background
        // and foreground switches cancel only each other, and MSG_STOP_SERVICE is in neither
        // group, so it is never cancelled here.
        if (what == MSG_START_CHECK
            || what == MSG_NEXT_CHECK
            || what == MSG_STOP_CHECK
            || what == MSG_RESUME_CHECK
            || what == MSG_SKIP_CHECK
            || what == MSG_PAUSE_CHECK 
            || what == MSG_UPDATE_CHECK) {
            //remove old wait check, new check will check
            boolean keepNext = (what == MSG_SKIP_CHECK || what == MSG_PAUSE_CHECK || what == MSG_UPDATE_CHECK)
                && mHandler.hasMessages(MSG_NEXT_CHECK);
            removeCheckMessages();
            if (keepNext) {
                mHandler.sendEmptyMessage(MSG_NEXT_CHECK);
            }
        } else {
            removeBackgroundMessages();
        }
        mHandler.sendEmptyMessage(what);
    }

    /**
     * Follows the same rules as sendCheckMessage but posts a prepared Message so its Bundle
     * reaches the handler; updateCheck sends MSG_UPDATE_CHECK this way.
     */
    private void sendMessage(Message msg) {
        if (mHandler == null) {
            if (mCheckTask == null 
                || mCheckTask.getCheckTaskLooper() == null) {
                Log.e(TAG, "sendMessage failed!! what= " + msg.what);
                finishCheck();
                return;
            }
            mHandler = new CheckMessageHandler(this, mCheckTask.getCheckTaskLooper());
        }
        if (msg.what == MSG_START_CHECK
            || msg.what == MSG_NEXT_CHECK
            || msg.what == MSG_STOP_CHECK
            || msg.what == MSG_RESUME_CHECK
            || msg.what == MSG_SKIP_CHECK
            || msg.what == MSG_PAUSE_CHECK
            || msg.what == MSG_UPDATE_CHECK) {
            //remove old wait check, new check will check
            boolean keepNext = (msg.what == MSG_SKIP_CHECK || msg.what == MSG_PAUSE_CHECK
                || msg.what == MSG_UPDATE_CHECK) && mHandler.hasMessages(MSG_NEXT_CHECK);
            removeCheckMessages();
            if (keepNext) {
                mHandler.sendEmptyMessage(MSG_NEXT_CHECK);
            }
        } else {
            removeBackgroundMessages();
        }
        mHandler.sendMessage(msg);
    }

    /**
     * Removes every queued run-control message (codes 0 to 5 and 8) and leaves switch and
     * stop-service messages in place.
     */
    private void removeCheckMessages() {
        if (mHandler != null) {
            if (mHandler.hasMessages(MSG_START_CHECK)) {
                mHandler.removeMessages(MSG_START_CHECK);
            }
            if (mHandler.hasMessages(MSG_NEXT_CHECK)) {
                mHandler.removeMessages(MSG_NEXT_CHECK);
            }
            if (mHandler.hasMessages(MSG_STOP_CHECK)) {
                mHandler.removeMessages(MSG_STOP_CHECK);
            }
            if (mHandler.hasMessages(MSG_RESUME_CHECK)) {
                mHandler.removeMessages(MSG_RESUME_CHECK);
            }
            if (mHandler.hasMessages(MSG_SKIP_CHECK)) {
                mHandler.removeMessages(MSG_SKIP_CHECK);
            }
            if (mHandler.hasMessages(MSG_PAUSE_CHECK)) {
                mHandler.removeMessages(MSG_PAUSE_CHECK);
            }
            if (mHandler.hasMessages(MSG_UPDATE_CHECK)) {
                mHandler.removeMessages(MSG_UPDATE_CHECK);
            }
        }
    }

    private void removeBackgroundMessages() {
        if (mHandler != null) {
            if (mHandler.hasMessages(MSG_CHANG_TO_BACKGROUND_CHECK)) {
                mHandler.removeMessages(MSG_CHANG_TO_BACKGROUND_CHECK);
            }
            if (mHandler.hasMessages(MSG_CHANG_TO_FOREGROUND_CHECK)) {
                mHandler.removeMessages(MSG_CHANG_TO_FOREGROUND_CHECK);
            }
        }
    }

    /**
     * Besides the range test, rejects a null or empty list, and logs the index and the list
     * contents when it fails.
     */
    private boolean isValidCategoryIndex(int categoryIndex) {
        if (mCategories != null && mCategories.size() > 0
                && categoryIndex >= 0 && categoryIndex < mCategories.size()) {
            return true;
        }
        Log.w(TAG, "index is Invaild! index is " + categoryIndex + " " + mCategories);
        return false;
    }

    private boolean isValidParentIndex(int parentIndex) {
        if (mParentKeys != null && mParentKeys.size() > 0
                && parentIndex >= 0 && parentIndex < mParentKeys.size()) {
            return true;
        }
        Log.w(TAG, "ParentIndex is Invaild! index is " + parentIndex);
        return false;
    }

    /**
     * Posts MSG_STOP_SERVICE after 500 ms, but only while a handler exists, that is from the first
     * posted message until the next finish, stop or reset. Each call queues another message, and
     * one cancelStopService removes them all.
     */
    public void scheduleStopService() {
        if (sInstance.mHandler != null) {
            sInstance.mHandler.sendEmptyMessageDelayed(MSG_STOP_SERVICE, SERVICE_SCHEDULE_DELAY_TIME);
        }
    }

    public void cancelStopService() {
        if (sInstance.mHandler != null) {
            sInstance.mHandler.removeMessages(MSG_STOP_SERVICE);
        }
    }

    /**
     * Handles messages on the CheckTask looper; StaticHandler passes the manager in as an Object,
     * which is cast back here.
     */
    private static class CheckMessageHandler extends StaticHandler {
        public CheckMessageHandler(CheckCategoryManager manager, Looper looper) {
            super(manager, looper);
        }

        @Override
        public void handleMessage(Message msg, Object manager) {
            dispatchMessage(msg, (CheckCategoryManager) manager);
        }

        public void dispatchMessage(Message msg, CheckCategoryManager manager) {
            switch (msg.what) {
                // Posts MSG_NEXT_CHECK directly, bypassing sendCheckMessage, so no queued message
                // is cancelled.
                case MSG_START_CHECK:
                    manager.mCheckStatus = STATUS_CHECKING;
                    sendEmptyMessage(MSG_NEXT_CHECK);
                    break;

                case MSG_NEXT_CHECK:
                    manager.checkCurrentCategory();
                    break;

                case MSG_STOP_CHECK:
                    manager.stopCurrentCheck();
                    break;

                case MSG_RESUME_CHECK:
                    manager.resumeCurrentCategory();
                    break;

                case MSG_SKIP_CHECK:
                    manager.skipCurrentCategory();
                    break;

                case MSG_PAUSE_CHECK:
                    manager.pauseCurrentCategory();
                    break;

                case MSG_CHANG_TO_BACKGROUND_CHECK:
                    manager.changeToBackgroundCurrent();
                    break;

                case MSG_CHANG_TO_FOREGROUND_CHECK:
                    manager.changeToForegroundCurrent();
                    // AndroidVersionUtils is told the app is in the foreground on every foreground
                    // switch, after the current category has been handled.
                    AndroidVersionUtils.onAppForeground(PostmanApplication.getAppContext());
                    break;
                case MSG_UPDATE_CHECK:
                    manager.updateCurrentCheck((ManuCheckData) msg.getData().getParcelable("update_check_data_key"));
                    break;

                // stopCheck posts MSG_STOP_CHECK only if a run is active. That message is queued
                // behind this one on the same looper, so the service stop request is made before
                // the category is stopped.
                case MSG_STOP_SERVICE:
                    manager.stopCheck();
                    Intent intent = new Intent();
                    intent.setClass(manager.mContext, RealtimeCheckService.class);
                    manager.mContext.stopService(intent);
                    break;

                default:
                    break;
            }
        }
    }
}
