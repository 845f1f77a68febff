/*
 * Runs a self-test of the location switch by toggling the system location mode and watching
 * mode-change broadcasts to confirm that each toggle takes effect. startCheck first requires the
 * fine-location permission and an enabled system package, and then startDetection records the
 * original location and backup modes, registers the receiver and runs checkGpsState on a worker
 * thread. checkGpsState flips location away from its saved state, and the receiver flips it back
 * once that change is seen. A main-looper handler reports success 3 seconds after the last toggle,
 * or an error if a toggle goes 15 seconds unseen. runCheck and performCheck tear this down and
 * write the saved modes back, while the paused and handled flags, guarded by this object's lock,
 * silence late messages.
 */
package com.oplus.postmanservice.wireless.gps.detect;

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

import androidx.lifecycle.LifecycleOwner;

import com.oplus.postmanservice.common.utils.FeatureUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.PermissionListener;
import com.oplus.postmanservice.common.utils.PermissionListenerUtils;
import com.oplus.postmanservice.common.utils.PermissionNoticeUtils;
import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils;
import com.oplus.postmanservice.common.view.AlertDialogWrapper;
import com.oplus.postmanservice.common.view.ICheckLifecycleObserver;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeBackgroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.wireless.InitStateHolder;
import com.oplus.postmanservice.wireless.R;
import com.oplus.postmanservice.wireless.gps.util.AppEnableUtils;
import com.tencent.shadow.core.runtime.PluginPartInfoManager;
import com.tencent.shadow.core.runtime.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as a realtime check item, a lifecycle observer that reacts to the user returning from the
 * enable dialog, and the receiver of the permission answer.
 */
public class ItemGpsSwitchCheck extends RealtimeBackgroundDetection implements ICheckLifecycleObserver, PermissionListener {
    private static final String TAG = "ItemGpsSwitchCheck";
    /**
     * Detection only runs while this package is enabled; otherwise the user is shown a dialog to
     * enable it.
     */
    private static final String DESIGNATED_LOCATION_SVR_PACKAGE = "com.oplus.appplatform";

    /**
     * Secure setting holding the live location mode, read back as -1 when it cannot be read.
     */
    private static final String LOCATION_MODE = "location_mode";
    /**
     * System setting where the live mode is stashed before location is switched off, so switching
     * it on can restore it.
     */
    private static final String LOCATION_MODE_BACKUP = "location_mode_backup";
    private static final int LOCATION_MODE_OFF = 0;
    /**
     * Fallback written when switching on and no backup value exists.
     */
    private static final int LOCATION_MODE_HIGH_ACCURACY = 3;

    private static final DiagnosisResult RESULT_CORRECT = DiagnosisResult.NORMAL;
    private static final DiagnosisResult RESULT_ERROR = DiagnosisResult.ABNORMAL;
    /**
     * Bound to the main looper, so results and the dialog run on the UI thread even when posted
     * from the worker thread.
     */
    public static class GpsHandler extends StaticHandler<ItemGpsSwitchCheck> {
        public GpsHandler(ItemGpsSwitchCheck decorated, Looper looper) {
            super(decorated, looper);
        }

        @Override
        public void handleMessage(Message msg, ItemGpsSwitchCheck decorated) {
            // Once paused or handled, queued results and dialog requests are dropped, so a stopped
            // or finished check cannot report.
            if (decorated.isBlocked())
                return;
            switch (msg.what) {
                case MSG_DIAGNOSIS_ERROR:
                    decorated.reportDiagnosisResult(RESULT_ERROR);
                    break;
                case MSG_DIAGNOSIS_CORRECT:
                    decorated.reportDiagnosisResult(RESULT_CORRECT);
                    break;
                case MSG_SHOW_ENABLE_DIALOG:
                    decorated.showEnableDialog();
                    break;
                default:
                    break;
            }
        }
    }

    private static final int MSG_DIAGNOSIS_ERROR = 1;
    private static final int MSG_DIAGNOSIS_CORRECT = 2;
    private static final int MSG_SHOW_ENABLE_DIALOG = 3;

    /**
     * Set on the first startDetection, so the original modes are captured once even when detection
     * restarts after the dialog.
     */
    public boolean initialized;
    /**
     * True once savedMode holds a real mode, whether from the first read, a broadcast or
     * checkGpsState's timeout.
     */
    public boolean stateSettled;
    /**
     * Stays -1 until known; on restore, 0 means switch off and any other value means switch on.
     */
    public int savedMode = -1;

    /* param, [ Integer, ...] */
    /* 0 -- to enable */
    /* 1 -- to disable */
    public List modeChanges;

