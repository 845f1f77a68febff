/*
 * Runs the check items of one detection category one at a time on the CheckTask thread. Public
 * commands such as startCheck, pauseCheck, resumeCheck, stopCategory and skipCategory only set
 * flags and post a numbered message. CategoryHandler turns each message into the matching
 * handler-thread method, and a new check command replaces any still queued. When release is called
 * it reports the current result to updateListener, advances currentIndex and posts either the next
 * item's start or the finish, which notifies the mediator. The shared paused flag keeps release
 * and finishCheck from moving on during a pause, stop or skip.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.checkcategory;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.detect.realtime.checkcategory.CheckCategoryImpl;
import com.oplus.postmanservice.detect.realtime.checkcategory.ICheckItemUpdate;
import com.oplus.postmanservice.detect.realtime.checkcategory.proxy.ICheckCategoryProxy;
import com.oplus.postmanservice.detect.realtime.checkitem.CheckItemImpl;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.ForegroundDetectManager;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkitem.CheckItem;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkitem.ICheckCategoryMediator;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkitem.ICheckItemMediator;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.CheckTask;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 监测模块的检测类目(category)
 */

public class CheckCategory extends SimpleCheckCategory implements ICheckItemMediator, ICheckCategoryProxy {
    // 当前检测项index
    public int currentIndex = 0;

    //检测项列表
    public ArrayList<CheckItem> checkItems;

    //检测项列表的锁
    public Object itemLock = new Object();

    //能力实现层
    public CheckCategoryImpl categoryImpl;

    /**
     * Also used to reach the CheckCategoryManager singleton whenever the category needs the app's
     * background state or init status.
     */
    public Context context;

    // 检测项结果更新监控
    public ICheckItemUpdate updateListener;

    /**
     * Told through onCategoryChanged when the category finishes; without it finishCheck does
     * nothing.
     */
    public ICheckCategoryMediator mediator;

    //标示是否处于暂停状态
    public boolean paused;

    //标示类目是否被跳过
    public boolean skipped;

    //CheckCategory的消息处理handler
    public CategoryHandler categoryHandler;

    //检测方式，默认为1
    public int checkMode = 1;

    /**
     * Handler that receives messages from the thread
     */
    public static class CategoryHandler extends StaticHandler<CheckCategory> {
        public CategoryHandler(CheckCategory instance, Looper looper) {
            super(instance, looper);
        }

        @Override
        public void handleMessage(Message msg, CheckCategory checkCategory) {
            // Codes 0 to 5 are check commands and 6 and 7 are background and foreground changes;
            // sendMessageDelayed clears queued messages of the same group before posting.
            switch (msg.what) {
                case 0: // start check
                    checkCategory.checkCurrentItem();
                    break;
                case 1: // stop check
                    checkCategory.stopCheck();
                    break;
                case 2: // resume check
                    checkCategory.resumeCurrentItem();
                    break;
                case 3: // pause check
                    checkCategory.pauseCurrentItem();
                    break;
                case 4: // finish check
                    checkCategory.finishCheck();
                    break;
                case 5: // skip remaining items
                    checkCategory.skipRemainingItems();
                    break;
                case 6: // change to background
                    checkCategory.onEnterBackground();
                    break;
                case 7: // change to foreground
                    checkCategory.notifyForeground();
                    break;
                default:
                    break;
            }
        }


    }

    /**
     * Starts with an empty item list, index 0 and not paused; the handler is created with the
     * first message.
     */
    public CheckCategory(Context context, String parent) {
        super(parent);
        this.context = context;
        this.checkItems = new ArrayList<>();
        this.paused = false;
    }

    /**
     * call from handler thread
     */
    public void onEnterBackground() {
        // Pauses the current item when the app goes to the background; the log only marks an item
        // with uiState 1 that is not checkable, and onPause is called in either case.
        CheckItem checkItem = getCurrentCheckItem();
        if (checkItem != null) {
            if (checkItem.uiState == 1 && !checkItem.isCheckable()) {
                Log.d("CheckCategory", "onChangeToBackground, notifyManuCheck");
            }
            checkItem.onPause();
        }
    }

    /**
     * call from handler thread
     */
    public void notifyForeground() {
        CheckItem checkItem = getCurrentCheckItem();
        if (checkItem != null) {
            checkItem.onResume();
        }
    }

    /**
     * Background and foreground changes use codes 6 and 7, which only cancel each other, so a
     * quick switch leaves only the latest queued without touching pending check commands.
     */
    public void changeToBackground() {
        Log.v("CheckCategory", "category:" + key + " changeToBackground");
        sendMessage(6);
    }

