/*
 * Runs a foreground Wi-Fi connection check that ends by reporting a NORMAL or INTERRUPT diagnosis
 * result. startCheck resets the dialog flags, starts an app-switch observer and, on a pool thread,
 * checks the active network: a Wi-Fi connection posts a normal result after two seconds, otherwise
 * a broadcast receiver is registered and the main-thread handler shows either a turn-Wi-Fi-on
 * dialog or a connect-to-AP dialog. Dialog buttons open Wi-Fi settings or end the check, while
 * delayed timeout messages and Wi-Fi broadcasts decide the result. The mPaused and mFinished
 * flags, read under the instance lock, gate handler messages and receiver actions; performCheck
 * and onResult tear down messages, receiver, observer and dialogs.
 */
package com.oplus.postmanservice.wireless.wlan.detect;

import android.app.OplusActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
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
import com.oplus.postmanservice.wireless.R;
import com.tencent.shadow.core.runtime.PluginPartInfoManager;
import com.tencent.shadow.core.runtime.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * WIFI链接检测
 */

public class ItemWlanConnectCheck extends RealtimeForegroundDetection {

    private static final String TAG = "WlanConnectCheckItem";

    /**
     * Message codes for WlanHandler; MSG_NO_CHECK is posted when Wi-Fi is off and leads to the
     * switch dialog, MSG_NEED_CONNECT when Wi-Fi is on but not connected.
     */
    private static final int MSG_NO_CHECK = 1;
    private static final int MSG_HIDE_SWITCH_DIALOG = 2;
    private static final int MSG_NEED_CONNECT = 3;
    private static final int MSG_HIDE_CONNECT_DIALOG = 4;
    /**
     * Handled together with MSG_HIDE_CONNECT_DIALOG by onCheckTimeout, which only dismisses the
     * connect dialog for the latter code.
     */
    private static final int MSG_CHECK_TIMEOUT = 5;
    private static final int MSG_WLAN_NORMAL = 6;
    private static final int MSG_WLAN_CHECK_INTERRUPT = 7;

    /**
     * Compared with the top activity's package to tell whether the user is still inside this app
     * when a timeout fires.
     */
    private static final String PACKAGE_NAME = "com.oplus.postmanservice";
    /**
     * Started by startDetectActivity to bring the user back to detection after connecting or
     * timing out in Wi-Fi settings.
     */
    private static final String DETECT_FOREGROUND_ACTIVITY =
            "com.oplus.postmanservice.detectrepairengine.detect.foreground.DetectActivity";
    /**
     * Extras handed to the Wi-Fi settings screen: the calling package and a string resource id for
     * its title.
     */
    private static final String FIELD_NAVIATE_PARENT_PACKAGE = "navigate_parent_package";
    private static final String FIELD_NAVIATE_TITLE_ID = "navigate_title_id";
    /**
     * Two possible settings packages; intents prefer the one in the next line when both are
     * installed.
     */
    private static final String WLAN_SETTING_PACKAGE_NAME = "com.oplus.wirelesssettings";
    private static final String WLAN_SETTING_PACKAGE_COLOROS = "com.coloros.wirelesssettings";

    /**
     * Milliseconds between the timeout toast and the INTERRUPT result, giving the toast time to
     * appear.
     */
    private static final int ANIMATION_TIME = 500;
    /**
     * 15000 ms serves both as the dialog auto-hide delay and as the check timeout.
     */
    private static final int SHOW_WAITING_TIME = 15000;
    /**
     * Guards mReceiverRegistered in registerWifiReceiver and unregisterWifiReceiver, separately
     * from the instance monitor used for the pause and finish flags.
     */
    public final Object mLock = new Object();
    public WlanHandler mHandler;
    /**
     * Packages reported by the app-switch observer, seeded with this app's package on the first
     * startCheck; startDetectActivity reads it to decide whether to relaunch detection.
     */
    public List mForegroundApps;

    /**
     * Runs on the main looper so dialogs and toasts are created on the UI thread.
     */
    public static class WlanHandler extends StaticHandler<ItemWlanConnectCheck> {