    /**
     * Keeps register and unregister idempotent, because Android throws when unregistering a
     * receiver that is not registered.
     */
    public boolean receiverRegistered;
    public boolean paused;
    public boolean handled;
    /**
     * Lets onResume tell that the user is returning from the enable dialog, so detection starts
     * then.
     */
    public boolean dialogShowing = false;
    public GpsHandler handler = new GpsHandler(this, Looper.getMainLooper());
    public AlertDialogWrapper enableDialog;

    /**
     * The dialog is built once and reused; if the builder yields null, nothing is shown and
     * dialogShowing stays false.
     */
    private void showEnableDialog() {
        if (enableDialog == null)
            enableDialog = AppEnableUtils.JumpDialog(this::onDialogDismissed, getContext());
        if (enableDialog != null) {
            dialogShowing = true;
            enableDialog.showDialog();
        }
    }

    /**
     * Closing the dialog ends the whole check through finishCheck.
     */
    public final void onDialogDismissed() {
        dialogShowing = false;
        enableDialog.dismissDialog();
        finishCheck();
    }

    /**
     * The list is created on the first toggle, so while it is null, broadcasts can only settle the
     * saved state.
     */
    public final void addModeChange(int mode) {
        if (modeChanges == null)
            modeChanges = new ArrayList();
        modeChanges.add(mode);
    }

    public final synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * paused is set by runCheck and cleared by start, while handled is set once by performCheck.
     */
    public final synchronized boolean isBlocked() {
        if (paused || handled)
            return true;
        return false;
    }

    /**
     * Test and set happen in one step: only the first caller gets false, so performCheck restores
     * the settings once.
     */
    public final boolean testAndSetHandled() {
        synchronized (this) {
            if (!handled) {
                handled = true;
                return false;
            }
            return true;
        }
    }

    public final int readBackupMode() {
        int mode = Settings.System.getInt(getContext().getContentResolver(),
                LOCATION_MODE_BACKUP, -1);
        Log.d(TAG, "get backupMode="+mode);
        return mode;
    }

    public final int readLocationMode() {
        int mode = Settings.Secure.getInt(getContext().getContentResolver(),
                LOCATION_MODE, -1);
        Log.d(TAG, "get Mode, mode="+mode);
        return mode;
    }

    /**
     * Handles a broadcast that reports location off. The first such report before settling only
     * records the original mode.
     */
    public final boolean processModeChange(int mode) {
        if (!stateSettled) {
            savedMode = mode;
            stateSettled = true;
            InitStateHolder.setInitStateSecondary(savedMode);
            return false;
        }
        if (modeChanges == null)
            return true;
        // The pending error is cleared before the blocked test, so a blocked check also drops its
        // timeout.
        handler.removeMessages(MSG_DIAGNOSIS_ERROR);
        if (isBlocked())
            return false;

        // Started on: [1] means our switch-off was seen, so we record 0, switch on and arm a new
        // 15 s timeout. Started off: [0,1] means the second toggle landed, so we switch on and
        // report success 3 s later.
        if (modeChanges.size() == 1 && (int) modeChanges.get(0) == 1) {
            addModeChange(0);
            Log.d(TAG, "1.disable--->enable");
            setLocationEnabled(true);
            handler.sendEmptyMessageDelayed(MSG_DIAGNOSIS_ERROR, 15000);
        } else if (modeChanges.size() == 2 && (int) modeChanges.get(1) == 1) {
            Log.d(TAG, "3.disable--->enable");
            setLocationEnabled(true);
            handler.sendEmptyMessageDelayed(MSG_DIAGNOSIS_CORRECT, 3000);
        }
        return true;
    }