    public void changeToForeground() {
        Log.v("CheckCategory", "category:" + key + " changeToForeground");
        sendMessage(7);
    }

    /**
     * start checking the current item in this category
     */
    public void startCheck() {
        Log.v("CheckCategory", "category:" + key + " start check; category size is" + checkItems.size());
        sendMessage(0);
    }

    /**
     * 添加检测项数据项到当前类目检测项数据列表中
     *
     * @param checkItem checkItem
     */
    public void addCheckItem(CheckItem checkItem) {
        if (checkItems == null) {
            checkItems = new ArrayList<>();
        }

        ArrayList<String> addCheckItemKeys = new ArrayList<>();
        // Null or unsupported items are dropped. Once the manager's data init has finished, the
        // listener is told about the addition, with an empty key list if the item was dropped.
        if (checkItem != null && checkItem.isSupported()) {
            checkItems.add(checkItem);
            checkItem.setParentMediator(this);
            addCheckItemKeys.add(checkItem.getCheckKey());
        }
        if (CheckCategoryManager.getInstance(context).isDataInitFinished() && updateListener != null) {
            updateListener.onItemListUpdate(key, addCheckItemKeys);
        }
    }

    public void addCheckItems(ArrayList<CheckItem> checkItems) {
        if (this.checkItems == null) {
            this.checkItems = new ArrayList<>();
        }

        ArrayList<String> addCheckItemKeys = new ArrayList<>();
        // The bulk add runs under itemLock, and each accepted item gets this category as its
        // parent mediator.
        synchronized (itemLock) {
            for (CheckItem checkItem : checkItems) {
                if (checkItem != null && checkItem.isSupported()) {
                    this.checkItems.add(checkItem);
                    checkItem.setParentMediator(this);
                    addCheckItemKeys.add(checkItem.getCheckKey());
                }
            }
        }
        if (CheckCategoryManager.getInstance(context).isDataInitFinished() && updateListener != null) {
            updateListener.onItemListUpdate(key, addCheckItemKeys);
        }
    }