        public WlanHandler(ItemWlanConnectCheck target, Looper looper) {
            super(target, looper);
        }

        @Override
        public void handleMessage(Message msg, ItemWlanConnectCheck target) {
            // Drops every message once paused or finished, so delayed timeouts left over after
            // teardown cannot show dialogs or report again.
            if (target.isSuspendedInternal()) {
                return;
            }

            switch (msg.what) {
                case MSG_NO_CHECK: {
                    target.showSwitchDialog();
                    break;
                }
                case MSG_HIDE_SWITCH_DIALOG: {
                    target.dismissSwitchDialog();
                    break;
                }
                case MSG_NEED_CONNECT: {
                    target.showConnectDialog();
                    break;
                }
                case MSG_HIDE_CONNECT_DIALOG:
                case MSG_CHECK_TIMEOUT: {
                    target.onCheckTimeout(msg);
                    break;
                }
                case MSG_WLAN_NORMAL: {
                    target.reportDiagnosisResult(DiagnosisResult.NORMAL);
                    break;
                }
                case MSG_WLAN_CHECK_INTERRUPT: {
                    target.reportDiagnosisResult(DiagnosisResult.INTERRUPT);
                    break;
                }
                default:
                    break;
            }
        }
    }

    // 切换WiFi对话框
    public AlertDialogWrapper mSwitchNetworkDialog;

    // 连接WiFi AP对话框
    public AlertDialogWrapper mConnectApDialog;

    /**
     * Fetched lazily, in the first startCheck or when the switch dialog's positive button runs
     * first.
     */
    public WifiManager mWifiManager;
    /**
     * Limit each dialog kind to one showing per check run; startCheck resets both.
     */
    public boolean mSwitchDialogShown;
    public boolean mConnectDialogShown;

    public boolean mPaused;
    public boolean mFinished;
    public boolean mReceiverRegistered;

    /**
     * The list must exist before startCheck seeds it, and the handler before any message is
     * posted.
     */
    public ItemWlanConnectCheck() {
        mForegroundApps = new ArrayList();
        mHandler = new WlanHandler(this, Looper.getMainLooper());
    }

    /**
     * Clears all pending messages first, so a second queued timeout for the same run cannot report
     * again. Then branches on the front app: inside this app a toast is shown and INTERRUPT
     * follows 500 ms later; in a Wi-Fi settings package INTERRUPT is reported at once and
     * detection is reopened; anywhere else INTERRUPT is reported at once.
     */
    public final void onCheckTimeout(Message msg) {
        mHandler.removeCallbacksAndMessages(null);

        if (msg.what == MSG_HIDE_CONNECT_DIALOG) {
            dismissConnectDialog();
        }

        String frontApp = getTopActivityPackage();
        Log.d(TAG, "MSG_CHECK_TIMEOUT, frontApp=" + frontApp);
        if (TextUtils.equals(frontApp, PACKAGE_NAME)) {
            Toast.makeText(getContext(), R.string.check_timeout_toast_tip, Toast.LENGTH_SHORT).show();
            // Posted after the clear above, so this delayed INTERRUPT is not removed by it.
            mHandler.sendEmptyMessageDelayed(MSG_WLAN_CHECK_INTERRUPT, ANIMATION_TIME); // 延时退出
        } else if (TextUtils.equals(frontApp, WLAN_SETTING_PACKAGE_COLOROS)
                || TextUtils.equals(frontApp, WLAN_SETTING_PACKAGE_NAME)) {
            reportDiagnosisResult(DiagnosisResult.INTERRUPT);
            startDetectActivity();
        } else {
            reportDiagnosisResult(DiagnosisResult.INTERRUPT);
        }
    }

    /**
     * Returns true only when an active network exists and its type is Wi-Fi; no active network
     * gives false.
     */
    public static boolean isWifiConnected(Context _context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            int netType = networkInfo.getType();
            if (netType == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }

        return false;
    }