    @Override
    public String getKey() {
        return "item_gps_switch";
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.item_gps_switch).build();
    }

    @Override
    public boolean isCheckable() {
        // Devices without GPS hardware never run this item.
        return FeatureUtils.hasFeature(getContext(), PackageManager.FEATURE_LOCATION_GPS);
    }

    @Override
    public void runCheck() {
        unregisterModeReceiver();
        handler.removeCallbacksAndMessages(null);
        setPaused(true);
        // Clearing the list makes any later broadcast return before it can toggle again.
        modeChanges = null;
        if (savedMode != -1) {
            setLocationEnabled((savedMode == 0) ? false : true);
        }
        if (InitStateHolder.getInitStateTertiary() != -1) {
            setBackupMode(InitStateHolder.getInitStateTertiary());
        }
    }

    private void startDetection() {
        if (!initialized) {
            initialized = true;
            // A value of -1 leaves the state unsettled, and checkGpsState then waits for it.
            savedMode = readLocationMode();
            if (savedMode != -1)
                stateSettled = true;
            if (stateSettled) {
                InitStateHolder.setInitStateSecondary(savedMode);
            }
            // The original backup is kept so that restoring can undo the backup writes made by the
            // toggles.
            InitStateHolder.setInitStateTertiary(readBackupMode());
        }
        registerModeReceiver();
        // checkGpsState may sleep, so it runs on the pool rather than the caller's thread.
        TaskThreadPoolUtils.getInstance().execute(this::checkGpsState);
    }

    @Override
    public void start() {
        // Unpausing before super.start lets handler messages and toggles go through again.
        setPaused(false);
        super.start();
    }

    /**
     * 1.获取当前的GPS开关状态
     * 2.当前GPS开关的状态如果是false，设置为true
     * 3.true --> false
     * 4.false ---> true
     */
    public final void checkGpsState() {
        // If neither the first read nor a broadcast settled the mode, wait 1 s and read again,
        // treating a still-unreadable mode as off.
        if (!stateSettled) {
            Log.d(TAG, "gps state not settled before checking");
            try {
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
                Log.e(TAG, "sleep InterruptedException");
            }
            if (!stateSettled) {
                savedMode = readLocationMode();
                if (savedMode == -1) {
                    /* 状态未良好定义 -- 超时 */
                    savedMode = LOCATION_MODE_OFF;
                    Log.d(TAG, "gps state not settled after waiting");
                }
                stateSettled = true;
                InitStateHolder.setInitStateSecondary(savedMode);
            }
        }
        // The blocked test and the toggle happen under the same lock as setPaused and
        // testAndSetHandled, so no toggle starts after a stop.
        synchronized (this) {
            if (isBlocked())
                return;
            // Off starts by switching on and anything else starts by switching off; each toggle
            // arms a 15 s error that the receiver cancels on seeing the change.
            if (savedMode == LOCATION_MODE_OFF) {
                addModeChange(0);
                Log.d(TAG, "2.disable--->enable");
                setLocationEnabled(true);
                handler.removeMessages(MSG_DIAGNOSIS_ERROR);
                /* 设置状态一直不改变 */
                handler.sendEmptyMessageDelayed(MSG_DIAGNOSIS_ERROR, 15000);
            } else {
                addModeChange(1);
                Log.d(TAG, "1.enable--->disable");
                setLocationEnabled(false);
                handler.removeMessages(MSG_DIAGNOSIS_ERROR);
                handler.sendEmptyMessageDelayed(MSG_DIAGNOSIS_ERROR, 15000);
            }
        }
    }

    public final void unregisterModeReceiver() {
        if (receiverRegistered) {
            getContext().unregisterReceiver(modeReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        if (AppEnableUtils.isAppEnabled(getContext(), DESIGNATED_LOCATION_SVR_PACKAGE)) {
            Log.d(TAG, "onResume close dialog");
            if (enableDialog != null) {
                enableDialog.dismissDialog();
            }
            // Only a return from the dialog starts detection, so an ordinary resume does not start
            // a second run.
            if (dialogShowing) {
                dialogShowing = false;
                startDetection();
            }
        } else {
            Log.d(TAG, "onResume show dialog");
            showEnableDialog();
        }
    }

    /**
     * Only senders holding the named permission are delivered, and the null scheduler runs
     * onReceive on the main thread.
     */
    public final void registerModeReceiver() {
        if (!receiverRegistered) {
            getContext().registerReceiver(modeReceiver,
                    new IntentFilter(LocationManager.MODE_CHANGED_ACTION),
                    "oppo.permission.OPPO_COMPONENT_SAFE",
                    null);
            receiverRegistered = true;
        }
    }

    public final void checkAndStart() {
        // The observer is added before the package test, so onResume can catch the user's return
        // from the dialog.
        addLifecycleObserver(this);
        if (!AppEnableUtils.isAppEnabled(getContext(), DESIGNATED_LOCATION_SVR_PACKAGE)) {
            // The dialog is posted through the handler so that it opens on the main thread.
            handler.sendEmptyMessage(MSG_SHOW_ENABLE_DIALOG);
            return;
        }
        startDetection();
    }

    @Override
    public void startCheck() {
        // Without the permission, a request is raised and the flow resumes in permissionListener
        // instead of continuing here.
        if (getContext().getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                "com.oplus.postmanservice") != PackageManager.PERMISSION_GRANTED) {
            PermissionNoticeUtils instance = PermissionNoticeUtils.getInstance();
            PermissionListenerUtils.getInstance().init(210101, this);
            instance.setPermissionNotice(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 103);
            return;
        }
        checkAndStart();
    }

    @Override
    public void permissionListener(int code, boolean permission) {
        // A denied request ends the check; a granted one goes on to the package test.
        if (!permission) {
            finishCheck();
        } else {
            checkAndStart();
        }
    }

    /**
     * Switching on copies the backup, or 3, into the live mode. Switching off saves the live mode
     * as the backup and writes 0; e.g. live 3 leaves backup 3 and live 0.
     */
    public final void setLocationEnabled(boolean enable) {
        if (enable) {
            int mode = Settings.System.getInt(getContext().getContentResolver(),
                    LOCATION_MODE_BACKUP, LOCATION_MODE_HIGH_ACCURACY);
            Settings.Secure.putInt(getContext().getContentResolver(),
                    LOCATION_MODE, mode);
        } else {
            int currentMode = Settings.Secure.getInt(getContext().getContentResolver(),
                    LOCATION_MODE, LOCATION_MODE_HIGH_ACCURACY);
            Settings.System.putInt(getContext().getContentResolver(),
                    LOCATION_MODE_BACKUP, currentMode);
            Settings.Secure.putInt(getContext().getContentResolver(),
                    LOCATION_MODE, LOCATION_MODE_OFF);
        }
    }

    public final void setBackupMode(int mode) {
        // Writes the original backup back, so the check leaves no trace of its own stash.
        Settings.System.putInt(getContext().getContentResolver(),
                LOCATION_MODE_BACKUP, mode);
    }

    @Override
    public void performCheck() {
        // A paused or finished check does nothing here.
        if (isBlocked())
            return;
        unregisterModeReceiver();
        removeLifecycleObserver(this);
        handler.removeCallbacksAndMessages(null);
        // Of concurrent callers, only the first restores the settings.
        if (testAndSetHandled())
            return;

        if (savedMode != -1) {
            setLocationEnabled((savedMode == 0) ? false : true);
        }
        if (InitStateHolder.getInitStateTertiary() != -1) {
            setBackupMode(InitStateHolder.getInitStateTertiary());
        }
    }

    @Override
    public void onResult(int flag, DiagnosisData data) {
        // Teardown here mirrors performCheck's, so no timer or broadcast outlives the result.
        removeLifecycleObserver(this);
        unregisterModeReceiver();
        handler.removeCallbacksAndMessages(null);
        Log.i(TAG, "onDetectComplete" + flag);
        // The numeric flag is stored as text in the diagnosis data.
        data.setDiagnosisResult(String.valueOf(flag));
    }

    public BroadcastReceiver modeReceiver = new BroadcastReceiver() {
        public ThreadLocal contextHolder = new ThreadLocal<>();
        public ThreadLocal intentHolder = new ThreadLocal<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Context and intent are held per thread only for the call and removed in the
                // finally block, even if handling throws.
                contextHolder.set(context);
                intentHolder.set(intent);
                // The intent is copied with its extras class loader set to the plugin's class
                // loader, and the plugin runtime's application is passed on as the context.
                ClassLoader classLoader = getClass().getClassLoader();
                ShadowApplication application = PluginPartInfoManager.getPluginInfo(classLoader).application;
                Intent i = new Intent(intent);
                i.setExtrasClassLoader(classLoader);
                handleModeIntent(application, i);
            } finally {
                contextHolder.remove();
                intentHolder.remove();
            }

        }

        public final void handleModeIntent(Context context, Intent intent) {
            // Handles only mode-change broadcasts; an unreadable mode of -1 is ignored.
            if (LocationManager.MODE_CHANGED_ACTION.equals(intent.getAction())) {
                int mode = readLocationMode();
                Log.d(TAG, "onReceive, mode=" + mode);
                if (mode == LOCATION_MODE_OFF) {
                    processModeChange(mode);
                } else if (mode != -1) {
                    // An on-mode report before settling only records the original mode, just as
                    // processModeChange does for off.
                    if (!stateSettled) {
                        savedMode = mode;
                        stateSettled = true;
                        InitStateHolder.setInitStateSecondary(savedMode);
                        return;
                    }
                    if (modeChanges == null)
                        return;
                    handler.removeMessages(MSG_DIAGNOSIS_ERROR);
                    if (isBlocked())
                        return;
                    // Started on: [1,0] means our switch-on was seen, so success is reported 3 s
                    // later. Started off: [0] means the switch-on was seen, so we record 1, switch
                    // off and arm a 15 s timeout.
                    if (modeChanges.size() == 2 && (int) modeChanges.get(1) == 0) {
                        handler.sendEmptyMessageDelayed(MSG_DIAGNOSIS_CORRECT, 3000);
                    } else if (modeChanges.size() == 1 && (int) modeChanges.get(0) == 0) {
                        addModeChange(1);
                        Log.d(TAG, "2.enable--->disable");
                        setLocationEnabled(false);
                        handler.sendEmptyMessageDelayed(MSG_DIAGNOSIS_ERROR, 15000);
                    }
                }
            }
        }
    };
}
