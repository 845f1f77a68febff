/*
 * Drives a foreground device check as an ordered run over check categories, one category at a
 * time, on the looper of a CheckTask thread. Callers first load categories with initCheckData,
 * then call startCheck; from then on each public control call (skip, pause, resume, stop, update,
 * background change) only changes checkStatus and queues a numbered message. The nested
 * CheckManagerHandler turns each message back into a call on the current category. Categories
 * report completion through onCategoryChanged, which advances currentIndex and queues the next
 * start, or calls finishCheck after the last one. Several listener lists, each locked on itself,
 * fan out data-init, category, item-update, finish and activity lifecycle events to the UI.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.common.view.IActivityRelaunchListener;
import com.oplus.postmanservice.common.view.ICheckLifecycleObserver;
import com.oplus.postmanservice.detect.realtime.checkcategory.ICheckItemUpdate;
import com.oplus.postmanservice.detect.realtime.checkitem.ICheckDataUpdate;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detectrepairengine.detect.ICheckFinished;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.DetectService;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkcategory.CheckCategory;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkcategory.CheckCategoryFactory;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkitem.CheckItem;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkitem.ICheckCategoryMediator;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.permission.PermissionKeeper;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.data.CompleteCheckData;
import com.tencent.shadow.core.runtime.ShadowActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CheckCategoryManager
implements ICheckCategoryMediator,
ICheckDataInitFinished,
ICheckDataUpdate,
ICheckLifecycleObserver {
    private static final String TAG = "CheckCategoryManager";
    /**
     * Set by finishCheck and cleared only by reset, so a finish listener added after the run ended
     * is still called at once.
     */
    public volatile boolean checkFinished;
    public ArrayList<ICheckCategoryUpdate> categoryUpdateListeners;
    public Context appContext;
    public List checkDataList;
    /**
     * True once categories are loaded, either by initCheckData or by onDataInitFinished; nearly
     * every getter returns null, 0 or an empty result while it is false.
     */
    public volatile boolean dataInitFinished;
    /**
     * Set when initCheckData begins; cleared again by finishCheck, stopCategoryCheck and reset.
     */
    public volatile boolean dataInitStarted;
    public ArrayList<ICheckFinished> checkFinishedListeners;
    /**
     * Last foreground/background state passed to setAppBackground, compared against the new value
     * to decide whether message 6 or 7 is queued.
     */
    public volatile boolean inBackground;
    /**
     * Check order of the run: currentIndex points into this list, and addCategory keeps keys
     * unique.
     */
    public ArrayList<CheckCategory> checkCategories;
    /**
     * Distinct getParentOrKey values in first-seen order. For example, categories A(parent P),
     * B(parent P) and C(no parent) give [P, C], so two parent groups.
     */
    public ArrayList<String> parentKeys;
    public ArrayList<ICheckDataInitFinished> dataInitListeners;
    public ArrayList<ICheckDataUpdate> checkItemUpdateListeners;
    public ArrayList<IActivityRelaunchListener> activityRelaunchListeners;
    public ArrayList<ICheckLifecycleObserver> lifecycleObservers;
    /**
     * Set in onCreate while a run is active and consumed by the next onResume, so relaunch
     * listeners fire once per recreated activity.
     */
    public boolean pendingRelaunch;
    /**
     * Run state as used here: 0 idle, 1 started, 2 checking, 3 finishing, 4 stop requested, 6
     * paused, 7 held in background. Public calls check it before queuing any message.
     */
    public int checkStatus;
    /**
     * Position in checkCategories of the category being checked; -1 until startCheck sets it to 0,
     * and it may equal size() just before finishCheck.
     */
    public int currentIndex;
    /**
     * Created lazily by the send methods on checkTask's looper and set back to null when a run
     * finishes, stops or resets, so the next send builds a new handler.
     */
    public CheckManagerHandler checkHandler;
    /**
     * Thread whose looper runs the handler; startCheck starts it before the first message is sent,
     * and finishCheck quits it.
     */
    public CheckTask checkTask;
    /**
     * Single shared manager returned by getInstance. cancelDelayedStop and scheduleDelayedStop
     * read the handler through it rather than through this.
     */
    public static volatile CheckCategoryManager instance;
    /**
     * Category or parent keys listed here are skipped in runCategoryCheck. startCheck stores them
     * as allowed and empties the list first, while startCheckWithoutPermissions leaves them in
     * place.
     */
    public List<String> pendingPermissions;

    /**
     * The first call creates the manager from the given context's application context; every later
     * call returns that same object and ignores its argument.
     */
    public static CheckCategoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new CheckCategoryManager(context);
        }
        return instance;
    }

    public CheckCategoryManager(Context context) {
        this.checkStatus = 0;
        this.currentIndex = -1;
        this.pendingPermissions = new ArrayList<String>();
        this.checkTask = CheckTask.obtain();
        this.checkCategories = new ArrayList();
        this.parentKeys = new ArrayList();
        this.appContext = context.getApplicationContext();
        this.inBackground = false;
        this.dataInitStarted = false;
        this.dataInitFinished = false;
        this.checkFinished = false;
        this.categoryUpdateListeners = new ArrayList();
        this.checkFinishedListeners = new ArrayList();
        this.dataInitListeners = new ArrayList();
        this.checkItemUpdateListeners = new ArrayList();
        this.activityRelaunchListeners = new ArrayList();
        this.lifecycleObservers = new ArrayList();
    }

    /**
     * Besides the duplicate check, registers this manager as the category's mediator so it can
     * report completion through onCategoryChanged, and adds its parent-or-key to parentKeys only
     * if that key is new. A null category is dropped without effect.
     */
    public final void addCategory(CheckCategory category) {
        for (CheckCategory cat : this.checkCategories) {
            // Categories are unique by key. A later one with the same key is ignored, and a null
            // key never counts as a duplicate.
            if (cat == null || cat.getKey() == null || category == null || category.getKey() == null || !TextUtils.equals(cat.getKey(), category.getKey())) continue;
            return;
        }
        if (category != null) {
            category.setMediator(this);
            this.checkCategories.add(category);
            if (!this.parentKeys.contains(category.getParentOrKey())) {
                this.parentKeys.add(category.getParentOrKey());
            }
        }
    }

    /**
     * Each add/remove pair below locks on the list itself, so registering can run concurrently
     * with a notify loop that holds the same lock; adding an existing listener or removing an
     * absent one does nothing.
     */
    public void addCategoryUpdateListener(ICheckCategoryUpdate listener) {
        ArrayList<ICheckCategoryUpdate> arrayList = this.categoryUpdateListeners;
        synchronized (arrayList) {
            if (!this.categoryUpdateListeners.contains(listener)) {
                this.categoryUpdateListeners.add(listener);
            }
        }
    }

    public void removeCategoryUpdateListener(ICheckCategoryUpdate listener) {
        ArrayList<ICheckCategoryUpdate> arrayList = this.categoryUpdateListeners;
        synchronized (arrayList) {
            if (this.categoryUpdateListeners.contains(listener)) {
                this.categoryUpdateListeners.remove(listener);
            }
        }
    }

    /**
     * After data init has finished, the listener is called at once and never stored; before that
     * it is queued until onDataInitFinished runs it and empties the queue.
     */
    public void addDataInitFinishedListener(ICheckDataInitFinished listener) {
        ArrayList<ICheckDataInitFinished> arrayList = this.dataInitListeners;
        synchronized (arrayList) {
            if (this.dataInitFinished) {
                if (listener != null) {
                    listener.onDataInitFinished();
                }
            } else if (!this.dataInitListeners.contains(listener)) {
                this.dataInitListeners.add(listener);
            }
        }
    }

    public void removeDataInitFinishedListener(ICheckDataInitFinished listener) {
        ArrayList<ICheckDataInitFinished> arrayList = this.dataInitListeners;
        synchronized (arrayList) {
            if (this.dataInitListeners.contains(listener)) {
                this.dataInitListeners.remove(listener);
            }
        }
    }

    public void addCheckItemUpdateListener(ICheckDataUpdate listener) {
        ArrayList<ICheckDataUpdate> arrayList = this.checkItemUpdateListeners;
        synchronized (arrayList) {
            if (!this.checkItemUpdateListeners.contains(listener)) {
                this.checkItemUpdateListeners.add(listener);
            }
        }
    }

    public void addActivityRelaunchListener(IActivityRelaunchListener listener) {
        ArrayList<IActivityRelaunchListener> arrayList = this.activityRelaunchListeners;
        synchronized (arrayList) {
            if (!this.activityRelaunchListeners.contains(listener)) {
                this.activityRelaunchListeners.add(listener);
            }
        }
    }

    public void removeActivityRelaunchListener(IActivityRelaunchListener listener) {
        ArrayList<IActivityRelaunchListener> arrayList = this.activityRelaunchListeners;
        synchronized (arrayList) {
            if (this.activityRelaunchListeners.contains(listener)) {
                this.activityRelaunchListeners.remove(listener);
            }
        }
    }

    public void addLifecycleObserver(ICheckLifecycleObserver listener) {
        ArrayList<ICheckLifecycleObserver> arrayList = this.lifecycleObservers;
        synchronized (arrayList) {
            if (!this.lifecycleObservers.contains(listener)) {
                this.lifecycleObservers.add(listener);
            }
        }
    }

    public void removeLifecycleObserver(ICheckLifecycleObserver listener) {
        ArrayList<ICheckLifecycleObserver> arrayList = this.lifecycleObservers;
        synchronized (arrayList) {
            if (this.lifecycleObservers.contains(listener)) {
                this.lifecycleObservers.remove(listener);
            }
        }
    }

    public void removeCheckItemUpdateListener(ICheckDataUpdate listener) {
        ArrayList<ICheckDataUpdate> arrayList = this.checkItemUpdateListeners;
        synchronized (arrayList) {
            if (this.checkItemUpdateListeners.contains(listener)) {
                this.checkItemUpdateListeners.remove(listener);
            }
        }
    }

    /**
     * Unlike the data-init listener, a listener added after the check has finished is called
     * immediately and is still kept in the list. Any earlier ShadowActivity listener is dropped
     * first, so a recreated activity takes the place of its old instance.
     */
    public void addCheckFinishedListener(ICheckFinished listener) {
        ArrayList<ICheckFinished> arrayList = this.checkFinishedListeners;
        synchronized (arrayList) {
            if (this.checkFinished && listener != null) {
                listener.onCheckFinished();
            }
            // only one ShadowActivity listener is kept at a time
            if (listener instanceof ShadowActivity) {
                Iterator<ICheckFinished> it = this.checkFinishedListeners.iterator();
                while (it.hasNext()) {
                    if (!(it.next() instanceof ShadowActivity)) continue;
                    it.remove();
                }
            }
            if (!this.checkFinishedListeners.contains(listener)) {
                this.checkFinishedListeners.add(listener);
            }
        }
    }

    public void removeCheckFinishedListener(ICheckFinished listener) {
        ArrayList<ICheckFinished> arrayList = this.checkFinishedListeners;
        synchronized (arrayList) {
            if (this.checkFinishedListeners.contains(listener)) {
                this.checkFinishedListeners.remove(listener);
            }
        }
    }

    /**
     * Returns null before data init finishes or while currentIndex is out of range, for example -1
     * before startCheck or size() once the last category has completed.
     */
    public CheckCategory getCurrentCategory() {
        if (!this.isDataInitFinished()) {
            return null;
        }
        if (this.isValidCategoryIndex(this.currentIndex) && this.checkCategories != null) {
            return this.checkCategories.get(this.currentIndex);
        }
        Log.e(TAG, "getCurrentCheckCategory is null");
        return null;
    }

    public CheckItem getCurrentCheckItem() {
        CheckItem checkItem = null;
        CheckCategory category = this.getCurrentCategory();
        if (category != null) {
            checkItem = category.getCurrentCheckItem();
        }
        return checkItem;
    }

    /**
     * Returns the first category whose key equals the given key, using TextUtils.equals; null keys
     * match each other, and a miss returns null and is logged.
     */
    public CheckCategory getCategoryByName(String key) {
        CheckCategory category = null;
        if (!this.isDataInitFinished()) {
            return null;
        }
        if (this.checkCategories != null) {
            for (CheckCategory index : this.checkCategories) {
                if (index == null || !TextUtils.equals(index.getKey(), key)) continue;
                category = index;
                break;
            }
        }
        if (category == null) {
            Log.e(TAG, "getCheckCategory: " + key + " is null");
        }
        return category;
    }

    /**
     * Both counts read 0 until data init finishes, even if categories have already been added.
     */
    public int getCategoryCount() {
        if (this.isDataInitFinished()) {
            return this.checkCategories.size();
        }
        Log.w(TAG, "check data init not finished! return size 0");
        return 0;
    }

    public int getParentKeyCount() {
        if (this.isDataInitFinished()) {
            return this.parentKeys.size();
        }
        Log.w(TAG, "check data init not finished! return parentKey size 0");
        return 0;
    }

    public ArrayList getCategories() {
        return this.checkCategories;
    }

    /**
     * Maps a category index to the position of its parent-or-key in parentKeys. With parentKeys
     * [P, C], the third category C gives 1. Any invalid index, null category or missing key gives
     * 0.
     */
    public int getParentIndex(int catIndex) {
        if (!this.isDataInitFinished()) {
            return 0;
        }
        int ret = 0;
        if (this.isValidCategoryIndex(catIndex) && this.checkCategories != null) {
            CheckCategory category = this.checkCategories.get(catIndex);
            if (category != null) {
                String parent = category.getParentOrKey();
                ret = this.parentKeys.indexOf(parent);
                ret = this.isValidParentIndex(ret) ? ret : 0;
            }
        }
        return ret;
    }

    /**
     * Returns currentIndex itself, not a parent position; it is 0 while idle, before init
     * finishes, or when the index is out of range.
     */
    public int getCurrentParentIndex() {
        if (this.isDataInitFinished()) {
            if (this.checkStatus == 0) {
                return 0;
            }
            if (this.isValidCategoryIndex(this.currentIndex)) {
                return this.currentIndex;
            }
        }
        return 0;
    }

    /**
     * Builds the display data for one category. checkStatus holds the 1-based parent position and
     * resultCode holds the parent count, so with parentKeys [P, C] category C gets 2 and 2.
     * Returns null for an invalid index, unfinished init, a null category or a category without
     * items.
     */
    public CompleteCheckData getCompleteCheckData(int categoryIndex) {
        if (!this.isValidCategoryIndex(categoryIndex)) {
            return null;
        }
        if (this.isDataInitFinished()) {
            CompleteCheckData data = new CompleteCheckData();
            CheckCategory category = this.checkCategories.get(categoryIndex);
            if (category == null) {
                return null;
            }
            data.categoryKey = category.getKey();
            data.categoryName = category.getTitle();
            data.checkStatus = this.getParentIndex(categoryIndex) + 1;
            data.resultCode = this.getParentKeyCount();
            data.categoryIndex = category.getIcon();
            data.categoryTitle = category.getTailTitle();
            ArrayList items = category.getCheckItems();
            if (items == null || items.size() == 0) {
                Log.e(TAG, "getCheckDate is null, checkItemList is empty!");
                return null;
            }
            // Items with a non-empty check title contribute only that title; the others get a full
            // CheckItemData entry. The completed flag is overwritten on every pass, so only the
            // last item decides it, using the skip helper instead of the item's own detection flag
            // when the after-repair state is on.
            Iterator<CheckItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                CheckItem checkItem = iterator.next();
                String itemKey = checkItem.getCheckTitle();
                if (!TextUtils.isEmpty(itemKey)) {
                    data.addItemKey(itemKey);
                } else {
                    CompleteCheckData.CheckItemData item = new CompleteCheckData.CheckItemData();
                    item.itemKey = checkItem.getCheckKey();
                    item.itemTitle = checkItem.getItemTitle();
                    item.itemIndex = checkItem.uiState;
                    item.checkResult = checkItem.getCheckResult();
                    data.addCheckItemData(item);
                }
                data.completed = checkItem.isDetectionAllowed();
                Log.d(TAG, "current DetectFilter.getAfterRepairState():" + DetectFilter.getAfterRepairState());
                if (!DetectFilter.getAfterRepairState()) continue;
                data.completed = ShowSkipButtonHelper.isSkipSupported(this.appContext, checkItem);
            }
            return data;
        }
        return null;
    }

    /**
     * One entry per category in index order; an entry is null wherever getCompleteCheckData
     * returns null, so the list size always equals getCategoryCount.
     */
    public ArrayList<CompleteCheckData> getAllCompleteCheckData() {
        if (this.isDataInitFinished()) {
            ArrayList<CompleteCheckData> dataList = new ArrayList<CompleteCheckData>();
            int size = this.getCategoryCount();
            for (int i = 0; i < size; ++i) {
                CompleteCheckData checkData = this.getCompleteCheckData(i);
                dataList.add(checkData);
            }
            return dataList;
        }
        return null;
    }

    public final boolean isValidCategoryIndex(int index) {
        if (this.checkCategories != null && this.checkCategories.size() > 0 && index >= 0 && index < this.checkCategories.size()) {
            return true;
        }
        Log.w(TAG, "index is Invaild! index is " + index + " " + this.checkCategories);
        return false;
    }

    public final boolean isValidParentIndex(int index) {
        if (this.parentKeys != null && this.parentKeys.size() > 0 && index >= 0 && index < this.parentKeys.size()) {
            return true;
        }
        Log.w(TAG, "ParentIndex is Invaild! index is " + index);
        return false;
    }

    /**
     * Messages are queued only during a live run (status not 0, 3 or 4) and only on a real change:
     * front to back queues 6 and back to front queues 7. The flag is updated in every case.
     */
    public synchronized void setAppBackground(boolean inBack) {
        Log.v(TAG, "setAppBackground from " + (this.inBackground ? "back" : "front") + " to " + (inBack ? "back" : "front"));
        if (this.checkStatus != 0 && this.checkStatus != 4 && this.checkStatus != 3) {
            if (!this.inBackground && inBack) {
                this.sendCheckMessage(6);
            } else if (this.inBackground && !inBack) {
                this.sendCheckMessage(7);
            }
        }
        this.inBackground = inBack;
    }

    public synchronized boolean isAppInBackground() {
        return this.inBackground;
    }

    public boolean isDataInitFinished() {
        return this.dataInitFinished;
    }

    public boolean isDataInitStarted() {
        return this.dataInitStarted;
    }

    /**
     * Listeners run under the list lock and the list is then emptied, so each one is called at
     * most once per init; initCheckData sets the flag directly and does not run them.
     */
    @Override
    public void onDataInitFinished() {
        this.dataInitFinished = true;
        ArrayList<ICheckDataInitFinished> arrayList = this.dataInitListeners;
        synchronized (arrayList) {
            for (ICheckDataInitFinished listener : this.dataInitListeners) {
                listener.onDataInitFinished();
            }
            this.dataInitListeners.clear();
        }
    }

    /**
     * Mediator callback from a category that has completed. It acts only in status 1 or 2; in
     * status 7, for example, the index is not advanced. Queuing message 0 makes the next category
     * start on the handler thread instead of inside the category's callback.
     */
    @Override
    public void onCategoryChanged() {
        Log.d(TAG, "onNextCheckCategory status:" + this.checkStatus);
        if (this.checkStatus != 2 && this.checkStatus != 1) {
            Log.e(TAG, "mCheckStatus is not STATUS_CHECKING, onNextCheck interrupt!");
            return;
        }
        ++this.currentIndex;
        Log.v(TAG, "CategoryManager--onNextCheckCategory");
        // After the last category, for example index 3 of 3, the run ends; otherwise listeners are
        // told about the new category first, when any are registered, and message 0 is queued in
        // both branches.
        if (this.currentIndex >= this.checkCategories.size()) {
            this.finishCheck();
        } else if (this.categoryUpdateListeners != null && this.categoryUpdateListeners.size() > 0) {
            this.notifyCategoryUpdate();
            this.sendCheckMessage(0);
        } else {
            this.sendCheckMessage(0);
        }
    }

    /**
     * Tears the whole run down: finish listeners are told first and then cleared, the init flags
     * are reset so categories must be loaded again before getters answer, queued messages and the
     * handler are dropped, and the worker thread is quit. The category list itself is kept until
     * reset.
     */
    public final void finishCheck() {
        this.checkStatus = 3;
        this.checkFinished = true;
        Log.v(TAG, "CategoryManager checkFinish");
        this.checkStatus = 0;
        this.notifyCheckFinished();
        this.checkFinishedListeners.clear();
        this.dataInitStarted = false;
        this.dataInitFinished = false;
        this.removeCheckMessages();
        this.removeStopMessages();
        this.checkHandler = null;
        if (this.checkTask != null) {
            this.checkTask.quitThread();
        }
    }

    /**
     * Runs on the handler thread for message 1. A null current category counts as completed and
     * goes straight to onCategoryChanged, which advances the index.
     */
    public final void runCategoryCheck() {
        CheckCategory category = this.getCurrentCategory();
        if (category != null) {
            // categories whose permission is still pending are skipped
            if (!this.pendingPermissions.isEmpty() && (this.pendingPermissions.contains(category.getKey()) || this.pendingPermissions.contains(category.getParent()))) {
                category.skipCategory();
                return;
            }
            category.startCheck();
        } else {
            Log.e(TAG, "category[" + this.currentIndex + "] is null, check next!");
            this.onCategoryChanged();
        }
    }

    /**
     * Handles message 4. A current item that does not allow detection blocks the skip. isSkipped
     * is checked again under the category's lock so that two skips racing for one category call
     * skipCategory only once.
     */
    public final void skipCheckMessage() {
        CheckCategory category = this.getCurrentCategory();
        if (category != null) {
            CheckItem checkItem = category.getCurrentCheckItem();
            if (checkItem != null && !checkItem.isDetectionAllowed()) {
                Log.i(TAG, "ignore skip check " + category.getKey());
                return;
            }
            Log.d(TAG, "onSkipCheck current category is " + category.getKey());
            if (!category.isSkipped()) {
                synchronized (category) {
                    if (!category.isSkipped()) {
                        category.skipCategory();
                    } else {
                        Log.d(TAG, "synchronized onSkipCheck current category is skip working!!");
                    }
                }
            } else {
                Log.d(TAG, "onSkipCheck current category is skip working!!");
            }
        } else {
            Log.e(TAG, "category[" + this.currentIndex + "] is null, can not skip!!");
        }
    }

    private void pauseCategoryCheck() {
        CheckCategory category = this.getCurrentCategory();
        if (category != null) {
            category.pauseCheck();
        } else {
            Log.e(TAG, "category[" + this.currentIndex + "] is null, can not pause!!");
        }
    }

    private void resumeCategoryCheck() {
        CheckCategory category = this.getCurrentCategory();
        if (category != null) {
            category.resumeCheck();
        } else {
            Log.e(TAG, "category[" + this.currentIndex + "] is null, can not resume!!");
        }
    }

    /**
     * Handles message 2 and puts the manager back to idle, with init flags cleared and the handler
     * dropped. Unlike finishCheck it does not quit the thread, notify finish listeners or set
     * checkFinished.
     */
    public final void stopCategoryCheck() {
        CheckCategory category = this.getCurrentCategory();
        if (category != null) {
            category.stopCategory();
        } else {
            Log.e(TAG, "category[" + this.currentIndex + "] is null, can not stop check!!");
        }
        this.checkStatus = 0;
        this.dataInitStarted = false;
        this.dataInitFinished = false;
        this.removeCheckMessages();
        this.removeStopMessages();
        this.checkHandler = null;
    }

    public final void onChangeToBackgroundCheck() {
        CheckCategory category = this.getCurrentCategory();
        if (category != null) {
            category.changeToBackground();
        } else {
            Log.e(TAG, "category[" + this.currentIndex + "] is null, can not onChangeToBackgroundCheck!!");
        }
    }

    /**
     * A run held by pauseBackgroundCheck (status 7) is restarted through resumeBackgroundCheck,
     * which queues message 0 for the same index; any other state just tells the category it is in
     * the foreground again.
     */
    public final void onChangeToForegroundCheck() {
        CheckCategory category = this.getCurrentCategory();
        if (this.checkStatus == 7) {
            this.resumeBackgroundCheck();
        } else if (category != null) {
            category.changeToForeground();
        } else {
            Log.e(TAG, "category[" + this.currentIndex + "] is null, can not onChangeToForegroundCheck!!");
        }
    }

    /**
     * Handles message 8 by passing the manual data to the current item of the current category; a
     * missing category or item only logs.
     */
    private void updateCategoryCheck(ManuCheckData data) {
        CheckCategory category = this.getCurrentCategory();
        if (category != null) {
            CheckItem checkItem = category.getCurrentCheckItem();
            if (checkItem != null) {
                checkItem.updateManuData(data);
            } else {
                Log.e(TAG, "checkItem is null, can not updateCheck!!");
            }
        } else {
            Log.e(TAG, "category[" + this.currentIndex + "] is null, can not updateCheck!!");
        }
    }

    /**
     * Data init is marked finished only for non-null input; with null, the flag stays false, but
     * CheckDataHolder is still initialised. Categories go through addCategory, so duplicate keys
     * in the factory result are dropped.
     */
    public synchronized void initCheckData(List checkData) {
        this.dataInitStarted = true;
        if (checkData != null) {
            this.checkDataList = checkData;
            CheckCategoryFactory factory = new CheckCategoryFactory(ContextUtils.getContext());
            ArrayList<CheckCategory> categories = factory.getCategoryList(checkData, false);
            if (categories != null) {
                for (CheckCategory category : categories) {
                    this.addCategory(category);
                }
            }
            this.dataInitFinished = true;
        }
        CheckDataHolder.getInstance(this.appContext).init();
    }

    public void resetCategoryIndex() {
        this.currentIndex = 0;
    }

    /**
     * The control calls below lock on this while reading and changing checkStatus. Skip is
     * accepted only in status 1 or 2; pause goes 2 to 6 with message 5, and resume goes 6 to 2
     * with message 3.
     */
    public void skipCheck() {
        synchronized (this) {
            Log.d(TAG, "skipCheck status:" + this.checkStatus);
            if (this.checkStatus == 2 || this.checkStatus == 1) {
                Log.v(TAG, "skipCheck category index is " + this.currentIndex);
                this.sendCheckMessage(4);
            }
        }
    }

    public void pauseCheck() {
        synchronized (this) {
            if (this.checkStatus == 2) {
                Log.v(TAG, "pauseCheck category index is " + this.currentIndex);
                this.checkStatus = 6;
                this.sendCheckMessage(5);
            }
        }
    }

    public void resumeCheck() {
        synchronized (this) {
            if (this.checkStatus == 6) {
                Log.v(TAG, "resumeCheck category index is " + this.currentIndex);
                this.checkStatus = 2;
                this.sendCheckMessage(3);
            }
        }
    }

    /**
     * Only changes the status to 7 and queues nothing; the current category keeps going, but
     * onCategoryChanged will not advance past it until resumeBackgroundCheck or
     * onChangeToForegroundCheck queues message 0 again.
     */
    public void pauseBackgroundCheck() {
        synchronized (this) {
            if (this.checkStatus == 2) {
                Log.v(TAG, "pauseBackgroundCheck category index is " + this.currentIndex);
                this.checkStatus = 7;
            }
        }
    }

    public void resumeBackgroundCheck() {
        synchronized (this) {
            if (this.checkStatus == 7) {
                Log.v(TAG, "resumeBackgroundCheck category index is " + this.currentIndex);
                this.checkStatus = 2;
                this.sendCheckMessage(0);
            }
        }
    }

    /**
     * Queues message 0 for the current index without checking status, then tells category
     * listeners; used to run the current category again.
     */
    public void restartCheck() {
        this.sendCheckMessage(0);
        this.notifyCategoryUpdate();
    }

    /**
     * Both notify loops hold the list's lock while calling out, so a listener that adds or removes
     * itself from the same list during the callback changes the list while it is being iterated.
     */
    public final void notifyCategoryUpdate() {
        ArrayList<ICheckCategoryUpdate> arrayList = this.categoryUpdateListeners;
        synchronized (arrayList) {
            for (ICheckCategoryUpdate listener : this.categoryUpdateListeners) {
                listener.onCategoryChanged();
            }
        }
    }

    public final void notifyCheckFinished() {
        ArrayList<ICheckFinished> arrayList = this.checkFinishedListeners;
        synchronized (arrayList) {
            for (ICheckFinished listener : this.checkFinishedListeners) {
                listener.onCheckFinished();
            }
        }
    }

    /**
     * Relays an item data update to every registered item listener, under that list's lock.
     */
    @Override
    public void onDataUpdate(String c2Key, String c3Key, ManuCheckData data) {
        ArrayList<ICheckDataUpdate> arrayList = this.checkItemUpdateListeners;
        synchronized (arrayList) {
            for (ICheckDataUpdate checkItemUpdateListener : this.checkItemUpdateListeners) {
                checkItemUpdateListener.onDataUpdate(c2Key, c3Key, data);
            }
        }
    }

    /**
     * Creates the handler on first use. If the worker thread has no looper yet, the send fails and
     * the whole run is finished, which is why startCheck starts the thread before sending message
     * 0.
     */
    public final void sendCheckMessage(int msgWhat) {
        if (this.checkHandler == null) {
            if (this.checkTask == null || this.checkTask.getLooper() == null) {
                Log.e(TAG, "checkTask is null or not start, sendEmptyMessage failed!! what= " + msgWhat);
                this.finishCheck();
                return;
            }
            this.checkHandler = new CheckManagerHandler(this, this.checkTask.getLooper());
        }
        // drop pending messages of the same group before queuing the new one
        if (msgWhat == 0 || msgWhat == 1 || msgWhat == 2 || msgWhat == 3 || msgWhat == 4 || msgWhat == 5 || msgWhat == 8) {
            this.removeCheckMessages();
        } else {
            this.removeStopMessages();
        }
        this.checkHandler.sendEmptyMessage(msgWhat);
    }

    /**
     * Same lazy handler setup and failure handling as sendCheckMessage, for messages that carry
     * data.
     */
    public final void sendCheckMessageObject(Message msg) {
        if (this.checkHandler == null) {
            if (this.checkTask == null || this.checkTask.getLooper() == null) {
                Log.e(TAG, "sendMessage failed!! what= " + msg.what);
                this.finishCheck();
                return;
            }
            this.checkHandler = new CheckManagerHandler(this, this.checkTask.getLooper());
        }
        // Uses the same grouping as sendCheckMessage. Keep both lists in step with
        // removeCheckMessages and removeStopMessages. An update keeps a queued start of the next
        // category (0 or 1), so the run goes on.
        if (msg.what == 0 || msg.what == 1 || msg.what == 2 || msg.what == 3 || msg.what == 4 || msg.what == 5 || msg.what == 8) {
            // Example: while message 0 is queued, an update arrives; 0 is removed with the rest of
            // the group and then queued again ahead of the update, so the next category still
            // starts and then receives the data.
            boolean keepNext = msg.what == 8 && this.checkHandler.hasMessages(0);
            boolean keepRun = msg.what == 8 && this.checkHandler.hasMessages(1);
            this.removeCheckMessages();
            if (keepNext) {
                this.checkHandler.sendEmptyMessage(0);
            }
            if (keepRun) {
                this.checkHandler.sendEmptyMessage(1);
            }
        } else {
            this.removeStopMessages();
        }
        this.checkHandler.sendMessage(msg);
    }

    /**
     * Clears the check group 0–5 and 8. Stop-group messages and the delayed message 9 are left in
     * place; only cancelDelayedStop removes 9.
     */
    public final void removeCheckMessages() {
        if (this.checkHandler != null) {
            if (this.checkHandler.hasMessages(0)) {
                this.checkHandler.removeMessages(0);
            }
            if (this.checkHandler.hasMessages(1)) {
                this.checkHandler.removeMessages(1);
            }
            if (this.checkHandler.hasMessages(2)) {
                this.checkHandler.removeMessages(2);
            }
            if (this.checkHandler.hasMessages(3)) {
                this.checkHandler.removeMessages(3);
            }
            if (this.checkHandler.hasMessages(4)) {
                this.checkHandler.removeMessages(4);
            }
            if (this.checkHandler.hasMessages(5)) {
                this.checkHandler.removeMessages(5);
            }
            if (this.checkHandler.hasMessages(8)) {
                this.checkHandler.removeMessages(8);
            }
        }
    }

    /**
     * Clears the stop group, the background and foreground switch messages 6 and 7.
     */
    public final void removeStopMessages() {
        if (this.checkHandler != null) {
            if (this.checkHandler.hasMessages(6)) {
                this.checkHandler.removeMessages(6);
            }
            if (this.checkHandler.hasMessages(7)) {
                this.checkHandler.removeMessages(7);
            }
        }
    }

    /**
     * Saves the pending keys as allowed and empties the list before starting, so no category is
     * skipped for permissions in this run. A start is accepted only from status 0, and message 0
     * then prepares category 0.
     */
    public void startCheck() {
        synchronized (this) {
            if (!this.pendingPermissions.isEmpty()) {
                PermissionKeeper.saveAllowedCategories(this.appContext, this.pendingPermissions);
                this.pendingPermissions.clear();
            }
            if (this.checkStatus == 0) {
                Log.v(TAG, "startCheck category size is " + this.checkCategories.size() + ", parent size is " + this.parentKeys.size());
                this.checkStatus = 1;
                this.currentIndex = 0;
                this.checkTask.startThread();
                this.sendCheckMessage(0);
            }
        }
    }

    /**
     * Entries are matched against category keys and parent keys in runCategoryCheck.
     */
    public void addPendingPermissions(List<String> pendingPermissions) {
        this.pendingPermissions.addAll(pendingPermissions);
    }

    /**
     * Same start sequence as startCheck, but pending keys are kept, so matching categories are
     * skipped as they come up.
     */
    public void startCheckWithoutPermissions() {
        synchronized (this) {
            if (this.checkStatus == 0) {
                Log.v(TAG, "startCheck category size is " + this.checkCategories.size() + ", parent size is " + this.parentKeys.size());
                this.checkStatus = 1;
                this.currentIndex = 0;
                this.checkTask.startThread();
                this.sendCheckMessage(0);
            }
        }
    }

    /**
     * Full reset for a new session. An in-progress check (status 2) is stopped first, then
     * categories, parent keys, flags and every listener list are cleared. A new CheckTask is
     * obtained, so the next startCheck starts a fresh thread.
     */
    public void reset() {
        if (this.checkStatus == 2) {
            CheckCategory category = this.getCurrentCategory();
            if (category != null) {
                category.stopCategory();
            }
            this.removeCheckMessages();
            this.removeStopMessages();
            this.checkHandler = null;
        }
        if (this.checkCategories != null) {
            this.checkCategories.clear();
        }
        if (this.parentKeys != null) {
            this.parentKeys.clear();
        }
        this.inBackground = false;
        this.dataInitStarted = false;
        this.dataInitFinished = false;
        this.checkFinished = false;
        if (this.categoryUpdateListeners != null) {
            this.categoryUpdateListeners.clear();
        } else {
            this.categoryUpdateListeners = new ArrayList();
        }
        if (this.dataInitListeners != null) {
            this.dataInitListeners.clear();
        } else {
            this.dataInitListeners = new ArrayList();
        }
        if (this.checkFinishedListeners != null) {
            this.checkFinishedListeners.clear();
        } else {
            this.checkFinishedListeners = new ArrayList();
        }
        if (this.checkItemUpdateListeners != null) {
            this.checkItemUpdateListeners.clear();
        } else {
            this.checkItemUpdateListeners = new ArrayList();
        }
        if (this.activityRelaunchListeners != null) {
            this.activityRelaunchListeners.clear();
        } else {
            this.activityRelaunchListeners = new ArrayList();
        }
        if (this.lifecycleObservers != null) {
            this.lifecycleObservers.clear();
        } else {
            this.lifecycleObservers = new ArrayList();
        }
        this.checkStatus = 0;
        this.checkTask = CheckTask.obtain();
        synchronized (this) {
            CheckDataHolder.getInstance(this.appContext).reset();
        }
    }

    /**
     * Accepted only in status 2. A null data object is replaced by an empty one, and code is set
     * before it is wrapped in message 8 under the bundle key that the handler reads back.
     */
    public void updateCheck(ManuCheckData data) {
        synchronized (this) {
            if (this.checkStatus == 2) {
                Log.v(TAG, "updateCheck category index is " + this.currentIndex);
                if (data == null) {
                    data = new ManuCheckData();
                }
                data.code = 2;
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putParcelable("update_check_data_key", data);
                message.setData(bundle);
                message.what = 8;
                // Message 8 is in the check group, so sending an update discards any queued
                // message 2–5 or earlier update; a queued 0 or 1 is kept.
                this.sendCheckMessageObject(message);
            }
        }
    }

    /**
     * Attaches an item-update listener to the category at the given index; an out-of-range index
     * is only logged by isValidCategoryIndex.
     */
    public void setCheckItemUpdate(int index, ICheckItemUpdate listener) {
        if (this.isValidCategoryIndex(index)) {
            CheckCategory category = this.checkCategories.get(index);
            if (category != null) {
                category.setUpdateListener(listener);
            } else {
                Log.e(TAG, "setCheckItemUpdate failed, category[" + index + "] is null!");
            }
        }
    }

    /**
     * An activity created while a run is active is treated as a relaunch; the flag is acted on in
     * onResume.
     */
    @Override
    public void onCreate(LifecycleOwner owner) {
        if (this.checkStatus != 0) {
            this.pendingRelaunch = true;
        }
    }

    /**
     * Relaunch listeners fire once under their list lock, then every lifecycle observer gets
     * onResume. The observer loops here and below hold no lock.
     */
    @Override
    public void onResume(LifecycleOwner owner) {
        if (this.pendingRelaunch) {
            ArrayList<IActivityRelaunchListener> arrayList = this.activityRelaunchListeners;
            synchronized (arrayList) {
                for (IActivityRelaunchListener listener : this.activityRelaunchListeners) {
                    listener.onActivityRelaunched();
                }
            }
        }
        this.pendingRelaunch = false;
        ArrayList<ICheckLifecycleObserver> arrayList = this.lifecycleObservers;
        if (arrayList != null) {
            for (ICheckLifecycleObserver listener : this.lifecycleObservers) {
                listener.onResume(owner);
            }
        }
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        ArrayList<ICheckLifecycleObserver> arrayList = this.lifecycleObservers;
        if (arrayList != null) {
            for (ICheckLifecycleObserver listener : this.lifecycleObservers) {
                listener.onPause(owner);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        ArrayList<ICheckLifecycleObserver> arrayList = this.lifecycleObservers;
        if (arrayList != null) {
            for (ICheckLifecycleObserver listener : this.lifecycleObservers) {
                listener.onNewIntent(intent);
            }
        }
    }

    /**
     * Relaunch listeners hear about activity destruction only while a run is active.
     */
    @Override
    public void onDestroy(LifecycleOwner owner) {
        if (this.checkStatus != 0) {
            ArrayList<IActivityRelaunchListener> arrayList = this.activityRelaunchListeners;
            synchronized (arrayList) {
                for (IActivityRelaunchListener listener : this.activityRelaunchListeners) {
                    listener.onActivityDestroy();
                }
            }
        }
    }

    /**
     * Cancels a queued delayed stop through the shared instance's handler; with no handler, before
     * start or after finish or stop, there is nothing to cancel.
     */
    public void cancelDelayedStop() {
        CheckManagerHandler handler = instance.checkHandler;
        if (handler != null) {
            handler.removeMessages(9);
        }
    }

    /**
     * Ignored when idle, finishing or already stopping. Otherwise the status becomes 4 and message
     * 2 is queued; the handler's stopCategoryCheck then sets it back to 0.
     */
    public void requestStopCheck() {
        synchronized (this) {
            if (this.checkStatus == 0 || this.checkStatus == 3 || this.checkStatus == 4) {
                Log.v(TAG, "stopCheck failed category index is " + this.currentIndex + ", mCheckStatus is " + this.checkStatus);
                return;
            }
            Log.v(TAG, "stopCheck category index is " + this.currentIndex);
            this.checkStatus = 4;
            this.sendCheckMessage(2);
        }
    }

    /**
     * Queues message 9 to run after 500 ms on the shared instance's handler; does nothing if no
     * handler exists. cancelDelayedStop can withdraw it before it runs.
     */
    public void scheduleDelayedStop() {
        CheckManagerHandler handler = instance.checkHandler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(9, 500L);
        }
    }

    /**
     * Runs on the CheckTask looper and maps each message number to a manager call: 0 prepares the
     * current category, 1 runs it, 2 stops, 3 resumes, 4 skips, 5 pauses, 6 and 7 switch
     * background and foreground, 8 updates the item, 9 stops the run and the service.
     */
    public static class CheckManagerHandler
    extends StaticHandler<CheckCategoryManager> {
        public CheckManagerHandler(CheckCategoryManager source, Looper looper) {
            super(source, looper);
        }

        @Override
        public void handleMessage(Message msg, CheckCategoryManager t) {
            switch (msg.what) {
                // On a fold screen with the device folded, an interactive item only shows its
                // manual UI and message 1 is not queued, so the run waits at this index until
                // another message 0 arrives. Otherwise the status becomes checking and message 1
                // runs the category after anything already queued.
                case 0: {
                    CheckItem checkItem = t.getCurrentCheckItem();
                    if (FoldScreenUtil.isFoldScreen(t.appContext) && checkItem != null && checkItem.isInteractive() && !FoldScreenUtil.isFoldOpen(t.appContext)) {
                        Log.d(CheckCategoryManager.TAG, "wait to fold screen, run onFoldingScreenChange");
                        checkItem.showManuIfManual();
                        break;
                    }
                    t.checkStatus = 2;
                    this.sendEmptyMessage(1);
                    break;
                }
                case 1: {
                    t.runCategoryCheck();
                    break;
                }
                case 2: {
                    t.stopCategoryCheck();
                    break;
                }
                case 3: {
                    t.resumeCategoryCheck();
                    break;
                }
                case 4: {
                    t.skipCheckMessage();
                    break;
                }
                case 5: {
                    t.pauseCategoryCheck();
                    break;
                }
                case 6: {
                    t.onChangeToBackgroundCheck();
                    break;
                }
                case 7: {
                    t.onChangeToForegroundCheck();
                    break;
                }
                case 8: {
                    // Reads back the data that updateCheck stored under the same bundle key.
                    ManuCheckData data = (ManuCheckData)msg.getData().getParcelable("update_check_data_key");
                    t.updateCategoryCheck(data);
                    break;
                }
                case 9: {
                    // stop the check and shut down the detect service
                    t.requestStopCheck();
                    Intent i = new Intent();
                    i.setClass(t.appContext, DetectService.class);
                    t.appContext.stopService(i);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