    /**
     * Relaunches detection only if every package seen in the foreground is this app or a settings
     * package. Example: [this app, settings] starts the activity; [this app, another app] returns
     * without starting it.
     */
    private void startDetectActivity() {
        for (String item : (List<String>) mForegroundApps) {
            if (TextUtils.equals(item, PACKAGE_NAME)) {
                continue;
            } else if (TextUtils.equals(item, WLAN_SETTING_PACKAGE_COLOROS)) {
                continue;
            } else if (TextUtils.equals(item, WLAN_SETTING_PACKAGE_NAME)) {
                continue;
            } else {
                return;
            }
        }

        ComponentName component = new ComponentName(getContext(), DETECT_FOREGROUND_ACTIVITY);
        Intent intent = new Intent();
        intent.setComponent(component);
        // A new-task flag is needed to start an activity from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Negative button ends the check through performCheck before the proxy closes. Positive button
     * arms a fresh 15 s timeout and opens Wi-Fi settings.
     */
    public final void onConnectDialogClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE: {
                performCheck();

                proxy.finish();
                break;
            }
            case DialogInterface.BUTTON_POSITIVE: {
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, SHOW_WAITING_TIME);

                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intent.putExtra(FIELD_NAVIATE_PARENT_PACKAGE, getContext().getPackageName());
                intent.putExtra(FIELD_NAVIATE_TITLE_ID, R.string.complete_check);
                // Clears any existing task the settings activity would join so it opens at its own
                // root.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);

                doJumpWifiSettings(intent);
                // Removes the earlier auto-hide message so only the timeout just posted,
                // restarting the 15 s window, can end the check.
                mHandler.removeMessages(MSG_HIDE_CONNECT_DIALOG);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Pins the intent to the first installed settings package; if neither is installed it stays
     * implicit. Launch failures are logged and swallowed, leaving the pending timeout to end the
     * check.
     */
    private void doJumpWifiSettings(Intent intent) {
        // 先取com.coloros.wirelesssettings，再取com.oplus.wirelesssettings
        if (AppInstallUtils.isAppInstall(getContext(), WLAN_SETTING_PACKAGE_COLOROS)) {
            intent.setPackage(WLAN_SETTING_PACKAGE_COLOROS);
        } else if (AppInstallUtils.isAppInstall(getContext(), WLAN_SETTING_PACKAGE_NAME)) {
            intent.setPackage(WLAN_SETTING_PACKAGE_NAME);
        }

        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "startActivity error: ", e);
        }
    }

    /**
     * Unlike the connect dialog, the positive path posts no new timeout, so the hide and timeout
     * messages from showSwitchDialog keep running.
     */
    private void onSwitchDialogClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE: {
                performCheck();

                proxy.finish();
                break;
            }
            case DialogInterface.BUTTON_POSITIVE: {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intent.putExtra(FIELD_NAVIATE_PARENT_PACKAGE, getContext().getPackageName());
                intent.putExtra(FIELD_NAVIATE_TITLE_ID, R.string.complete_check);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);

                if (AppInstallUtils.isAppInstall(getContext(), WLAN_SETTING_PACKAGE_COLOROS)) {
                    intent.setPackage(WLAN_SETTING_PACKAGE_COLOROS);
                } else if (AppInstallUtils.isAppInstall(getContext(), WLAN_SETTING_PACKAGE_NAME)) {
                    intent.setPackage(WLAN_SETTING_PACKAGE_NAME);
                }

                try {
                    if (mWifiManager == null) {
                        mWifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
                    }
                    Log.d(TAG, "switch wifi to enable");
                    // Inside the try, so an exception while enabling Wi-Fi also skips opening
                    // settings; the boolean result is not checked.
                    mWifiManager.setWifiEnabled(true);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "startActivity error: ", e);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Static, so shared by all instances; set true in startCheck and false at the start of
     * performCheck.
     */
    public static boolean sIsActiving = false;

    public static boolean isActive() {
        return sIsActiving;
    }

    public static void setActive(boolean isActive) {
        sIsActiving = isActive;
    }

    /**
     * Synchronized with setPaused and tryMarkFinished so pool, receiver and main threads see
     * consistent flags.
     */
    private synchronized boolean isSuspendedInternal() {
        return mPaused || mFinished;
    }

    /**
     * Dialogs are shown only when the proxy's item number equals this fixed code; otherwise both
     * show methods return without posting their timeouts.
     */
    private boolean isSupportedPlatform() {
        return "060204".equals(proxy.getItemNo());
    }

    /**
     * Test-and-set under the lock: returns true if already finished, so performCheck tears down at
     * most once.
     */
    private boolean tryMarkFinished() {
        synchronized (this) {
            if (mFinished) {
                return true;
            }
            mFinished = true;
        }

        return false;
    }

    /**
     * Posts the hide and timeout messages with the same delay; the hide message is queued first,
     * so the dialog is dismissed just before onCheckTimeout runs.
     */
    private void showSwitchDialog() {
        if (mSwitchDialogShown) {
            return;
        }

        if (!isSupportedPlatform()) {
            return;
        }

        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder();
        mSwitchNetworkDialog = builder.setTitle(R.string.wlan_switch_dialog_message)
                .setPositiveButton(R.string.wlan_switch_dialog_positive_button)
                .setNegativeButton(R.string.wlan_switch_dialog_negative_button)
                .setCancelable(false)
                .setOnClickListener((dialog, which) -> onSwitchDialogClick(dialog, which))
                .build();
        mSwitchNetworkDialog.showDialog();
        mSwitchDialogShown = true;
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_SWITCH_DIALOG, SHOW_WAITING_TIME);
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, SHOW_WAITING_TIME);

        // Keeps only one dialog visible when Wi-Fi state flips.
        dismissConnectDialog();
    }

    /**
     * Posts only MSG_HIDE_CONNECT_DIALOG, which acts as this dialog's timeout through
     * onCheckTimeout.
     */
    public final void showConnectDialog() {
        if (mConnectDialogShown) {
            return;
        }

        if (!isSupportedPlatform()) {
            return;
        }

        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder();
        mConnectApDialog = builder.setTitle(R.string.wlan_connect_dialog_message)
                .setPositiveButton(R.string.wlan_connect_dialog_positive_button)
                .setNegativeButton(R.string.wlan_connect_dialog_negative_button)
                .setCancelable(false)
                .setOnClickListener((dialog, which) -> onConnectDialogClick(dialog, which))
                .build();
        mConnectApDialog.showDialog();

        mConnectDialogShown = true;
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONNECT_DIALOG, SHOW_WAITING_TIME);

        dismissSwitchDialog();
    }

    /**
     * Null until a dialog has been built, since dialogs are created on demand.
     */
    private void dismissSwitchDialog() {
        if (mSwitchNetworkDialog != null) {
            mSwitchNetworkDialog.dismissDialog();
        }
    }

    public final void dismissConnectDialog() {
        if (mConnectApDialog != null) {
            mConnectApDialog.dismissDialog();
        }
    }

    /**
     * Clears the active flag before the early returns, so it is reset even when paused or already
     * finished. While paused it returns without marking finished.
     */
    @Override
    public void performCheck() {
        setActive(false);

        if (isSuspendedInternal()) {
            return;
        }

        if (tryMarkFinished()) {
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        unregisterWifiReceiver();

        stopAppSwitchObserver();

        dismissConnectDialog();
        dismissSwitchDialog();
    }

    /**
     * Always reports the item as checkable.
     */
    @Override
    public boolean isCheckable() {
        return true;
    }

    /**
     * Pauses and stops messages and the receiver, but leaves dialogs and the app-switch observer
     * in place; start clears the pause.
     */
    @Override
    public void runCheck() {
        setPaused(true);
        mHandler.removeCallbacksAndMessages(null);
        unregisterWifiReceiver();
    }

    private synchronized void setPaused(boolean paused) {
        mPaused = paused;
    }

    /**
     * Runs with handler-driven UI on the main thread and the network probe on a pool thread.
     */
    @Override
    public void startCheck() {
        setActive(true);

        mSwitchDialogShown = false;
        mConnectDialogShown = false;

        // The null check doubles as first-run setup, so this app's package is added to the list
        // only once per instance.
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
            mForegroundApps.add(PACKAGE_NAME); //初始化列表
        }

        registerAppSwitchObserverInternal();

        TaskThreadPoolUtils.getInstance().execute(() -> {
            checkWifiState();
        });
    }

    private void checkWifiState() {
        if (isWifiConnected(getContext())) {
            // A connected Wi-Fi network gives a normal result after a two-second delay.
            mHandler.sendEmptyMessageDelayed(MSG_WLAN_NORMAL, 2000L);
        } else {
            // Registered before the suspension check, so a state change during the check is not
            // missed. A pause or stop that came meanwhile has already unregistered, so the receiver
            // is removed again here.
            registerWifiReceiver();

            if (isSuspendedInternal()) {
                unregisterWifiReceiver();
                return;
            }

            if (mWifiManager.isWifiEnabled()) {
                // Removing before sending avoids queuing the same dialog request twice.
                mHandler.removeMessages(MSG_NEED_CONNECT);
                mHandler.sendEmptyMessage(MSG_NEED_CONNECT);
            } else {
                mHandler.removeMessages(MSG_NO_CHECK);
                mHandler.sendEmptyMessage(MSG_NO_CHECK);
            }
        }
    }

    /**
     * Returns an empty string, never null, when the lookup throws or yields no component, so
     * callers' package comparisons simply fail.
     */
    private static String getTopActivityPackage() {
        ComponentName topActivityComponentName = null;
        try {
            OplusActivityManager am = new OplusActivityManager();
            topActivityComponentName = am.getTopActivityComponentName();
        } catch (Exception e) {
            Log.e(TAG, "getTopActivityComponentName Exception");
        }
        return topActivityComponentName != null ? topActivityComponentName.getPackageName() : "";
    }

    /**
     * Created with the instance, so its handlers can read the outer flags and handler directly.
     */
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {

        // Hold the raw context and intent only while onReceive runs; both are removed in its
        // finally block.
        public ThreadLocal<Context> currentContext = new ThreadLocal<>();
        public ThreadLocal<Intent> currentIntent = new ThreadLocal<>();

        // State changes act only while this app is in front: disabled swaps to the switch dialog,
        // enabled to the connect dialog, each still limited by its shown flag. A connected Wi-Fi
        // network reports NORMAL regardless of the front app.
        private void handleWifiEvent(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                if (isSuspendedInternal()) {
                    return;
                }

                String frontApp = getTopActivityPackage();
                if (!TextUtils.equals(frontApp, context.getPackageName())) {
                    return;
                }

                int wifiState = intent.getIntExtra(
                        WifiManager.EXTRA_WIFI_STATE, -1);
                Log.d(TAG, "WIFI_STATE_CHANGED_ACTION, wifiState=" + wifiState);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    mHandler.removeMessages(MSG_NEED_CONNECT);
                    dismissConnectDialog();
                    showSwitchDialog();
                } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    mHandler.removeMessages(MSG_NO_CHECK);
                    dismissSwitchDialog();
                    showConnectDialog();
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION
                    .equals(action)) {
                // A missing network info extra is logged and the event ignored.
                NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
                if (networkInfo == null) {
                    Log.d(TAG, "NETWORK_STATE_CHANGED_ACTION, networkInfo = null");
                    return;
                }

                if (networkInfo.getState() == NetworkInfo.State.CONNECTED
                        && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (isSuspendedInternal()) {
                        return;
                    }
                    // Cleared before reporting so no pending timeout can report INTERRUPT
                    // afterwards.
                    mHandler.removeCallbacksAndMessages(null);
                    reportDiagnosisResult(DiagnosisResult.NORMAL);

                    String frontApp = getTopActivityPackage();
                    Log.d(TAG, "wifi connected, frontApp=" + frontApp);
                    // If the user connected from a settings screen, detection is reopened, subject
                    // to the foreground-app rule in startDetectActivity.
                    if (TextUtils.equals(frontApp, WLAN_SETTING_PACKAGE_COLOROS)
                            || TextUtils.equals(frontApp, WLAN_SETTING_PACKAGE_NAME)) {
                        startDetectActivity();
                    }
                }
            }
        }

        // Replaces the delivered context with the plugin's application and copies the intent with
        // the plugin class loader, so parcelable extras such as NetworkInfo unmarshal with the
        // plugin's classes.
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            try {
                // 这里还原intent及context原来的classLoader，并包裹为插件内的context
                currentContext.set(paramContext);
                currentIntent.set(paramIntent);
                ClassLoader actualClassLoader = getClass().getClassLoader();
                ShadowApplication mApplication = PluginPartInfoManager.getPluginInfo(actualClassLoader).application;
                paramContext = mApplication;
                Intent intent = new Intent(paramIntent);
                intent.setExtrasClassLoader(actualClassLoader);
                paramIntent = intent;
                handleWifiEvent(paramContext, paramIntent);
            } finally {
                currentContext.remove();
                currentIntent.remove();
            }
        }
    };

    /**
     * Idempotent under mLock; only senders holding the named permission can reach the receiver.
     */
    public final void registerWifiReceiver() {
        synchronized (mLock) {
            if (!mReceiverRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                Context context = getContext();
                context.registerReceiver(mReceiver, filter, "oppo.permission.OPPO_COMPONENT_SAFE", null);
                mReceiverRegistered = true;
            }
        }
    }

    @Override
    public String getKey() {
        return "item_wlan_connect";
    }

    /**
     * Clears the pause set by runCheck before the base class starts the item.
     */
    @Override
    public void start() {
        setPaused(false);
        super.start();
    }

    /**
     * Idempotent, so the several teardown paths may all call it without unregistering twice.
     */
    public final void unregisterWifiReceiver() {
        synchronized (mLock) {
            if (mReceiverRegistered) {
                getContext().unregisterReceiver(mReceiver);
                mReceiverRegistered = false;
            }
        }
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.item_wlan_connection).build();
    }

    /**
     * Repeats the performCheck teardown without setting the finished flag, then stores the state
     * as its decimal string.
     */
    @Override
    public void onResult(int state, DiagnosisData data) {
        mHandler.removeCallbacksAndMessages(null);
        unregisterWifiReceiver();

        stopAppSwitchObserver();

        dismissConnectDialog();
        dismissSwitchDialog();

        Log.i(TAG, "onDetectComplete" + state);
        data.setDiagnosisResult(String.valueOf(state));
    }

    private void registerAppSwitchObserverInternal() {
        registerAppSwitchObserver3();
    }

    private void stopAppSwitchObserver() {
        unregisterAppSwitchObserver3();
    }

    /**
     * Observes the three packages so that entering them, or any other observed switch, is appended
     * to mForegroundApps.
     */
    private void registerAppSwitchObserver3() {
        OplusAppSwitchConfig config = new OplusAppSwitchConfig();
        config.addAppConfig(2,
                Arrays.asList(PACKAGE_NAME,
                        "com.coloros.wirelesssettings",
                        "com.oplus.wirelesssettings"));
        OplusAppSwitchManager.getInstance().registerAppSwitchObserver(getContext(), mAppSwitchObserver, config);
    }

    private void unregisterAppSwitchObserver3() {
        OplusAppSwitchManager.getInstance().unregisterAppSwitchObserver(getContext(), mAppSwitchObserver);
    }

    public OplusAppSwitchManager.OnAppSwitchObserver mAppSwitchObserver =
            new OplusAppSwitchManager.OnAppSwitchObserver() {
        @Override
        public void onAppEnter(OplusAppEnterInfo info) {
            String target_name = info.targetName;
            // Appends every reported package, duplicates included.
            mForegroundApps.add(target_name);
            Log.i(TAG, "onAppEnter: "+ info.targetName);
        }

        @Override
        public void onAppExit(OplusAppExitInfo info) {
        }

        @Override
        public void onActivityEnter(OplusAppEnterInfo info) {
        }

        @Override
        public void onActivityExit(OplusAppExitInfo info) {
        }
    };
}
