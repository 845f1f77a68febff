/*
 * Passes when the device has at least one bonded Bluetooth device, prompting the user first to
 * turn Bluetooth on and then to pair. startDetect waits one second, gets the adapter, clears
 * checkFinished, starts the app watch and posts scheduleCheck. scheduleCheck runs
 * checkBluetoothState on the thread pool, which reports NORMAL at once or registers stateReceiver
 * and queues a switch or bond dialog plus a 30-second timeout on the main-thread BondHandler.
 * stateReceiver swaps dialogs as the adapter turns off or on and ends the check when a device
 * becomes bonded. Message handling, receiver events and the dialog paths all return early once
 * isFinishedOrPaused is true. onDetectComplete tears everything down, restores the saved Bluetooth
 * state and maps the result.
 */
package com.oplus.postmanservice.realtimediagengine.connectivity;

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

import com.heytap.addon.a.d;
import com.heytap.addon.a.e;
import com.oplus.postmanservice.protocol.result.DiagnosisData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkcategory.CheckCategory;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItemResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper;
import com.oplus.postmanservice.realtimediagengine.view.check.RealtimeMainActivity;
import com.oplus.postmanservice.realtimediagengine.view.dialog.RelaunchAlertDialogWapper;
import com.oplus.postmanservice.utils.AppInstallUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.utils.StaticHandler;
import com.oplus.postmanservice.utils.TaskThreadPoolUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class BluetoothBondCheckItem extends RealtimeForegroundDetection {

    private static final String TAG = "BluetoothBondCheckItem";

    /**
     * Kept so dismissSwitchDialog and dismissBondDialog can close them from timeouts, the receiver
     * or teardown.
     */
    private RelaunchAlertDialogWapper switchDialog;
    private RelaunchAlertDialogWapper bondDialog;
    private BluetoothAdapter adapter;

    /**
     * Each is set once the dialog is first shown and is never cleared in this class, so each
     * dialog appears at most once per instance.
     */
    private boolean switchDialogShown;
    private boolean bondDialogShown;
    /**
     * Prevents registering twice and calling unregisterReceiver on a receiver that is not
     * registered, which the platform rejects with an exception.
     */
    private boolean receiverRegistered;
    /**
     * Written only through the synchronized helpers; once true, every queued message and receiver
     * event is ignored.
     */
    private boolean checkFinished;
    /**
     * Volatile so scheduleCheck can read it without the lock on whichever thread runs the posted
     * runnable.
     */
    private volatile boolean paused;

    /**
     * Collects the strings passed to appListener, seeded with the service package on the first
     * startDetect and never cleared here; openRealtimeMain scans it.
     */
    private List<String> foregroundApps = new ArrayList<>();

    public BluetoothBondCheckItem(Context context, String tag) {
        super(context, tag);
    }

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Adapter on/off changes are handled only while this app is in front. Example:
            // Bluetooth turns off while the bond prompt is up, so any queued bond-dialog message
            // is dropped, the bond dialog closes and the switch dialog opens.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                if (isFinishedOrPaused()) {
                    return;
                }
                // 检查是否前端
                String frontApp = getFrontPackage();
                if (!TextUtils.equals(frontApp, context.getPackageName())) {
                    return;
                }
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                Log.d(TAG, "ACTION_STATE_CHANGED, state=" + state);
                if (state == BluetoothAdapter.STATE_OFF) {
                    timeoutHandler.removeMessages(MSG_SHOW_BOND_DIALOG);
                    dismissBondDialog();
                    showSwitchDialog();
                } else if (state == BluetoothAdapter.STATE_ON) {
                    timeoutHandler.removeMessages(MSG_SHOW_SWITCH_DIALOG);
                    dismissSwitchDialog();
                    showBondDialog();
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // A device whose bond state is not BOND_BONDED is ignored.
                BluetoothDevice bluetoothDev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (bluetoothDev == null) {
                    Log.d(TAG, "BluetoothDev = null");
                    return;
                }
                if (bluetoothDev.getBondState() == BluetoothDevice.BOND_BONDED) {
                    if (isFinishedOrPaused()) {
                        return;
                    }
                    // Clearing all messages drops the 30-second timeout and the 15-second
                    // dismissals, so a timeout cannot follow the NORMAL result.
                    timeoutHandler.removeCallbacksAndMessages(null);
                    getResultCallback().onCheckResult(CheckItemResult.NORMAL);
                    String frontApp = getFrontPackage();
                    Log.d(TAG, "bluetooth bonded, frontApp=" + frontApp);
                    // The user is brought back to the diagnosis screen only when the bond finished
                    // while one of the three listed packages was in front.
                    if (TextUtils.equals(frontApp, "com.coloros.wirelesssettings")
                        || TextUtils.equals(frontApp,"com.oplus.wirelesssettings")
                        || TextUtils.equals(frontApp,"com.oplus.melody")) {
                        openRealtimeMain();
                    }
                }
            }
        }
    };

    private e.a_2 appListener = new e.a_2() {
        @Override
        public void a(com.heytap.addon.a.b_2 appInfo) {
            String pkgName = appInfo.b();
            foregroundApps.add(pkgName);
            Log.i(TAG, "onAppEnter: " + appInfo.b());
        }

        @Override
        public void b(com.heytap.addon.a.b_2 appInfo) {

        }

        @Override
        public void a(com.heytap.addon.a.c_2 appInfo) {

        }

        @Override
        public void b(com.heytap.addon.a.c_2 appInfo) {

        }
    };

    /**
     * Two messages lead here. The 15-second bond-dialog dismissal and the 30-second check timeout
     * both end the check as a skipped TIMEOUT. Example: the bond dialog appears and the user does
     * nothing, so at 15 s the dialog closes and the check ends before the 30-second timeout.
     */
    private void handleTimeout(Message msg) {
        if (msg.what == MSG_DISMISS_BOND_DIALOG) {
            dismissBondDialog();
        }
        // Clearing the queue stops the other timeout from running this method a second time.
        timeoutHandler.removeCallbacksAndMessages(null);

        setSkipCheckResult();
        getResultCallback().onCheckResult(CheckItemResult.TIMEOUT);
        String frontApp = getFrontPackage();
        Log.d(TAG, "MSG_CHECK_TIMEOUT, frontApp=" + frontApp);
        // A toast appears when this app is in front; when one of the two settings packages is in
        // front, the user is taken back to the diagnosis screen instead.
        if (TextUtils.equals(frontApp, "com.oplus.postmanservice")) {
            // 提示超时
            Toast.makeText(mContext, StringResources.check_timeout_toast_tip, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.equals(frontApp, "com.coloros.wirelesssettings")
            || TextUtils.equals(frontApp,"com.oplus.wirelesssettings")) {
            // 返回诊断界面
            openRealtimeMain();
        }
    }

    @Override
    public TitleWrapper getTitleWrapper() {
        return new TitleWrapper.Builder(mContext, StringResources.item_bluetooth_bond).build();
    }

    @Override
    public String getKey() {
        return "item_bluetooth_bond";
    }

    @Override
    public boolean isSupportByDevice() {
        return true;
    }

    @Override
    protected void startDetect(String btnID) {

        // Blocks the calling thread for 1000 ms so that a Bluetooth state change already under way
        // can settle; an interrupt is logged and the check goes on.
        try {
            // 等待蓝牙状态变化
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Log.e(TAG, "startDetect: wait for state change error");
        }

        // The adapter is fetched once. The service package is seeded on that same first call, so
        // openRealtimeMain's scan treats this app as an allowed front package.
        if (adapter == null) {
            BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = manager.getAdapter();

            // 默认前面有com.oplus.postmanservice
            foregroundApps.add("com.oplus.postmanservice");
        }
        // Reset under the lock so a new run is not blocked by the finished flag left from a
        // previous run.
        synchronized (this) {
            checkFinished = false;
        }
        startAppWatch();

        // 延迟100ms
        timeoutHandler.postDelayed(this::scheduleCheck, 100);
    }

    private void scheduleCheck() {
        // Checked here because a posted runnable does not pass through the paused gate in
        // dispatchMessage.
        if (paused) {
            Log.i(TAG, "check paused");
            return;
        }
        // The adapter queries run on a pool thread; any UI work goes back to the main thread
        // through timeoutHandler messages.
        TaskThreadPoolUtils.getInstance().execute(this::checkBluetoothState);
    }

    private void checkBluetoothState() {
        // 检查当前蓝牙是否bonded
        if (hasBondedDevices()) {
            // 已经有蓝牙bond了
            Log.d(TAG, "bluetooth has bonded!");
            getResultCallback().onCheckResult(CheckItemResult.NORMAL);
            return;
        }

        // Registered before isEnabled is read so that a state change right after the read is still
        // caught.
        registerBluetoothReceiver();
        boolean bluetoothEnabled = adapter.isEnabled();
        Log.d(TAG, "onCheck, bluetoothEnabled=" + bluetoothEnabled);
        if (bluetoothEnabled) {
            // 如果已经打开了，弹框提示bond
            if (isFinishedOrPaused()) {
                return;
            }
            // 移除旧的消息
            timeoutHandler.removeMessages(MSG_SHOW_BOND_DIALOG);
            timeoutHandler.sendEmptyMessage(MSG_SHOW_BOND_DIALOG);

            // Both branches start the same 30000 ms limit, which handleTimeout turns into a
            // TIMEOUT result.
            timeoutHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, 30000);
        } else {
            if (isFinishedOrPaused()) {
                return;
            }
            // 如果没有打开了，弹框提示打开
            timeoutHandler.removeMessages(MSG_SHOW_SWITCH_DIALOG);
            timeoutHandler.sendEmptyMessage(MSG_SHOW_SWITCH_DIALOG);

            // 检查超时
            timeoutHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, 30000);
        }
    }

    @Override
    protected void stopDetect(String btnID) {
        if (isFinishedOrPaused()) {
            return;
        }
        // tryFinish marks the check finished under the lock, so the cleanup below runs once and
        // any later message or broadcast is ignored.
        if (tryFinish()) {
            // 已经结束
            return;
        }
        timeoutHandler.removeCallbacksAndMessages(null);
        unregisterBluetoothReceiver();
        stopAppWatch();
        dismissBondDialog();
        dismissSwitchDialog();
        restoreBluetoothState();
    }

    @Override
    protected void onPauseCheck() {
        // Pausing drops all pending messages, including the timeouts, and the receiver, but open
        // dialogs and the app watch remain.
        setPaused(true);
        timeoutHandler.removeCallbacksAndMessages(null);
        unregisterBluetoothReceiver();
    }

    @Override
    protected void onResumeCheck() {
        // The flag has to be cleared first, or scheduleCheck would return at once; the resumed run
        // queues its show messages and a fresh 30-second timeout again.
        setPaused(false);
        scheduleCheck();
        super.onResumeCheck();
    }

    @Override
    protected DiagnosisData onDetectComplete(int result) {
        // Teardown matches stopDetect, so the check ends cleanly however the result arrived.
        timeoutHandler.removeCallbacksAndMessages(null);
        unregisterBluetoothReceiver();
        stopAppWatch();
        dismissBondDialog();
        dismissSwitchDialog();
        restoreBluetoothState();

        android.util.Log.i(TAG, "onDetectComplete" + result);
        // NORMAL maps to NORMAL, TIMEOUT (including a user cancel) to INTERRUPT, and any other
        // value to ABNORMAL.
        if (result == CheckItemResult.NORMAL) {
            mResult.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        } else if (result == CheckItemResult.TIMEOUT) {
            mResult.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
        } else {
            mResult.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        }
        return mResult;
    }

    private void restoreBluetoothState() {
        // -1 means nothing is saved. A saved STATE_ON turns the adapter on and any other saved
        // state turns it off. The store is then reset to -1, so the restore happens once.
        int savedState = ConnectivityStateStore.getSavedState();
        if (savedState != -1) {
            try {
                if (adapter == null) {
                    BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                    adapter = manager.getAdapter();
                }
                if (savedState == BluetoothAdapter.STATE_ON) {
                    adapter.enable();
                } else {
                    adapter.disable();
                }
                ConnectivityStateStore.setSavedState(-1);
            } catch (Exception e) {
                Log.e(TAG, "restoreBluetoothState error: ", e);
            }
        }
    }

    private synchronized void registerBluetoothReceiver() {
        // Checked under the lock so a finish or pause racing with checkBluetoothState cannot leave
        // a receiver registered. The permission argument limits delivery to senders holding that
        // permission.
        if (!receiverRegistered && !isFinishedOrPaused()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            mContext.registerReceiver(stateReceiver, filter, "oppo.permission.OPPO_COMPONENT_SAFE", null);
            receiverRegistered = true;
            Log.d(TAG, "registerBluetoothReceiver");
        }
    }

    private synchronized void unregisterBluetoothReceiver() {
        if (receiverRegistered) {
            mContext.unregisterReceiver(stateReceiver);
            receiverRegistered = false;
            Log.d(TAG, "unregisterBluetoothReceiver");
        }
    }

    private void startAppWatch() {
        watchForegroundApps();
    }

    private void watchForegroundApps() {
        d appWatchConfig = new d();
        // These three packages are handed to the watch configuration, and appListener is
        // registered with it.
        List<String> packageNames = Arrays.asList(
            "com.oplus.postmanservice",
            "com.coloros.wirelesssettings",
            "com.oplus.wirelesssettings"
        );
        appWatchConfig.a(d.b, packageNames);
        e.a().a(mContext, appListener, appWatchConfig);
    }

    private void stopAppWatch() {
        unregisterAppListener();
    }

    private void unregisterAppListener() {
        e.a().a(mContext, appListener);
    }

    /**
     * Only the first caller gets false and goes on to clean up; every later caller sees true.
     */
    private synchronized boolean tryFinish() {
        if (checkFinished) {
            return true;
        }
        checkFinished = true;
        return false;
    }

    private synchronized boolean isFinishedOrPaused() {
        return paused || checkFinished;
    }

    private synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    // 显示提示打开蓝牙的对话框
    private void showSwitchDialog() {
        // Also skipped when the category has moved on to another item, so a late message cannot
        // open a prompt over a different check.
        if (switchDialogShown) {
            return;
        }

        if (!isCurrentItem()) {
            // 当前的不是蓝牙配对检查项，返回
            return;
        }

        // 弹框提示
        switchDialog = new RelaunchAlertDialogWapper.Builder()
            .setTitle(StringResources.bluetooth_switch_dialog_message)
            .setPositiveButton(StringResources.bluetooth_switch_dialog_positive_button)
            .setNegativeButton(StringResources.bluetooth_switch_dialog_negative_button)
            .setCancelable(false)
            .setOnClickListener(this::onSwitchDialogClick)
            .build();
        switchDialog.showDialog();
        switchDialogShown = true;

        // 15秒后移除
        timeoutHandler.sendEmptyMessageDelayed(MSG_DISMISS_SWITCH_DIALOG, 15000);

        // 去掉可能存在的bond弹框
        dismissBondDialog();
    }

    // 点击了提示打开的蓝牙对话框
    private void onSwitchDialogClick(DialogInterface dialog, int which) {
        // Turning the adapter on leads to a STATE_ON broadcast, which swaps this dialog for the
        // bond dialog. If enabling throws, the check ends as TIMEOUT.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: // 确认
                try {
                    adapter.enable();
                } catch (Exception e) {
                    Log.e(TAG, "showSwitchDialog error: ", e);
                    getResultCallback().onCheckResult(CheckItemResult.TIMEOUT);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE: // 取消
                // 取消检查
                stopDetect("210302");
                setSkipCheckResult();
                getResultCallback().onCheckResult(CheckItemResult.TIMEOUT);
                break;
            default:
                break;
        }
    }

    // 移除提示打开蓝牙的对话框
    private void dismissSwitchDialog() {
        if (switchDialog != null) {
            switchDialog.dismissDialog();
        }
    }

    // 显示提示配对的对话框
    private void showBondDialog() {
        if (bondDialogShown) {
            return;
        }

        if (!isCurrentItem()) {
            // 当前的不是蓝牙配对检查项，返回
            return;
        }

        // 弹框提示
        bondDialog = new RelaunchAlertDialogWapper.Builder()
            .setTitle(StringResources.bluetooth_bond_dialog_message)
            .setPositiveButton(StringResources.bluetooth_bond_dialog_positive_button)
            .setNegativeButton(StringResources.bluetooth_bond_dialog_negative_button)
            .setCancelable(false)
            .setOnClickListener(this::onBondDialogClick)
            .build();
        bondDialog.showDialog();
        bondDialogShown = true;

        // 15秒超时
        timeoutHandler.sendEmptyMessageDelayed(MSG_DISMISS_BOND_DIALOG, 15000);

        // 去掉可能存在的switch弹框
        dismissSwitchDialog();
    }

    // 点击了提示配对的蓝牙对话框
    private void onBondDialogClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: // 确认
                // 去配对
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.putExtra("navigate_parent_package", mContext.getPackageName());
                intent.putExtra("navigate_title_id", StringResources.complete_check);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (AppInstallUtils.isAppInstall(mContext, "com.coloros.wirelesssettings")) {
                    intent.setPackage("com.coloros.wirelesssettings");
                } else if(AppInstallUtils.isAppInstall(mContext,"com.oplus.wirelesssettings")) {
                    intent.setPackage("com.oplus.wirelesssettings");
                }
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "startActivity error: ", e);
                }
                // 移除提示配对的对话框的超时处理
                timeoutHandler.removeMessages(MSG_DISMISS_BOND_DIALOG);
                break;
            case DialogInterface.BUTTON_NEGATIVE: // 取消
                // 取消检查
                stopDetect("210302");
                setSkipCheckResult();
                getResultCallback().onCheckResult(CheckItemResult.TIMEOUT);
                break;
            default:
                break;
        }
    }

    // 移除提示配对的对话框
    private void dismissBondDialog() {
        if (bondDialog != null) {
            bondDialog.dismissDialog();
        }
    }

    private void openRealtimeMain() {
        // 返回前是否都是postmanservice、com.coloros.wirelesssettings或com.oplus.wirelesssettings
        boolean needOpen = true;
        // needOpen stays true only if every recorded package is one of the three allowed. Example:
        // [service, settings] opens the diagnosis screen, while [service, any other app]
        // suppresses it.
        for (String pkg : foregroundApps) {
            if (!TextUtils.equals(pkg, "com.oplus.postmanservice")
                && !TextUtils.equals(pkg, "com.coloros.wirelesssettings")
                && !TextUtils.equals(pkg,"com.oplus.wirelesssettings")) {
                needOpen = false;
                break;
            }
        }

        if (needOpen) {
            // 打开诊断界面
            Intent intent = new Intent(mContext, RealtimeMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    // 当前项是不是BluetoothBondCheckItem
    private boolean isCurrentItem() {
        CheckCategoryManager checkManger = CheckCategoryManager.getInstance(mContext);
        CheckCategory currentCategory = checkManger.getCurrentCheckCategory();
        if (currentCategory != null) {
            // Compares by identity, so the check passes only when this exact instance is the
            // category's current item.
            return currentCategory.getCurrentCheckItem() == BluetoothBondCheckItem.this;
        }
        return false;
    }

    private boolean hasBondedDevices() {
        Set<BluetoothDevice> devices = adapter.getBondedDevices();

        // A null or empty set both count as no bond.
        return devices != null && !devices.isEmpty();
    }

    private static String getFrontPackage() {
        ComponentName checkedApp = null;
        // Any exception, or a null component, yields "", so the front-package comparisons simply
        // fail to match.
        try {
            checkedApp = new com.heytap.addon.a.a_2().a();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (checkedApp != null) ? checkedApp.getPackageName() : "";
    }

    /*************************************  处理消息相关  ***************************************/
    /**
     * 显示提示打开蓝牙的弹框
     * */
    private static final int MSG_SHOW_SWITCH_DIALOG = 1;
    /**
     * 显示提示配对的对话框
     * */
    private static final int MSG_SHOW_BOND_DIALOG = 3;
    /**
     * 移除提示打开蓝牙的对话框
     * */
    private static final int MSG_DISMISS_SWITCH_DIALOG = 2;
    /**
     * 移除提示配对的对话框
     * */
    private static final int MSG_DISMISS_BOND_DIALOG = 4;

    private static final int MSG_CHECK_TIMEOUT = 5;

    /**
     * Bound to the main looper, so dialog work and timeouts run on the UI thread. stateReceiver
     * uses this field only inside onReceive, after construction has finished.
     */
    private BondHandler timeoutHandler = new BondHandler(this, Looper.getMainLooper());

    private static class BondHandler extends StaticHandler {

        public BondHandler(BluetoothBondCheckItem owner, Looper looper) {
            super(owner, looper);
        }

        @Override
        protected void handleMessage(Message msg, Object o) {
            BluetoothBondCheckItem owner = (BluetoothBondCheckItem) o;
            dispatchMessage(msg, owner);
        }

        protected void dispatchMessage(Message msg, BluetoothBondCheckItem owner) {
            // Every message, including a timeout, is dropped once the check is finished or paused.
            if (owner.isFinishedOrPaused()) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_SWITCH_DIALOG:
                    owner.showSwitchDialog();
                    break;
                case MSG_DISMISS_SWITCH_DIALOG:
                    owner.dismissSwitchDialog();
                    break;
                case MSG_SHOW_BOND_DIALOG:
                    owner.showBondDialog();
                    break;
                case MSG_DISMISS_BOND_DIALOG:
                case MSG_CHECK_TIMEOUT:
                    owner.handleTimeout(msg);
                    break;
                default:
                    break;
            }
        }
    }
}
