/*
 * Runs a location on/off switch test as a background diagnosis item and reports pass or failure.
 * Once location permission is granted and the required platform package is present,
 * startSwitchTest snapshots the current location mode and backup mode, registers modeReceiver and
 * runs performSwitchCycle on a pool thread to flip location. The receiver then drives each later
 * flip from MODE_CHANGED_ACTION broadcasts, recording the steps in modeRecords. CheckHandler on
 * the main looper delivers the delayed pass or fail result. paused and checkFinished gate every
 * stage, and pause or stop restores the saved location state.
 */
package com.oplus.postmanservice.realtimediagengine.connectivity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import com.oplus.compat.provider.SettingsNative;
import com.oplus.postmanservice.protocol.result.DiagnosisData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItemResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeBackgroundDetection;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.realtimediagengine.taskmanager.ICheckLifecycleObserver;
import com.oplus.postmanservice.realtimediagengine.utils.CheckEventRegistry;
import com.oplus.postmanservice.realtimediagengine.utils.FeatureUtils;
import com.oplus.postmanservice.realtimediagengine.utils.PermissionListener;
import com.oplus.postmanservice.realtimediagengine.utils.PermissionRequester;
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper;
import com.oplus.postmanservice.realtimediagengine.view.dialog.RelaunchAlertDialogWapper;
import com.oplus.postmanservice.utils.StaticHandler;
import com.oplus.postmanservice.utils.TaskThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class GpsSwitchCheckItem extends RealtimeBackgroundDetection implements ICheckLifecycleObserver, PermissionListener {
    private static final String TAG = "GpsSwitchCheckItem";
    private static final String BACKUP_LOCATION_MODE = "location_mode_backup";
    private boolean paused;
    private boolean checkFinished;
    private static final int MSG_CHECK_FAIL = 1;
    private static final int MSG_CHECK_PASS = 2;
    private static final int MSG_DIALOG = 3;
    /**
     * Location mode seen before the test changed anything; -1 means not yet read, and pause or
     * stop use it to put location back on or off.
     */
    private int lastMode = -1;
    /**
     * Ordered switch steps made by the test (0 turned on, 1 turned off); null means nothing is in
     * progress, so broadcasts arriving after a pause are ignored.
     */
    private List<Integer> modeRecords;
    private boolean receiverRegistered;
    private boolean dialogShowing = false;
    /**
     * Set once so the baseline snapshot in startSwitchTest is taken only on the first start, not
     * again after a pause and resume.
     */
    private boolean started;
    /**
     * True once lastMode holds a real reading; set by the first start, the first broadcast, or the
     * fallback wait in performSwitchCycle.
     */
    private boolean modeSettled;
    private RelaunchAlertDialogWapper dialogWrapper;
    /**
     * Advances the test one step per mode change. Starting on: the first OFF broadcast records 0
     * and re-enables, and the next ON broadcast passes after 3 s. Starting off: the first ON
     * broadcast records 1 and disables, and the next OFF broadcast re-enables and passes after 3
     * s.
     */
    private BroadcastReceiver modeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LocationManager.MODE_CHANGED_ACTION.equals(intent.getAction())) {
                int mode = getLocationMode();
                Log.d(TAG, "onReceive, mode=" + mode);
                if (mode != Settings.Secure.LOCATION_MODE_OFF && mode != -1) {
                    // The first broadcast before a baseline exists only fixes lastMode and is not
                    // counted as a test step.
                    if (!modeSettled) {
                        lastMode = mode;
                        modeSettled = true;
                        ConnectivityStateStore.saveLocationMode(lastMode);
                        return;
                    }
                    if (modeRecords != null) {
                        // Any mode change cancels the pending 15 s failure timeout; a new one is
                        // armed below only if another switch is issued.
                        handler.removeMessages(MSG_CHECK_FAIL);
                        if (isStopped()) {
                            return;
                        }
                        // Records [1, 0] mean the check turned location off and then back on, so
                        // this ON broadcast completes the cycle.
                        if (modeRecords.size() == 2 && modeRecords.get(1) == 0) {
                            handler.sendEmptyMessageDelayed(MSG_CHECK_PASS, 3000);
                        } else if (modeRecords.size() == 1 && modeRecords.get(0) == 0) {
                            addModeRecord(1);
                            Log.d(TAG, "2.enable--->disable");
                            setLocationEnabled(false);
                            handler.sendEmptyMessageDelayed(MSG_CHECK_FAIL, 15000);
                        }
                    }
                } else if (mode == Settings.Secure.LOCATION_MODE_OFF) {
                    if (!modeSettled) {
                        lastMode = mode;
                        modeSettled = true;
                        ConnectivityStateStore.saveLocationMode(lastMode);
                        return;
                    }
                    if (modeRecords != null) {
                        handler.removeMessages(MSG_CHECK_FAIL);
                        if (isStopped()) {
                            return;
                        }
                        // Records [1] mean the check turned location off; it now re-enables it and
                        // waits up to 15 s for the ON broadcast.
                        if (modeRecords.size() == 1 && modeRecords.get(0) == 1) {
                            addModeRecord(0);
                            Log.d(TAG, "1.disable--->enable");
                            setLocationEnabled(true);
                            handler.sendEmptyMessageDelayed(MSG_CHECK_FAIL, 15000);
                        } else if (modeRecords.size() == 2 && modeRecords.get(1) == 1) {
                            Log.d(TAG, "3.disable--->enable");
                            setLocationEnabled(true);
                            handler.sendEmptyMessageDelayed(MSG_CHECK_PASS, 3000);
                        }
                    }
                }
            }
        }
    };
    /**
     * Results are posted on the main looper, so they run on the same thread as modeReceiver rather
     * than the pool thread.
     */
    private CheckHandler handler = new CheckHandler(this, Looper.getMainLooper());


    public GpsSwitchCheckItem(Context context, String item) {
        super(context, item);
    }

    @Override
    protected void startDetect(String item) {
        // When the permission is missing, the test waits for permissionListener to report the
        // outcome of the request instead of starting now.
        int isPermission = mContext.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, "com.oplus.postmanservice");
        if(isPermission!=PackageManager.PERMISSION_GRANTED){
            PermissionRequester permissionRequest = PermissionRequester.getInstance();
            CheckEventRegistry.getInstance().register(210101, this);
            permissionRequest.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 103);
        }else {
            startGpsCheck();
        }

    }

    @Override
    protected DiagnosisData onDetectComplete(int code) {
        // Completion detaches the item from lifecycle callbacks and drops pending timers so no
        // late result or dialog follows the reported one.
        CheckCategoryManager.getInstance(mContext).removeLifecycleObserver(this);
        unregisterModeReceiver();
        handler.removeCallbacksAndMessages(null);
        Log.i(TAG, "onDetectComplete" +code);
        DiagnosisData mResult = this.mResult;
        // NORMAL maps to a normal result, TIMEOUT to an interrupted result, and any other code to
        // abnormal.
        if (code == NORMAL) {
            mResult.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        } else if (code == TIMEOUT) {
            mResult.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
        } else {
            mResult.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        }
        return mResult;
    }

    @Override
    public boolean isSupportByDevice() {
        return FeatureUtils.hasFeature(mContext, PackageManager.FEATURE_LOCATION_GPS);
    }

    /**
     * Drops every message once the item is paused or finished, so a stale timeout cannot report
     * after a stop.
     */
    private static class CheckHandler extends StaticHandler<GpsSwitchCheckItem> {
        public CheckHandler(GpsSwitchCheckItem callback, Looper looper) {
            super(callback, looper);
        }

        @Override
        protected void handleMessage(Message msg, GpsSwitchCheckItem callback) {
            if (callback.isStopped()) {
                return;
            }
            switch (msg.what) {
                case MSG_CHECK_FAIL:
                    callback.getResultCallback().onResult(CheckItemResult.ERROR);
                    break;
                case MSG_CHECK_PASS:
                    callback.getResultCallback().onResult(CheckItemResult.NORMAL);
                    break;
                case MSG_DIALOG:
                    callback.showRelaunchDialog();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPauseCheck() {
        // Pausing tears down the receiver and timers first so the restore writes below do not feed
        // back into the test.
        unregisterModeReceiver();
        handler.removeCallbacksAndMessages(null);
        setPaused(true);
        modeRecords = null;
        // Turns location back on or off to match the pre-test state; an enabled restore reads the
        // mode kept under the backup key.
        if (lastMode != -1) {
            setLocationEnabled(lastMode != Settings.Secure.LOCATION_MODE_OFF);
        }
        // Puts the backup key back to the value captured at the first start, undoing the copy
        // setLocationEnabled(false) wrote.
        if (ConnectivityStateStore.getSavedBackupMode() != -1) {
            setBackupLocationMode(ConnectivityStateStore.getSavedBackupMode());
        }
    }

    @Override
    protected void onResumeCheck() {
        setPaused(false);
        super.onResumeCheck();
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        // When the platform package is present on return to the foreground, any open dialog is
        // closed and the test starts only if it was waiting on that dialog; otherwise the dialog
        // is shown again.
        if (RelaunchDialogHelper.isPackageAvailable(mContext, "com.oplus.appplatform")) {
            Log.d(TAG, "onResume close dialog");
            if (dialogWrapper != null) {
                dialogWrapper.dismissDialog();
            }
            if (dialogShowing) {
                dialogShowing = false;
                startSwitchTest();
            }
        } else {
            Log.d(TAG, "onResume show dialog");
            showRelaunchDialog();
        }
    }

    private void showRelaunchDialog() {
        if (dialogWrapper == null) {
            // The dialog is built lazily once and reused; cancelling it skips this check in the
            // category manager.
            dialogWrapper = RelaunchDialogHelper.createDialog(new RelaunchDialogHelper.RelaunchDialogCallback() {
                @Override
                public void onCancel() {
                    dialogShowing = false;
                    dialogWrapper.dismissDialog();
                    CheckCategoryManager.getInstance(mContext).skipCheck();
                }
            }, mContext);
        }
        // dialogShowing tells onResume that the test is still waiting on this dialog and should
        // start once the package appears.
        if (dialogWrapper != null) {
            dialogShowing = true;
            dialogWrapper.showDialog();
        }
    }


    @Override
    public TitleWrapper getTitleWrapper() {
        return new TitleWrapper.Builder(mContext, ConnectivityResources.StringResources.item_gps_switch).build();
    }

    private void registerModeReceiver() {
        if (!receiverRegistered) {
            // The receiver is registered with a broadcast permission, so only senders holding it
            // are delivered; the flag keeps registration single.
            mContext.registerReceiver(modeReceiver, new IntentFilter(LocationManager.MODE_CHANGED_ACTION),
                    "oppo.permission.OPPO_COMPONENT_SAFE", null);
            receiverRegistered = true;
        }
    }

    private void unregisterModeReceiver() {
        if (receiverRegistered) {
            mContext.unregisterReceiver(modeReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Returns true if the check had already finished, otherwise marks it finished and returns
     * false, so only one caller runs the restore.
     */
    private synchronized boolean tryMarkFinished() {
        if (checkFinished) {
            return true;
        }
        checkFinished = true;
        return false;
    }

    /**
     * Shared by the broadcast thread, the pool thread and the handler, hence synchronized with the
     * other flag accessors.
     */
    private synchronized boolean isStopped() {
        return paused || checkFinished;
    }

    private synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Records a switch step: 0 when the check turned location on, 1 when it turned it off.
     */
    private void addModeRecord(int mode) {
        if (modeRecords == null) {
            modeRecords = new ArrayList<>();
        }
        modeRecords.add(mode);
    }

    @Override
    protected void stopDetect(String item) {
        // A paused item was already restored by onPauseCheck, so stopping it again does nothing.
        if (isStopped()) {
            return;
        }

        unregisterModeReceiver();
        CheckCategoryManager.getInstance(mContext).removeLifecycleObserver(this);
        handler.removeCallbacksAndMessages(null);
        if (tryMarkFinished()) {
            return;
        }
        if (lastMode != -1) {
            setLocationEnabled(lastMode != Settings.Secure.LOCATION_MODE_OFF);
        }
        if (ConnectivityStateStore.getSavedBackupMode() != -1) {
            setBackupLocationMode(ConnectivityStateStore.getSavedBackupMode());
        }
    }

    private int getLocationMode() {
        // Yields -1 when the setting cannot be read, which the code treats as an unsettled
        // baseline.
        int mode = Settings.Secure.getInt(mContext.getContentResolver(),
                Settings.Secure.LOCATION_MODE, -1);
        Log.d(TAG, "get Mode, mode=" + mode);
        return mode;
    }

    private int getBackupLocationMode() {
        // Yields -1 when no backup value exists, and that -1 is what the restore steps later test
        // for.
        int backupMode = Settings.System.getInt(mContext.getContentResolver(),
                BACKUP_LOCATION_MODE, -1);
        Log.d(TAG, "get backupMode=" + backupMode);
        return backupMode;
    }

    private void setLocationEnabled(boolean enable) {
        if (enable) {
            // Turning on reuses the mode saved under the backup key by the last disable,
            // defaulting to high accuracy when none is saved.
            int enableMode = Settings.System.getInt(mContext.getContentResolver(),
                    BACKUP_LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            com.oplus.compat.provider.SettingsNative.Secure.putInt(Settings.Secure.LOCATION_MODE,
                    enableMode);
        } else {
            // Turning off first copies the current mode into the backup key so a later enable can
            // return to it.
            int currentMode = Settings.Secure.getInt(mContext.getContentResolver(),
                    Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            com.oplus.compat.provider.SettingsNative.System.putInt(BACKUP_LOCATION_MODE,
                    currentMode);
            com.oplus.compat.provider.SettingsNative.Secure.putInt(Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF);
        }
    }

    private void setBackupLocationMode(int mode) {
        com.oplus.compat.provider.SettingsNative.System.putInt(BACKUP_LOCATION_MODE,
                mode);
    }

    @Override
    public String getKey() {
        return "item_gps_switch";
    }

    @Override
    public void permissionListener(final int permissionCode, final boolean isSuccess) {
        if (!isSuccess) {
            CheckCategoryManager.getInstance(mContext).skipCheck();
        } else {
            startGpsCheck();
        }
    }

    /**
     * Registers for lifecycle callbacks before starting so onResume can resume the test after the
     * user returns from the dialog.
     */
    private void startGpsCheck(){
        CheckCategoryManager.getInstance(mContext).addLifecycleObserver(this);
        // Without the platform package the test does not run; a dialog is posted to the main
        // thread instead.
        if (!RelaunchDialogHelper.isPackageAvailable(mContext, "com.oplus.appplatform")) {
            handler.sendEmptyMessage(MSG_DIALOG);
        } else {
            startSwitchTest();
        }
    }

    private void startSwitchTest() {
        if (!started) {
            started = true;
            int mode = getLocationMode();
            lastMode = mode;
            if (mode != -1) {
                modeSettled = true;
            }
            if (modeSettled) {
                ConnectivityStateStore.saveLocationMode(lastMode);
            }
            // Captures the backup key value before any switch overwrites it, so pause and stop can
            // put it back.
            ConnectivityStateStore.saveBackupMode(getBackupLocationMode());
        }
        registerModeReceiver();
        // The first switch runs off the main thread because performSwitchCycle may sleep while
        // waiting for a baseline.
        TaskThreadPoolUtils.getInstance().execute(this::performSwitchCycle);
    }

    private void performSwitchCycle() {
        // If the baseline is still unknown, waits 1 s for a broadcast to settle it before reading
        // the mode once more.
        if (!modeSettled) {
            Log.d(TAG, "gps state not settled before checking");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!modeSettled) {
                lastMode = getLocationMode();
                // A mode still unreadable after waiting is taken as off, so the cycle starts by
                // turning location on.
                if (lastMode == -1) {
                    lastMode = Settings.Secure.LOCATION_MODE_OFF;
                    Log.d(TAG, "gps state not settled after waiting");
                }
                modeSettled = true;
                ConnectivityStateStore.saveLocationMode(lastMode);
            }
        }
        // Checked after the wait because a pause or stop may have happened during the sleep.
        if (isStopped()) {
            return;
        }
        // An initially-off location is turned on first (record 0); otherwise it is turned off
        // first (record 1). Either way a failure is reported if no broadcast arrives within 15 s.
        if (lastMode == Settings.Secure.LOCATION_MODE_OFF) {
            addModeRecord(0);
            Log.d(TAG, "2.disable--->enable");
            setLocationEnabled(true);
            handler.removeMessages(MSG_CHECK_FAIL);
            handler.sendEmptyMessageDelayed(MSG_CHECK_FAIL, 15000);
        } else {
            addModeRecord(1);
            Log.d(TAG, "1.enable--->disable");
            setLocationEnabled(false);
            handler.removeMessages(MSG_CHECK_FAIL);
            handler.sendEmptyMessageDelayed(MSG_CHECK_FAIL, 15000);
        }
    }
}