    @Override
    public void addCheckItem(String key, CheckItemImpl impl) {
        // Wraps the implementation in a CheckItem and attaches that as the implementation's proxy
        // before adding it through the single-item path.
        CheckItem checkItem = new CheckItem(context, key, impl);
        impl.attachProxy(checkItem);
        addCheckItem(checkItem);
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * get check item
     *
     * @param key key
     * @return item
     */
    public CheckItem getCheckItem(String key) {
        // Linear search by check key; returns null, with a log, for an empty list or a missing
        // key.
        if (checkItems == null || checkItems.size() == 0) {
            Log.e("CheckCategory", "CheckCategory getCheckItem Failed! mCheckItemList is empty!");
            return null;
        }
        for (CheckItem item : checkItems) {
            if (TextUtils.equals(item.getCheckKey(), key)) {
                return item;
            }
        }
        Log.e("CheckCategory", "CheckCategory getCheckItem Failed! mCheckItemList has no the item: " + key);
        return null;
    }

    /**
     * get check item count
     *
     * @return count
     */
    public int getCheckItemCount() {
        return checkItems == null ? 0 : checkItems.size();
    }

    public ArrayList<CheckItem> getCheckItems() {
        return checkItems;
    }

    public int getCurrentIndex() {
        // An out-of-range index, such as the size reached after the last item is released, reads
        // as 0. Example: with 3 items and currentIndex 3 this returns 0.
        if (isValidIndex(currentIndex)) {
            return currentIndex;
        }
        return 0;
    }

    public int getCheckMode() {
        return checkMode;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void release() {
        // While paused by pauseCheck, stopCategory or skipCategory the category does not move on,
        // so the current item keeps its place.
        if (paused) {
            return;
        }
        // The finishing item's result is reported before the index is advanced.
        if (updateListener != null && isValidIndex(currentIndex)) {
            updateListener.onItemResult(key, currentIndex, checkItems.get(currentIndex).getCheckResult());
        }

        boolean isAppInBackground = CheckCategoryManager.getInstance(context.getApplicationContext()).isAppInBackground();
        Log.v("CheckCategory", "onNextCheckItem Key=" + key + " index=" + currentIndex + " isAppBackgroud=" + isAppInBackground);
        currentIndex++;
        // Past the end the category finishes. Example: with 3 items, currentIndex 2 becomes 3, so
        // finish (code 4) is sent at once in the background or when the last item has uiState 1,
        // otherwise after 1000 ms.
        if (currentIndex >= checkItems.size()) {
            if (isAppInBackground) {
                //应用为后台时直接结束当前类目
                sendMessage(4);
            } else {
                CheckItem checkItem = null;
                int size = checkItems.size();
                int lastIndex = size - 1;
                if (isValidIndex(lastIndex)) {
                    checkItem = checkItems.get(lastIndex);
                }
                if (checkItem != null && checkItem.uiState == 1) {
                    //应用为前台，最后一项检测模式为1时，直接结束当前类目
                    sendMessage(4);
                } else {
                    sendMessageDelayed(4, 1000);
                }
            }
            return;
        }

        // Otherwise the next item starts right away; every branch here posts code 0 with no delay.
        if (isAppInBackground) {
            //应用为后台时走检测下一项流程
            sendMessage(0);
        }
        //应用为前台时
        else {
            CheckItem checkItem = getCurrentCheckItem();
            if (checkItem != null && checkItem.uiState == 1) {
                //检测模式为1，立即检测下一项
                sendMessage(0);
            } else {
                sendMessageDelayed(0, 0);
            }
        }
    }

    /**
     * call from handler thread
     *
     * @return null 没有找到Item
     */
    public CheckItem getCurrentCheckItem() {
        // Returns null, with a log, when currentIndex is outside the list.
        CheckItem checkItem = null;
        if (isValidIndex(currentIndex) && checkItems != null) {
            checkItem = checkItems.get(currentIndex);
        }

        if (checkItem == null) {
            Log.i("CheckCategory", "getCurrentCheckItem is null");
        }
        return checkItem;
    }

    /**
     * call from handler thread
     */
    public void skipRemainingItems() {
        // Stops the running item, then marks it and every later item as interrupted and reports
        // each one's diagnosis data separately to ForegroundDetectManager.
        CheckItem currItem = getCurrentCheckItem();
        if (currItem != null) {
            currItem.stopCheck();
        }
        if (isValidIndex(currentIndex)) {
            for (int index = currentIndex; index < checkItems.size(); ++index) {
                CheckItem interruptedItem = checkItems.get(index);
                interruptedItem.markInterrupted(); // Need to mark all the unfinished items as interrupted.
                ForegroundDetectManager.getInstance().notifyResult(Collections.singletonList(interruptedItem.getItemDiagnosisData()));
            }
        }
        // skipCategory set paused; clearing it here lets the finish message pass the guard in
        // finishCheck.
        paused = false;
        sendMessage(4);
    }

    /**
     * call from handler thread
     */
    public void checkCurrentItem() {
        CheckItem checkItem = getCurrentCheckItem();
        if (checkItem != null) {
            // In the background, an item that has uiState 1 or is manual, and is not checkable,
            // cannot run, so the whole background check is paused through the manager instead; any
            // other item starts now.
            if (CheckCategoryManager.getInstance(context).isAppInBackground()
                    && ((checkItem.uiState == 1)
                    || checkItem.isManual()) && !checkItem.isCheckable()) {
                Log.i("CheckCategory", "notifyManuCheckitem " + checkItem.getCheckKey());
                CheckCategoryManager.getInstance(context).pauseBackgroundCheck();
            } else {
                checkItem.startCheckNow();
            }
        } else {
            Log.w("CheckCategory", "item[" + currentIndex + "] is null, check next");

            // A missing item is treated as done, so the category advances to the next index.
            release();
        }

    }

    /**
     * call from handler thread
     */
    public void finishCheck() {
        // Only an unpaused category reports the change; dropping the handler makes the next
        // message create a new one on whatever looper CheckTask then provides.
        if (mediator != null && !paused) {
            mediator.onCategoryChanged();
            categoryHandler = null;
            skipped = false;
        }
    }

    /**
     * call from handler thread
     */
    public void pauseCurrentItem() {
        CheckItem checkItem = getCurrentCheckItem();
        if (checkItem != null) {
            checkItem.restartCheck();
        }
    }

    /**
     * call from handler thread
     */
    public void resumeCurrentItem() {
        CheckItem checkItem = getCurrentCheckItem();
        if (checkItem != null) {
            // Starts the current item again through its UI path; a missing item advances the
            // category instead.
            checkItem.beginCheckFromUi();
        } else {
            Log.w("CheckCategory", "item[" + currentIndex + "] is null, onResumeCheck check next");
            release();
        }
    }

    /**
     * call from handler thread
     */
    public void stopCheck() {
        CheckItem currItem = getCurrentCheckItem();
        if (currItem != null) {
            currItem.stopCheck();
        }
        // After stopping the item, the CheckTask thread is also asked to quit.
        CheckTask.obtain().quitThread();
    }

    /**
     * Pause, resume, stop and skip set the paused flag before posting, so release and finishCheck
     * see the new state even before the handler runs.
     */
    public void pauseCheck() {
        Log.v("CheckCategory", "category:" + key + " pause check");
        paused = true;
        sendMessage(3);
    }

    /**
     * Clears only queued background and foreground changes (6 and 7).
     */
    public final void removeCategoryMessages() {
        if (categoryHandler != null) {
            if (categoryHandler.hasMessages(6)) {
                categoryHandler.removeMessages(6);
            }
            if (categoryHandler.hasMessages(7)) {
                categoryHandler.removeMessages(7);
            }
        }
    }

    /**
     * Clears every queued check command (0 to 5), so a newly posted command is the only one left.
     */
    public final void removeCheckMessages() {
        if (categoryHandler != null) {
            if (categoryHandler.hasMessages(0)) {
                categoryHandler.removeMessages(0);
            }
            if (categoryHandler.hasMessages(4)) {
                categoryHandler.removeMessages(4);
            }
            if (categoryHandler.hasMessages(2)) {
                categoryHandler.removeMessages(2);
            }
            if (categoryHandler.hasMessages(3)) {
                categoryHandler.removeMessages(3);
            }
            if (categoryHandler.hasMessages(1)) {
                categoryHandler.removeMessages(1);
            }
            if (categoryHandler.hasMessages(5)) {
                categoryHandler.removeMessages(5);
            }
        }
    }

    public void resumeCheck() {
        Log.v("CheckCategory", "category:" + key + " resume check");
        paused = false;
        sendMessage(2);
    }

    public void stopCategory() {
        Log.v("CheckCategory", "category:" + key + " stop check");
        paused = true;
        sendMessage(1);
    }

    public void skipCategory() {
        Log.v("CheckCategory", "category:" + key + " skip check");
        paused = true;
        skipped = true;
        sendMessage(5);
    }

    /**
     * True only for 0 to size minus 1 of a non-empty list; with 3 items, indexes 0 to 2 are valid.
     */
    public boolean isValidIndex(int i) {
        return (checkItems != null
                && checkItems.size() > 0
                && i >= 0
                && i < checkItems.size());
    }

    public boolean isSkipped() {
        return skipped;
    }

    /**
     * Runs the implementation's check as soon as one is set; nothing happens without one.
     */
    public void releaseImpl(Context context) {
        if (categoryImpl != null) {
            categoryImpl.check();
        }
    }

    public final void sendMessage(int what) {
        sendMessageDelayed(what, 0L);
    }

    /**
     * The handler is created lazily on the CheckTask looper. If no looper is available, the
     * message is dropped and the category is finished instead, which notifies the mediator only
     * when not paused.
     */
    public final void sendMessageDelayed(int what, long delayMillis) {
        if (categoryHandler == null) {
            Looper looper = CheckTask.obtain().getLooper();
            if (looper == null) {
                Log.e("CheckCategory", "send Message Failed, looper is null: what="
                        + what);
                finishCheck();
                return;
            }
            categoryHandler = new CategoryHandler(this, looper);
        }

        // Codes 0 to 5 cancel queued check commands and any other code cancels queued 6 and 7, so
        // each group keeps at most its newest message.
        switch (what) {
            case 0:
            case 4:
            case 2:
            case 3:
            case 1:
            case 5:
                removeCheckMessages();
                break;
            default:
                removeCategoryMessages();
                break;
        }

        categoryHandler.sendEmptyMessageDelayed(what, delayMillis);

    }

    public void setUpdateListener(ICheckItemUpdate updateListener) {
        this.updateListener = updateListener;
    }

    public void setCheckMode(int checkMode) {
        this.checkMode = checkMode;
    }

    public void setMediator(ICheckCategoryMediator mediator) {
        this.mediator = mediator;
    }

    /**
     * Setting an implementation immediately runs its check through releaseImpl.
     */
    public void setCategoryImpl(CheckCategoryImpl categoryImpl) {
        this.categoryImpl = categoryImpl;
        releaseImpl(this.context);
    }

    @Override
    public String getParentKey() {
        return parent;
    }

}
