/*
 * Wraps one IRealtimeCheck detector as a foreground check item: it tracks a status of 0 (idle), 1
 * (checking) or 2 (checked), shows the manual-prompt and result-option dialogs, and turns detector
 * results into DiagnosisData sent to ForegroundDetectManager. beginCheck moves the item from idle
 * to checking and starts the detector or the manual prompt. The detector answers through the
 * cached callback from getResultCallback. That callback posts to a handler on the CheckTask
 * looper, or the main looper if there is none, and acts only while the status is 1, then releases
 * the mediator and stops. Registration of lifecycle observers, relaunch listeners and manual data
 * goes to the CheckCategoryManager singleton.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.checkitem;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.oplus.postmanservice.common.R;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StringUtil;
import com.oplus.postmanservice.common.view.AlertDialogWrapper;
import com.oplus.postmanservice.common.view.IActivityRelaunchListener;
import com.oplus.postmanservice.common.view.ICheckLifecycleObserver;
import com.oplus.postmanservice.detect.realtime.checkcategory.CheckResult;
import com.oplus.postmanservice.detect.realtime.checkitem.ICheckResultCallback;
import com.oplus.postmanservice.detect.realtime.checkitem.IRealtimeCheck;
import com.oplus.postmanservice.detect.realtime.checkitem.IUserDefinedResultCallback;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.realtime.checkitem.proxy.ICheckItemProxy;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.ForegroundDetectManager;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.CheckTask;
import com.oplus.postmanservice.wireless.ConstructorTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CheckItem implements ICheckItemProxy {
    private static final String TAG = "CheckItem";

    public final Context context;
    public final IRealtimeCheck realtimeCheck;
    public final String itemNo;
    public boolean manual;
    public String itemKey;
    /**
     * Cleared by setManual(true); isCheckable also needs the detector to support background
     * checks.
     */
    public boolean checkable;
    public boolean reported = false;
    /**
     * Written by setMode; the value 1 makes isInteractive true.
     */
    public int uiState;
    /**
     * Set by reset() and cleared by setUiUnfixed().
     */
    public boolean uiFixed;
    /**
     * Supplies the parent key for diagnosis data; releaseMediatorAndStop releases and nulls it,
     * and switchStatus(false) nulls it without release.
     */
    public ICheckItemMediator mediator;
    /**
     * Never replaced: markInterrupted, saveAndReport and fillErrorData all write into this same
     * instance across runs.
     */
    public final DiagnosisData diagnosisData = new DiagnosisData();
    /**
     * Filled by addParams and handed out by getResults.
     */
    public final List extraParams = new ArrayList<>();
    /**
     * Holds the latest result string, set by saveAndReport or onUserDefinedResult.
     */
    public final CheckResult result = new CheckResult("", "");
    // 0: idle, 1: checking, 2: checked
    public int status;
    /**
     * Manual-prompt dialog, built lazily, reused by later shows and dropped by cancel().
     */
    public AlertDialogWrapper dialog;
    /**
     * Built once by getResultCallback and reused after that.
     */
    public ICheckResultCallback resultCallback;
    /**
     * Set by setAllowDetection and read by isDetectionAllowed; this is separate from isEnabled,
     * which asks the detector.
     */
    public boolean enabled = true;
    /**
     * Result-dialog choices from parseOptions; while null, isFieldDiagnosisAbnormal is false and
     * no result dialog is shown.
     */
    public String[] options = null;

    /**
     * A new item starts idle, not manual and checkable.
     */
    public CheckItem(Context context, String itemNo, IRealtimeCheck detector) {
        this.context = context;
        this.itemNo = itemNo;
        this.status = 0;
        this.manual = false;
        this.checkable = true;
        this.realtimeCheck = detector;
    }

    public String getItemNo() {
        return this.itemNo;
    }

    public int getCheckType() {
        return realtimeCheck.getCheckType();
    }

    public String getCheckTitle() {
        return realtimeCheck.getDescription();
    }

    public boolean isCheckable() {
        return this.checkable && realtimeCheck.isBackgroundSupported();
    }

    public boolean isManual() {
        return manual;
    }

    public boolean isEnabled() {
        return realtimeCheck.isEnabled();
    }

    public boolean isReported() {
        return reported;
    }

    public String getCheckKey() {
        return realtimeCheck.getKey();
    }

    public DiagnosisData getItemDiagnosisData() {
        return diagnosisData;
    }

    public boolean isDetectionAllowed() {
        return enabled;
    }

    public boolean isSupported() {
        return checkSupportByDevice();
    }

    public ICheckResultCallback getCheckResultCallback() {
        return getResultCallback();
    }

    /**
     * Returns the detector's title, the same value getItemTitle gives.
     */
    public StringWrapper getParentName() {
        return realtimeCheck.getTitle();
    }

    public StringWrapper getItemTitle() {
        return realtimeCheck.getTitle();
    }


    /**
     * Splits on commas without trimming and appends, keeping duplicates; "a, b" adds "a" and " b".
     */
    public void addParams(String paramString) {
        String[] datas = paramString.split(",");
        Collections.addAll(extraParams, datas);
    }

    public void parseOptions(String optionString) {
        options = StringUtil.parseStringArray(context, optionString);
    }

    /**
     * Records an interrupt result with the exception error code and the user-skip text as its only
     * parameter; it only fills diagnosisData and reports nothing.
     */
    public void markInterrupted() {
        diagnosisData.setItemNo(itemNo);
        if (mediator != null) {
            diagnosisData.setParentKey(mediator.getParentKey());
        }
        diagnosisData.setItemName(getItemTitle().toString());
        diagnosisData.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());

        ErrorData errorData = new ErrorData();
        errorData.setErrorNo(ErrorData.ERROR_NO_DETECT_EXCEPTION_CODE);
        errorData.getParams().clear();
        errorData.setParams(Collections.singletonList(context.getString(
                com.oplus.postmanservice.detectrepairengine.R.string.user_skip_check)));
        diagnosisData.addErrorData(errorData);
    }

    /**
     * The key is copied now; passing null keeps the old itemKey.
     */
    public void setParentMediator(ICheckItemMediator checkItemInfo) {
        this.mediator = checkItemInfo;
        if (checkItemInfo != null) {
            itemKey = checkItemInfo.getKey();
        }
    }

    public boolean isUiFixed() {
        return this.uiFixed;
    }

    public boolean isInteractive() {
        return this.uiState == 1;
    }

    /**
     * Setting manual to true clears checkable; setting it back to false does not restore it.
     */
    public void setManual(boolean manual) {
        this.manual = manual;
        if (manual) {
            this.checkable = false;
        }
    }

    public void showManuIfManual() {
        if (this.manual) {
            showManuDialog(false);
        }
    }

    /**
     * Pausing destroys the detector and resumeRealtime restarts it with start().
     */
    public void pauseRealtime() {
        this.realtimeCheck.onDestroy();
    }

    public void startCheckNow() {
        beginCheck(false);
    }

    public void resumeRealtime() {
        this.realtimeCheck.start();
    }

    /**
     * Goes back to idle and reruns the detector through resetCheck.
     */
    public void restartCheck() {
        switchStatus(true);
    }

    public void stopCheck() {
        switchStatus(false);
    }

    public void beginCheckFromUi() {
        beginCheck(true);
    }

    public void startCheck() {
        realtimeCheck.start();
    }

    public void startManuCheck() {
        realtimeCheck.startCheck();
    }

    public void resetCheck() {
        status = 0;
        realtimeCheck.runCheck();
    }

    public void notifyCheckDone() {
        realtimeCheck.runCheck();
    }

    /**
     * The manual prompt is dismissed on pause and shown again on resume; the detector is only
     * paused while a check is running.
     */
    public void onPause() {
        if (this.manual) {
            cancel();
        }
        if (this.status == 1) {
            pauseRealtime();
        }
    }

    /**
     * The prompt is shown with fromUi true, so its button starts the check.
     */
    public void onResume() {
        if (this.manual) {
            showFirstManuDialog();
        }
        if (this.status == 1) {
            resumeRealtime();
        }
    }

    public void updateManuCheck(ManuCheckData manuCheckData) {
        realtimeCheck.onManualData(manuCheckData);
    }

    public void updateManuData(ManuCheckData data) {
        // Only data with code 2 reaches the detector; anything else is logged and dropped.
        if (data == null || data.code != 2) {
            Log.e(TAG, "manuCheckData is null or type is not TYPE_UPDATE_CHECK");
        } else {
            updateManuCheck(data);
        }
    }

    @Override
    public void cancel() {
        if (dialog != null) {
            dialog.dismissDialog();
            dialog = null;
        }
    }

    /**
     * Works only from idle, so a second call during a check does nothing. The status is set to 1
     * before anything starts. For a manual item on the non-UI path, the prompt dialog moves the
     * status back to 0 and its button starts the real check.
     */
    public final void beginCheck(boolean fromUi) {
        if (this.status == 0) {
            this.status = 1;
            ConstructorTag.setCurrentTag(itemNo);
            if (!fromUi) {
                if (this.manual) {
                    showFirstManuDialog();
                } else {
                    startCheck();
                }
            } else {
                startManuCheck();
            }
        }
    }

    /**
     * false marks the item checked and calls runCheck; it drops the mediator without releasing it,
     * so callers that own one use releaseMediatorAndStop. true returns to idle and resets.
     */
    public final void switchStatus(boolean isCheck) {
        if (!isCheck) {
            mediator = null;
            this.status = 2;
            notifyCheckDone();
        } else {
            this.status = 0;
            resetCheck();
        }
    }

    public final void showFirstManuDialog() {
        showManuDialog(true);
    }

    /**
     * Because the dialog is built once, its listener keeps the fromUi of the call that built it
     * until cancel() clears the dialog.
     */
    public final void showManuDialog(boolean fromUi) {
        if (dialog == null) {
            dialog = new AlertDialogWrapper.Builder()
                    .setTitle(com.oplus.postmanservice.detectrepairengine.R.string.check_first_manu_dialog_title)
                    .setPositiveButton(R.string.button_know)
                    .setIsBlur(true)
                    .setOnClickListener((dialog, which) ->
                            onManuDialogClick(fromUi, dialog, which))
                    .setCancelable(false)
                    .build();
        }
        dialog.showDialog();
        // Idle again, so onManuDialogClick can move it to checking; after beginCheck(false) the
        // trace is 0 → 1 → 0 → 1 on click.
        this.status = 0;
    }

    /**
     * Any click ends manual mode; only dialogs built with fromUi true then start the check, and
     * only if it is still idle.
     */
    public final void onManuDialogClick(boolean fromUi, DialogInterface dialog, int which) {
        manual = false;
        if (!fromUi) {
            return;
        }
        if (status == 0) {
            status = 1;
            startCheck();
        }
    }

    /**
     * Lists options and cannot be cancelled, so the user must pick one.
     */
    public final void showResultDialog(int result) {
        AlertDialogWrapper resultDialogWrapper = new AlertDialogWrapper.Builder()
                .setTitle(com.oplus.postmanservice.detectrepair.common.R.string.common_result_title)
                .setAdapter(options)
                .setOnClickListener((dialog, which) -> onResultOptionClick(result, dialog, which))
                .setCancelable(false)
                .build();
        resultDialogWrapper.showDialog();
    }

    public final void onResultOptionClick(int result, DialogInterface dialog, int which) {
        // The recheck option resets and starts the check again without saving anything, on the
        // check task's looper as the first run.
        String selectItem = options[which];
        if (context.getString(com.oplus.postmanservice.detectrepair.common.R.string.common_option_recheck)
                .equals(selectItem)) {
            getCallbackHandler().post(() -> {
                restartCheck();
                startCheckNow();
            });
            return;
        }
        // Choice codes follow the list position: which 0 gives "01" and which 2 gives "03". The
        // "other" choice is always "04", wherever it sits in the list.
        String otherCode = "0" + (which + 1);
        if (context.getString(com.oplus.postmanservice.detectrepair.common.R.string.common_option_other)
                .equals(selectItem)) {
            otherCode = "04";
        }
        // This dialog only appears for abnormal results, so the code becomes a suffix: itemNo "12"
        // and which 1 report "t1202".
        saveAndReport(result, otherCode);
        releaseMediatorAndStop();
    }

    /**
     * Maps a result code to an error number. Normal gives the pass code and unsupported gives the
     * unsupported code. Reference and interrupt keep the timeout code as it is; any other errorNo
     * becomes a parameter under the exception code, with the test-fail text if it is empty.
     * Abnormal gives "t" + itemNo + errorNo, or "01" if errorNo is empty, for example "t0501" for
     * itemNo "05".
     */
    public final void fillErrorData(int result, String errorNo) {
        String errorNoStr = "";
        ErrorData errorData = new ErrorData();
        if (result == DiagnosisResult.NORMAL.getCodeInt()) {
            errorNoStr = ErrorData.ERROR_NO_DETECT_PASS_CODE;
        } else if (result == DiagnosisResult.UNSUPPORTED.getCodeInt()) {
            errorNoStr = ErrorData.ERROR_NO_DETECT_UNSUPPORTED_CODE;
        } else if (result == DiagnosisResult.REFERENCE.getCodeInt()
                || result == DiagnosisResult.INTERRUPT.getCodeInt()) {
            String reportErrorNo = errorNo;
            if (!ErrorData.ERROR_NO_DETECT_TIME_OUT_CODE.equals(errorNo)) {
                String testFailText = context.getString(
                        com.oplus.postmanservice.detectrepair.common.R.string.test_fail);
                if (TextUtils.isEmpty(errorNo)) {
                    errorNo = testFailText;
                }
                errorData.getParams().clear();
                errorData.getParams().add(errorNo);
                reportErrorNo = ErrorData.ERROR_NO_DETECT_EXCEPTION_CODE;
            }
            errorNoStr = reportErrorNo;
        } else if (result == DiagnosisResult.ABNORMAL.getCodeInt()) {
            errorNoStr = "t" + itemNo + "01";
            if (!TextUtils.isEmpty(errorNo)) {
                errorNoStr = "t" + itemNo + errorNo;
            }
        }

        // Result codes outside these cases leave the string empty, and no error data is added.
        if (!TextUtils.isEmpty(errorNoStr)) {
            errorData.setErrorNo(errorNoStr);
            diagnosisData.addErrorData(errorData);
        }
    }

    /**
     * The mediator is released here because switchStatus(false) only nulls it.
     */
    public final void releaseMediatorAndStop() {
        if (mediator != null) {
            mediator.release();
            mediator = null;
        }
        stopCheck();
    }

    /**
     * Fills diagnosisData, lets the detector see it, copies the result string and reports a list
     * with one entry.
     */
    public final void saveAndReport(int result, String errorNo) {
        diagnosisData.setItemNo(itemNo);
        if (mediator != null) {
            diagnosisData.setParentKey(mediator.getParentKey());
        }
        diagnosisData.setItemName(getItemTitle().toString());
        diagnosisData.setParentName(getParentName().toString());
        diagnosisData.setDiagnosisResult(String.valueOf(result));

        fillErrorData(result, errorNo);

        realtimeCheck.onResult(result, diagnosisData);
        this.result.setResult(diagnosisData.getDiagnosisResult());
        List<DiagnosisData> datas = new ArrayList<>();
        datas.add(diagnosisData);
        ForegroundDetectManager.getInstance().notifyResult(datas);
    }

    /**
     * Only fills names that are empty; the list is otherwise reported as given.
     */
    public final void reportUserData(List<DiagnosisData> datas) {
        for (DiagnosisData data : datas) {
            if (TextUtils.isEmpty(data.getItemName())) {
                data.setItemName(getItemTitle().toString());
            }

            if (TextUtils.isEmpty(data.getParentName())) {
                data.setParentName(getParentName().toString());
            }
        }
        ForegroundDetectManager.getInstance().notifyResult(datas);
    }

    /**
     * Each call creates a new Timer, so the task runs on that timer's thread. The callback posts
     * to the check handler, where handleResult checks the status again.
     */
    public final void reportResultDelayed(int result, long delayTime) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (status != 1) {
                    Log.w(TAG, "delay result when check finished " + itemNo);
                    return;
                }
                final ICheckResultCallback callback = getCheckResultCallback();
                if (callback != null && status == 1) {
                    callback.onResult(result);
                }
            }
        }, delayTime);
    }

    /**
     * The result dialog is only used for abnormal results during field diagnosis when options have
     * been parsed.
     */
    public final boolean isFieldDiagnosisAbnormal(int result) {
        return result == DiagnosisResult.ABNORMAL.getCodeInt()
                && DetectFilter.getCurrentDetectType() == DetectTypeEnum.FIELD_DIAGNOSIS
                && options != null;
    }

    @Override
    public String getCategoryName() {
        return itemNo;
    }

    @Override
    public String getItemName() {
        // Returns the number of the item the manager is running now, which may not be this one, or
        // "" if there is none.
        CheckItem currentCheckItem = CheckCategoryManager.getInstance(context).getCurrentCheckItem();
        if (currentCheckItem == null) {
            return "";
        }
        return currentCheckItem.getItemNo();
    }

    @Override
    public String getId() {
        return itemKey;
    }

    /**
     * Despite its name, this only sets uiFixed to true.
     */
    @Override
    public void reset() {
        Log.d(TAG, "set UI fixed" + " for " + itemNo);
        uiFixed = true;
    }

    @Override
    public void finish() {
        CheckCategoryManager.getInstance(context).skipCheck();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setAllowDetection(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setMode(int mode) {
        this.uiState = mode;
    }

    @Override
    public CheckResult getCheckResult() {
        return this.result;
    }

    public void postResultDelayed(int result, long delayTime) {
        reportResultDelayed(result, delayTime);
    }

    @Override
    public DiagnosisData getDiagnosisData() {
        return this.diagnosisData;
    }

    @Override
    public List getResults() {
        return this.extraParams;
    }

    @Override
    public void addLifecycleObserver(ICheckLifecycleObserver lifecycleObserver) {
        CheckCategoryManager.getInstance(context).addLifecycleObserver(lifecycleObserver);
    }

    @Override
    public void setBackground(boolean isBackground) {
        CheckCategoryManager.getInstance(context).setAppBackground(isBackground);
    }

    @Override
    public void addActivityRelaunchListener(IActivityRelaunchListener listener) {
        CheckCategoryManager.getInstance(context).addActivityRelaunchListener(listener);
    }

    @Override
    public void removeLifecycleObserver(ICheckLifecycleObserver lifecycleObserver) {
        CheckCategoryManager.getInstance(context).removeLifecycleObserver(lifecycleObserver);
    }

    @Override
    public void removeActivityRelaunchListener(IActivityRelaunchListener listener) {
        CheckCategoryManager.getInstance(context).removeActivityRelaunchListener(listener);
    }

    @Override
    public IUserDefinedResultCallback getUserDefinedCallback() {
        // User-defined results go through postUserDefinedResult, so they reach the same handler
        // and the same status check.
        return this::postUserDefinedResult;
    }

    @Override
    public void sendManualData(String title, String errorNo, ManuCheckData manuCheckData) {
        CheckCategoryManager.getInstance(context).onDataUpdate(title, errorNo, manuCheckData);
    }

    /**
     * onResult is onError with an empty errorNo. Both post to the check handler, so handleResult
     * runs on that looper and ignores results unless the status is 1.
     */
    @Override
    public ICheckResultCallback getResultCallback() {
        if (resultCallback != null) {
            return resultCallback;
        }
        resultCallback = new ICheckResultCallback() {
            @Override
            public void onResult(int result) {
                onError(result, "");
            }

            @Override
            public void onError(int result, String errorNo) {
                getCallbackHandler().post(() -> handleResult(result, errorNo));
            }

            private void handleResult(int result, String errorNo) {
                if (status == 1) {
                    switch (result) {
                        // Code 99 stops the check without saving or reporting anything.
                        case 99:
                            releaseMediatorAndStop();
                            break;
                        default:
                            if (isFieldDiagnosisAbnormal(result)) {
                                showResultDialog(result);
                            } else {
                                saveAndReport(result, errorNo);
                                releaseMediatorAndStop();
                            }
                    }
                    // In the dialog case this marks the item checked while the user chooses, so
                    // later detector results are ignored; onResultOptionClick then reports or
                    // restarts.
                    status = 2;
                } else {
                    Log.w(TAG, "onDetectComplete: mStatus is not STATUS_CHECK, ignoring. mStatus = "
                            + status + ", result = " + result);
                }
            }
        };
        return resultCallback;
    }

    public final void postUserDefinedResult(String result, List<DiagnosisData> dataList) {
        getCallbackHandler().post(() -> onUserDefinedResult(result, dataList));
    }

    /**
     * Same guard as handleResult: only one terminal result is taken per run.
     */
    public final void onUserDefinedResult(String result, List<DiagnosisData> dataList) {
        if (status == 1) {
            this.result.setResult(result);
            reportUserData(dataList);
            releaseMediatorAndStop();
            status = 2;
        } else {
            Log.w(TAG, "obtainUserDefinedResultCallback: mStatus is not STATUS_CHECK, ignoring. mStatus = " + status);
        }
    }

    /**
     * Builds a new Handler on each call, on the current CheckTask's looper, or on the main looper
     * when there is no task or it has no looper.
     */
    public final Handler getCallbackHandler() {
        Looper looper = null;
        CheckTask checkTask = CheckTask.obtain();
        if (checkTask != null) {
            looper = checkTask.getLooper();
        }
        if (looper == null) {
            looper = context.getMainLooper();
        }
        return new Handler(looper);
    }

    /**
     * Any exception from the detector counts as the device not supporting it.
     */
    public final boolean checkSupportByDevice() {
        try {
            return realtimeCheck.isCheckable();
        } catch (Exception e) {
            Log.e(TAG, "isSupportByDevice ", e);
            return false;
        }
    }

    public void setUiUnfixed() {
        Log.d(TAG, "set UI Unfixed" + " for " + itemNo);
        this.uiFixed = false;
    }
}
