/*
 * Runs a foreground check that Bluetooth has at least one bonded device, prompting with dialogs
 * until a bond appears, a timeout passes or the user gives up. startCheck gets the adapter and
 * watches app switches, then scheduleCheck runs runCheck2 on a pool thread. runCheck2 reports
 * NORMAL if a device is already bonded. Otherwise it registers stateReceiver and queues a switch
 * or bond prompt plus a 30 s timeout on the main-looper handler. Broadcasts swap the dialogs as
 * Bluetooth turns off or on, and a new bond ends the check. The paused and checkFinished flags,
 * read through isCheckBlocked, silence the handler, receiver and scheduling.
 */
package com.oplus.postmanservice.wireless.bluetooth.detect;

import android.app.OplusActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.oplus.app.OplusAppEnterInfo;
import com.oplus.app.OplusAppExitInfo;
import com.oplus.app.OplusAppSwitchConfig;
import com.oplus.app.OplusAppSwitchManager;
import com.oplus.postmanservice.common.utils.AppInstallUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils;
import com.oplus.postmanservice.common.view.AlertDialogWrapper;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.wireless.ConstructorTag;
import com.oplus.postmanservice.wireless.InitStateHolder;
import com.oplus.postmanservice.wireless.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class ItemBluetoothBond extends RealtimeForegroundDetection {

    /**
     * Handler message codes. MSG_CLOSE_BOND_DIALOG and MSG_CHECK_TIMEOUT are handled alike, and
     * both end the check with INTERRUPT.
     */
    private static final int MSG_PROMPT_SWITCH = 1;
    private static final int MSG_PROMPT_BOND = 3;
    private static final int MSG_CLOSE_SWITCH_DIALOG = 2;
    private static final int MSG_CLOSE_BOND_DIALOG = 4;
    private static final int MSG_CHECK_TIMEOUT = 5;
    private static final long DELAY_INITIALIZE = 100;
    /**
     * Each shown dialog queues its close message after 15 s and runCheck2 queues MSG_CHECK_TIMEOUT
     * after 30 s, so an unanswered bond dialog ends the check at about 15 s.
     */
    private static final long DELAY_CLOSE_DIALOG = 15000L;
    private static final long DELAY_CHECK_TIMEOUT = 30000L;
    private static final String TAG = "ItemBluetoothBond";
    private static final String FEATURE_ID = "210302";

    public BluetoothAdapter mBluetoothAdapter;
    /**
     * Runs on the main thread, as it is registered without a handler. Adapter state changes swap
     * dialogs only while the check is not blocked and this app's package is in front, so the
     * prompts stay off other apps.
     */
    public BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                if (isCheckBlocked()) {
                    return;
                }
                if (!TextUtils.equals(getFrontPackage(), context.getPackageName())) {
                    return;
                }
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                Log.d(TAG, "ACTION_STATE_CHANGED, state=" + state);
                // Turning off drops any queued bond prompt and shows the switch dialog, and
                // turning on does the reverse, so at most one kind of prompt is pending.
                if (state == BluetoothAdapter.STATE_OFF) {
                    mHandler.removeMessages(MSG_PROMPT_BOND);
                    dismissBondDialog();
                    showSwitchDialog();
                } else if (state == BluetoothAdapter.STATE_ON) {
                    mHandler.removeMessages(MSG_PROMPT_SWITCH);
                    dismissSwitchDialog();
                    showBondDialog();
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice bluetoothDev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (bluetoothDev == null) {
                    Log.d(TAG, "BluetoothDev = null");
                    return;
                }

                // A device reaching BOND_BONDED ends the check: pending prompts and timeouts are
                // cleared and NORMAL is reported. When one of the three listed packages is in
                // front, the detect screen is relaunched through launchDetectActivity.
                if (bluetoothDev.getBondState() == BluetoothDevice.BOND_BONDED) {
                    if (isCheckBlocked()) {
                        return;
                    }
                    mHandler.removeCallbacksAndMessages(null);
                    reportDiagnosisResult(DiagnosisResult.NORMAL);
                    String frontApp = getFrontPackage();
                    Log.d(TAG, "bluetooth bonded, frontApp=" + frontApp);
                    if (TextUtils.equals(frontApp, "com.coloros.wirelesssettings")
                            || TextUtils.equals(frontApp, "com.oplus.wirelesssettings")
                            || TextUtils.equals(frontApp, "com.oplus.melody")) {
                        launchDetectActivity();
                    }
                }
            }
        }
    };
    /**
     * Packages seen entering the foreground, seeded with this service's package by startCheck and
     * read by launchDetectActivity.
     */
    public List<String> frontApps = new ArrayList<String>();
    /**
     * runCheck sets paused and start clears it, while markCheckStarted sets checkFinished once;
     * either one makes isCheckBlocked true.
     */
    public volatile boolean paused;
    /**
     * Set when a dialog is shown and never cleared in this class, so each dialog appears at most
     * once per instance.
     */
    public boolean bondDialogShown;
    public boolean switchDialogShown;
    /**
     * Null until first shown; dismissSwitchDialog and dismissBondDialog check for null.
     */
    public AlertDialogWrapper switchDialog;
    public AlertDialogWrapper bondDialog;
    /**
     * Bound to the main looper, so dialog work in handleMessage runs on the UI thread even though
     * runCheck2 queues messages from a pool thread.
     */
    public BluetoothHandler mHandler = new BluetoothHandler(this, Looper.getMainLooper());
    public boolean receiverRegistered;
    public boolean checkFinished;
    /**
     * Only onAppEnter acts: it appends each entering package to frontApps.
     */
    public OplusAppSwitchManager.OnAppSwitchObserver appSwitchObserver = new OplusAppSwitchManager.OnAppSwitchObserver() {
        @Override
        public void onActivityEnter(OplusAppEnterInfo oplusAppEnterInfo) {
        }

        @Override
        public void onActivityExit(OplusAppExitInfo oplusAppExitInfo) {
        }

        @Override
        public void onAppEnter(OplusAppEnterInfo oplusAppEnterInfo) {
            String appName = oplusAppEnterInfo.targetName;
            frontApps.add(appName);
            Log.i(TAG, "onAppEnter: " + oplusAppEnterInfo.targetName);
        }

        @Override
        public void onAppExit(OplusAppExitInfo oplusAppExitInfo) {

        }
    };

    /**
     * Dialogs are shown only when ConstructorTag.getCurrentId() equals FEATURE_ID; otherwise the
     * check runs without prompts.
     */
    private boolean isFeatureEnabled() {
        return FEATURE_ID.equals(ConstructorTag.getCurrentId());
    }

    private synchronized boolean isCheckBlocked() {
        return paused || checkFinished;
    }

    /**
     * Returns true if the check had already finished, so the caller stops; otherwise it sets
     * checkFinished and returns false. Testing and setting under one lock lets only the first
     * caller run the teardown in performCheck.
     */
    private boolean markCheckStarted() {
        synchronized (this) {
            if (checkFinished) {
                return true;
            }
            checkFinished = true;
            return false;
        }
    }

    /**
     * Does nothing while paused; start clears the flag before calling this.
     */
    public final void scheduleCheck() {
        if (paused) {
            Log.i(TAG, "check paused");
            return;
        }
        // runCheck2 runs off the main thread, and its handler messages bring the dialog work back
        // to the main looper.
        TaskThreadPoolUtils.getInstance().execute(() -> runCheck2());
    }

    public final void registerAppSwitch() {
        OplusAppSwitchConfig config = new OplusAppSwitchConfig();
        config.addAppConfig(2, Arrays.asList("com.oplus.postmanservice",
                "com.coloros.wirelesssettings", "com.oplus.wirelesssettings"));
        OplusAppSwitchManager.getInstance().registerAppSwitchObserver(getContext(), appSwitchObserver, config);
    }

    public final void unregisterAppSwitch() {
        OplusAppSwitchManager.getInstance().unregisterAppSwitchObserver(getContext(), appSwitchObserver);
    }

    public final void startAppSwitchWatch() {
        registerAppSwitch();
    }

    public final void stopAppSwitchWatch() {
        unregisterAppSwitch();
    }

    /**
     * The flag keeps registration single and makes unregistering safe to repeat, since
     * unregistering a receiver that is not registered throws. The permission limits delivery to
     * senders that hold it. Nothing is registered once the check is paused or finished.
     */
    public final synchronized void registerBluetoothReceiver() {
        if (receiverRegistered || isCheckBlocked()) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        getContext().registerReceiver(stateReceiver, intentFilter,
                "oppo.permission.OPPO_COMPONENT_SAFE", null);
        receiverRegistered = true;
        Log.d(TAG, "registerBluetoothReceiver");
    }

    /**
     * A second call without a registration in between does nothing, because receiverRegistered is
     * cleared here.
     */
    public final synchronized void unregisterBluetoothReceiver() {
        if (!receiverRegistered) {
            return;
        }
        getContext().unregisterReceiver(stateReceiver);
        receiverRegistered = false;
        Log.d(TAG, "unregisterBluetoothReceiver");
    }

    /**
     * Shown at most once per instance and only when the feature id matches. After showing, it
     * queues its own 15 s close and dismisses the bond dialog so only one prompt is visible; that
     * close only hides this dialog.
     */
    private void showSwitchDialog() {
        if (switchDialogShown) {
            return;
        }

        if (!isFeatureEnabled()) {
            return;
        }

        switchDialog = new AlertDialogWrapper.Builder()
                .setTitle(R.string.bluetooth_switch_dialog_message)
                .setPositiveButton(R.string.bluetooth_switch_dialog_positive_button)
                .setNegativeButton(R.string.bluetooth_switch_dialog_negative_button)
                .setCancelable(false)
                .setOnClickListener((dialog, which)
                        -> onSwitchDialogClick(dialog, which))
                .build();
        switchDialog.showDialog();
        switchDialogShown = true;
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_SWITCH_DIALOG, DELAY_CLOSE_DIALOG);
        dismissBondDialog();
    }

    /**
     * Same pattern as the switch dialog, but its 15 s close message goes through
     * handleCheckTimeout and so ends the check with INTERRUPT rather than just hiding the dialog.
     */
    public final void showBondDialog() {
        if (bondDialogShown) {
            return;
        }

        if (!isFeatureEnabled()) {
            return;
        }

        bondDialog = new AlertDialogWrapper.Builder()
                .setTitle(R.string.bluetooth_bond_dialog_message)
                .setPositiveButton(R.string.bluetooth_bond_dialog_positive_button)
                .setNegativeButton(R.string.bluetooth_bond_dialog_negative_button)
                .setCancelable(false)
                .setOnClickListener((dialog, which)
                        -> onBondDialogClick(dialog, which))
                .build();
        bondDialog.showDialog();
        bondDialogShown = true;
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_BOND_DIALOG, DELAY_CLOSE_DIALOG);
        dismissSwitchDialog();
    }

    /**
     * Puts Bluetooth back to the state saved in InitStateHolder, where -1 means nothing is saved.
     * STATE_ON enables the adapter and any other saved state disables it. The holder is then reset
     * to -1, so a later call from performCheck or onResult does nothing. On an exception the error
     * is logged and the saved state is kept.
     */
    public final void restoreBluetoothState() {
        int initState = InitStateHolder.getInitStateMain();
        if (initState != -1) {
            try {
                if (mBluetoothAdapter == null) {
                    mBluetoothAdapter = ((BluetoothManager) getContext().getSystemService(
                            Context.BLUETOOTH_SERVICE)).getAdapter();
                }
                if (BluetoothAdapter.STATE_ON == initState) {
                    mBluetoothAdapter.enable();
                } else {
                    mBluetoothAdapter.disable();
                }
                InitStateHolder.setInitStateMain(-1);
            } catch (Exception e) {
                Log.e(TAG, "restoreBluetoothState error: ", e);
            }
        }
    }

    private void dismissSwitchDialog() {
        if (switchDialog != null) {
            switchDialog.dismissDialog();
        }
    }

    /**
     * Needs mBluetoothAdapter to be set, which startCheck does; a null or empty set counts as no
     * bond.
     */
    public final boolean hasBondedDevices() {
        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
        return devices != null && !devices.isEmpty();
    }

    /**
     * Launches the detect activity only when every package in frontApps is this service or one of
     * the two wireless settings packages. For example, [service, settings] launches it, while
     * [service, any other app] returns without launching.
     */
    public final void launchDetectActivity() {
        for (String pkgName : frontApps) {
            if (TextUtils.equals(pkgName, "com.oplus.postmanservice")
                    || TextUtils.equals(pkgName, "com.coloros.wirelesssettings")
                    || TextUtils.equals(pkgName, "com.oplus.wirelesssettings")) {
                continue;
            } else {
                return;
            }
        }

        ComponentName cn = new ComponentName(getContext(), "com.oplus.postmanservice"
                + ".detectrepairengine.detect.foreground.DetectActivity");
        Intent intent = new Intent();
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    public final void dismissBondDialog() {
        if (bondDialog != null) {
            bondDialog.dismissDialog();
        }
    }

    public static String getFrontPackage() {
        return getTopActivityPackage();
    }

    /**
     * Returns the package name of the top activity, or an empty string.
     *
     * @return package name
     */
    public static String getTopActivityPackage() {
        ComponentName topActivity = null;
        try {
            topActivity = new OplusActivityManager().getTopActivityComponentName();
        } catch (Exception e) {
            Log.e(TAG, "getTopActivityComponentName Exception");
        }
        // An empty string on failure makes callers' package comparisons false, so no dialog swap,
        // relaunch or toast follows.
        return topActivity != null ? topActivity.getPackageName() : "";
    }

    /**
     * Synchronized like isCheckBlocked, so readers that take the same lock see the new value.
     */
    private synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Registers the receiver before reading the enabled state, so a state change just after the
     * read still reaches stateReceiver. Each branch rechecks isCheckBlocked in case a pause or
     * finish came after scheduleCheck. Each branch also clears any queued prompt of the same kind
     * before queueing one, so a rescheduled check leaves a single pending prompt.
     */
    public final void runCheck2() {
        if (hasBondedDevices()) {
            Log.d(TAG, "bluetooth has bonded!");
            reportDiagnosisResult(DiagnosisResult.NORMAL);
        } else {
            registerBluetoothReceiver();

            boolean bluetoothEnabled = mBluetoothAdapter.isEnabled();
            Log.d(TAG, "onCheck, bluetoothEnabled=" + bluetoothEnabled);

            if (bluetoothEnabled) {
                if (isCheckBlocked()) {
                    return;
                }
                mHandler.removeMessages(MSG_PROMPT_BOND);
                mHandler.sendEmptyMessage(MSG_PROMPT_BOND);
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, DELAY_CHECK_TIMEOUT);
            } else {
                if (isCheckBlocked()) {
                    return;
                }
                mHandler.removeMessages(MSG_PROMPT_SWITCH);
                mHandler.sendEmptyMessage(MSG_PROMPT_SWITCH);
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, DELAY_CHECK_TIMEOUT);
            }
        }
    }

    @Override
    public void startCheck() {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            Log.e(TAG, "startDetect: wait for state change error");
        }
        if (mBluetoothAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) getContext()
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            frontApps.add("com.oplus.postmanservice");
        }
        startAppSwitchWatch();
        // The first check runs 100 ms later through the main handler, which hands it on to the
        // pool thread.
        mHandler.postDelayed(() -> {
            scheduleCheck();
        }, DELAY_INITIALIZE);
    }

    @Override
    public void start() {
        // Clears paused before scheduling, since scheduleCheck does nothing while paused.
        // checkFinished is left alone, so a finished check stays blocked in runCheck2.
        setPaused(false);
        scheduleCheck();
        super.start();
    }

    /**
     * Pauses rather than ends the check. It clears queued messages and the receiver but leaves
     * checkFinished alone, so start can resume.
     */
    @Override
    public void runCheck() {
        setPaused(true);
        mHandler.removeCallbacksAndMessages(null);
        unregisterBluetoothReceiver();
    }

    @Override
    public void onResult(int result, DiagnosisData item) {
        // Performs the same teardown as performCheck, but without the checkFinished gate, then
        // records the result code on the item as a string.
        mHandler.removeCallbacksAndMessages(null);
        unregisterBluetoothReceiver();
        stopAppSwitchWatch();
        dismissBondDialog();
        dismissSwitchDialog();
        restoreBluetoothState();

        Log.i(TAG, "onDetectComplete" + result);
        item.setDiagnosisResult(String.valueOf(result));
    }

    /**
     * Reached from MSG_CHECK_TIMEOUT after 30 s or from MSG_CLOSE_BOND_DIALOG after the bond
     * dialog's 15 s. Clearing all queued messages means whichever fires first ends the check with
     * INTERRUPT. A toast follows when this service is in front, and the detect screen is
     * relaunched when a wireless settings package is in front.
     */
    public final void handleCheckTimeout(Message msg) {
        if (msg.what == MSG_CLOSE_BOND_DIALOG) {
            dismissBondDialog();
        }
        mHandler.removeCallbacksAndMessages(null);
        reportDiagnosisResult(DiagnosisResult.INTERRUPT);
        String frontApp = getTopActivityPackage();
        Log.d(TAG, "MSG_CHECK_TIMEOUT, frontApp=" + frontApp);

        if (TextUtils.equals(frontApp, "com.oplus.postmanservice")) {
            Toast.makeText(getContext(), R.string.check_timeout_toast_tip, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.equals(frontApp, "com.coloros.wirelesssettings")
                || TextUtils.equals(frontApp, "com.oplus.wirelesssettings")) {
            launchDetectActivity();
        }
    }

    public final void onBondDialogClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Opens Bluetooth settings in the first installed of the two settings packages, or
                // leaves the target for the system to resolve when neither is installed. The
                // extras pass this package and a title for the way back, and a failed launch is
                // only logged.
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.putExtra("navigate_parent_package", getContext().getPackageName());
                intent.putExtra("navigate_title_id", R.string.complete_check);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (AppInstallUtils.isAppInstall(getContext(), "com.coloros.wirelesssettings")) {
                    intent.setPackage("com.coloros.wirelesssettings");
                } else {
                    if (AppInstallUtils.isAppInstall(getContext(), "com.oplus.wirelesssettings")) {
                        intent.setPackage("com.oplus.wirelesssettings");
                    }
                }
                try {
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "startActivity error: ", e);
                }
                // Cancels the bond dialog's 15 s close so leaving for settings does not end the
                // check early; the 30 s timeout stays queued.
                mHandler.removeMessages(MSG_CLOSE_BOND_DIALOG);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // performCheck tears everything down first, then INTERRUPT is reported.
                performCheck();
                reportDiagnosisResult(DiagnosisResult.INTERRUPT);
                break;
            default:
                break;
        }
    }

    public final void onSwitchDialogClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                try {
                    // Success is not reported here; the resulting STATE_ON broadcast swaps to the
                    // bond dialog. Only an exception ends the check with INTERRUPT.
                    mBluetoothAdapter.enable();
                } catch (Exception e) {
                    Log.e(TAG, "showSwitchDialog error: ", e);
                    reportDiagnosisResult(DiagnosisResult.INTERRUPT);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                performCheck();
                reportDiagnosisResult(DiagnosisResult.INTERRUPT);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isCheckable() {
        return true;
    }

    @Override
    public void performCheck() {
        // Returns early when paused or already finished, and markCheckStarted lets only the first
        // caller proceed, so the teardown and state restore run at most once per instance.
        if (isCheckBlocked()) {
            return;
        }

        if (markCheckStarted()) {
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        unregisterBluetoothReceiver();
        stopAppSwitchWatch();
        dismissBondDialog();
        dismissSwitchDialog();
        restoreBluetoothState();
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.item_bluetooth_bond).build();
    }

    @Override
    public String getKey() {
        return "item_bluetooth_bond";
    }

    /**
     * Dispatches the prompt, close and timeout messages to the owning check on the looper given at
     * construction, which is the main looper here.
     */
    public static class BluetoothHandler extends StaticHandler<ItemBluetoothBond> {

        public BluetoothHandler(ItemBluetoothBond master, Looper looper) {
            super(master, looper);
        }

        @Override
        public void handleMessage(Message msg, ItemBluetoothBond t) {
            // Every message is dropped while the check is paused or finished, so prompts or
            // timeouts that arrive after a pause or teardown do nothing.
            if (t.isCheckBlocked()) {
                return;
            }
            switch (msg.what) {
                case MSG_PROMPT_SWITCH:
                    t.showSwitchDialog();
                    break;

                case MSG_PROMPT_BOND:
                    t.showBondDialog();
                    break;

                case MSG_CLOSE_SWITCH_DIALOG:
                    t.dismissSwitchDialog();
                    break;

                // Both the bond dialog's close and the 30 s timeout end the check, while the
                // switch dialog's close only hides that dialog.
                case MSG_CLOSE_BOND_DIALOG:
                case MSG_CHECK_TIMEOUT:
                    t.handleCheckTimeout(msg);
                    break;

                default:
                    break;
            }
        }
    }

}
