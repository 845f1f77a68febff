/*
 * Runs a foreground Wi-Fi switch check: if Wi-Fi is already on it reports NORMAL, and if it is off
 * it asks the user in a dialog to turn it on and waits for the outcome. startCheck reads the
 * state. On the off path it registers a Wi-Fi state receiver and an app-switch observer, posts the
 * dialog and sets an 8000 ms MSG_FINISH timeout on a main-looper handler. Dialog buttons, receiver
 * broadcasts and delayed handler messages then lead to checkWifiState, interrupt or
 * reportDiagnosisResult, and onResult tears down the handler queue, receiver, observer and dialog.
 * The flags finished and checkStarted, read together by isDetectionDone, make handler messages a
 * no-op once performCheck or runCheck has run, and start clears them for a new run.
 */
package com.oplus.postmanservice.wireless.wlan.detect;

import android.app.OplusActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.oplus.app.OplusAppEnterInfo;
import com.oplus.app.OplusAppExitInfo;
import com.oplus.app.OplusAppSwitchConfig;
import com.oplus.app.OplusAppSwitchManager;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StaticHandler;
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

public class ItemWlanSwitchCheck extends RealtimeForegroundDetection {

    private static final String TAG = "WlanSwitchCheckItem";

    /**
     * The three ALLOWED_FRONTEND packages are passed in the app-switch observer config, and
     * launchDetectActivity requires every recorded foreground package to be one of them.
     */
    private static final String ALLOWED_FRONTEND_PKG_1 = "com.oplus.postmanservice";

    private static final String ALLOWED_FRONTEND_PKG_2 = "com.coloros.wirelesssettings";

    private static final String ALLOWED_FRONTEND_PKG_3 = "com.oplus.wirelesssettings";

    /**
     * Started by launchDetectActivity as a class inside the current context's package, in a new
     * task.
     */
    private static final String DETECT_ACTIVITY_NAME = "com.oplus.postmanservice.detectrepairengine.detect"
            + ".foreground.DetectActivity";

    /**
     * A broadcaster must hold this permission for the receiver registered in registerWifiReceiver
     * to get its broadcasts.
     */
    private static final String PERMISSION_COMPONENT_SAFE = "oppo.permission.OPPO_COMPONENT_SAFE";

    /**
     * Handler message codes: MSG_FINISH drives the two-stage timeout, MSG_ENABLE reports NORMAL,
     * and MSG_REENABLE re-reads the WIFI_ON setting through checkWifiState.
     */
    private static final int MSG_FINISH = 1;

    private static final int MSG_ENABLE = 2;

    private static final int MSG_REENABLE = 3;

    /**
     * Delays in milliseconds: 500 before reporting an already-on state, 1000 for the startCheck
     * wait and after an ENABLED broadcast, 3000 before re-checking an off setting, and 8000 for
     * each timeout stage.
     */
    private static final int ENABLE_DELAY = 500;

    private static final int ENABLE_WIFI_DELAY = 1000;

    private static final int REENABLE_CHECK_DELAY = 3000;

    private static final int RESULT_TIMEOUT = 8000;

    /**
     * Packages reported by onAppEnter, appended in arrival order and read by launchDetectActivity.
     */
    public final List<String> foregroundApps = new ArrayList<>();

    /**
     * Guards receiverRegistered so that register and unregister pair up when called from different
     * threads.
     */
    public final Object lock = new Object();

    public WifiManager wifiManager;

    /**
     * Last Wi-Fi state read by startCheck or set by the receiver; -1 until the first read.
     */
    public int wifiState = -1;

    /**
     * True once this run knows the state is enabled or disabled; until then an ENABLED broadcast
     * records the state instead of scheduling MSG_REENABLE.
     */
    public boolean wifiSettled;

    /**
     * Shared stage flag: the first MSG_FINISH sets it, and a later MSG_FINISH interrupts if it is
     * still set. checkWifiState also sets it when the setting reads off, so a later MSG_FINISH
     * then takes the interrupt branch. While it is set, checkWifiState schedules no further
     * re-check.
     */
    public boolean wifiOffPending = false;

    public boolean receiverRegistered;

    /**
     * checkStarted is set by performCheck through tryMarkChecked and finished by runCheck; either
     * one makes isDetectionDone return true.
     */
    public boolean checkStarted;

    public boolean finished;

    /**
     * Built in showDialog on the main looper; dismissDialog reads it under the object's monitor
     * and skips it while it is null.
     */
    public AlertDialogWrapper dialog;

    /**
     * Acts only on WIFI_STATE_CHANGED_ACTION broadcasts that report ENABLED;
     * NETWORK_STATE_CHANGED_ACTION is in the filter but falls through.
     */
    public BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        public ThreadLocal<Context> contextHolder = new ThreadLocal<>();
        public ThreadLocal<Intent> intentHolder = new ThreadLocal<>();

        public final void handleWifiStateChange(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int wifiState1 = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                Log.d(TAG, "onReceive, wifiState=" + wifiState1);
                if (wifiState1 == WifiManager.WIFI_STATE_ENABLED) {
                    // During the startCheck wait, the broadcast supplies the state directly.
                    // Afterwards it schedules checkWifiState 1000 ms later through MSG_REENABLE,
                    // for example after the user taps the positive button.
                    if (!wifiSettled) {
                        wifiState = wifiState1;
                        wifiSettled = true;
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_REENABLE, ENABLE_WIFI_DELAY);
                    }
                }
            }
        }

        /**
         * Forwards the broadcast with the plugin application and a copy of the intent
         * that uses the plugin class loader for its extras.
         *
         * @param context The Context in which the receiver is running.
         * @param intent  The Intent being received.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // The raw context and intent sit in thread locals only for this call and are removed
            // in finally, even when the handler throws.
            try {
                contextHolder.set(context);
                intentHolder.set(intent);
                ClassLoader classLoader = getClass().getClassLoader();
                // Looks up the plugin application that owns this receiver's class loader and
                // passes it on in place of the framework context.
                ShadowApplication realContext = PluginPartInfoManager.getPluginInfo(classLoader).application;
                // The intent is copied so the extras class loader can be set without changing the
                // delivered broadcast intent.
                Intent realIntent = new Intent(intent);
                realIntent.setExtrasClassLoader(classLoader);
                handleWifiStateChange(realContext, realIntent);
            } finally {
                contextHolder.remove();
                intentHolder.remove();
            }
        }
    };

    /**
     * Only onAppEnter records anything; the exit and activity callbacks are empty.
     */
    public OplusAppSwitchManager.OnAppSwitchObserver appSwitchObserver = new OplusAppSwitchManager.OnAppSwitchObserver() {
        /**
         * Records the package of the app that came to the foreground.
         *
         * @param info 前台应用信息
         */
        @Override
        public void onAppEnter(OplusAppEnterInfo info) {
            String packageName = info.targetName;
            foregroundApps.add(packageName);
            Log.i(TAG, "onAppEnter: " + info.targetName);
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

    /**
     * Wlan detect handler
     */
    public static class WlanHandler extends StaticHandler<ItemWlanSwitchCheck> {
        public WlanHandler(ItemWlanSwitchCheck outerClass, Looper looper) {
            super(outerClass, looper);
        }

        @Override
        public void handleMessage(Message msg, ItemWlanSwitchCheck outer) {
            // Once performCheck or runCheck has run, every queued message is dropped here.
            if (outer.isDetectionDone()) {
                return;
            }
            switch (msg.what) {
                // Two-stage timeout: at 8000 ms Wi-Fi is switched on here and MSG_FINISH is set
                // again. If it fires again at 16000 ms with the flag still set, the check is
                // interrupted and the dialog is closed.
                case MSG_FINISH:
                    if (outer.wifiOffPending) {
                        outer.wifiOffPending = false;
                        outer.interrupt();
                        outer.dismissDialog();
                    } else {
                        outer.wifiOffPending = true;
                        outer.enableWifi(true);
                        outer.handler.sendEmptyMessageDelayed(MSG_FINISH, RESULT_TIMEOUT);
                    }
                    break;
                case MSG_ENABLE:
                    outer.reportDiagnosisResult(DiagnosisResult.NORMAL);
                    break;
                case MSG_REENABLE:
                    outer.checkWifiState();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Bound to the main looper, so all messages and the posted showDialog run on the main thread.
     */
    public WlanHandler handler = new WlanHandler(this, Looper.getMainLooper());

    /**
     * Reached through MSG_REENABLE. When Wi-Fi is on, it clears every pending message, including
     * MSG_FINISH, before reporting NORMAL, so the timeout cannot interrupt afterwards.
     */
    public final void checkWifiState() {
        // Reads the global WIFI_ON setting. The values 1 and 2 count as on. A missing setting
        // gives 3 and takes the off branch.
        int ret = Settings.Global.getInt(getContext().getContentResolver(), Settings.Global.WIFI_ON, 3);
        if (ret == 1 || ret == 2) {
            handler.removeCallbacksAndMessages(null);
            reportDiagnosisResult(DiagnosisResult.NORMAL);
            // An empty package from getTopAppPackage matches neither settings package, so no
            // activity is started.
            String frontApp = getTopAppPackage();
            Log.d(TAG, "wifi enabled, frontApp=" + frontApp);
            if (TextUtils.equals(frontApp, ALLOWED_FRONTEND_PKG_2)
                    || TextUtils.equals(frontApp, ALLOWED_FRONTEND_PKG_3)) {
                launchDetectActivity();
            }
        } else if (!wifiOffPending) {
            wifiOffPending = true;
            handler.sendEmptyMessageDelayed(MSG_REENABLE, REENABLE_CHECK_DELAY);
        }
    }

    private void dismissDialog() {
        synchronized (this) {
            if (dialog != null) {
                dialog.dismissDialog();
            }
        }
    }

    /**
     * Passes userAuthorized straight to setWifiEnabled, so false would switch Wi-Fi off; every
     * call in this class passes true. The WifiManager is fetched lazily, as in startCheck.
     */
    public final void enableWifi(boolean userAuthorized) {
        if (wifiManager == null) {
            wifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        }
        Log.d(TAG, "user is authorized to enable wifi");
        wifiManager.setWifiEnabled(userAuthorized);
    }

    /**
     * Returns the package of the top activity, or an empty string when the lookup throws or
     * returns nothing.
     */
    private static String getTopAppPackage() {
        // Via ActivityManager
        ComponentName topActivity = null;
        try {
            OplusActivityManager oplusAm = new OplusActivityManager();
            topActivity = oplusAm.getTopActivityComponentName();
        } catch (Exception e) {
            Log.e(TAG, "getTopActivityComponentName Exception");
        }
        if (topActivity != null) {
            return topActivity.getPackageName();
        }
        return "";
    }

    /**
     * isDetectionDone
     *
     * @return true: done ; false: not done
     */
    private synchronized boolean isDetectionDone() {
        return finished || checkStarted;
    }

    /**
     * Launches only when every recorded package is one of the three allowed ones; one other
     * package ends the method. Example: [com.coloros.wirelesssettings, com.oplus.postmanservice]
     * launches, adding any other package blocks it, and an empty list launches.
     */
    private void launchDetectActivity() {
        for (String pkg : foregroundApps) {
            if (!TextUtils.equals(pkg, ALLOWED_FRONTEND_PKG_1)
                    && !TextUtils.equals(pkg, ALLOWED_FRONTEND_PKG_2)
                    && !TextUtils.equals(pkg, ALLOWED_FRONTEND_PKG_3)) {
                return;
            }
        }
        ComponentName componentName = new ComponentName(getContext(), DETECT_ACTIVITY_NAME);
        Intent backIntent = new Intent();
        backIntent.setComponent(componentName);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(backIntent);
    }

    /**
     * Positive enables Wi-Fi and leaves the result to the receiver and checkWifiState; negative
     * interrupts at once; any other value does nothing.
     */
    private void onDialogButtonClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                enableWifi(true);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                interrupt();
                break;
            default:
                break;
        }
    }

    @Override
    public void runCheck() {
        handler.removeCallbacksAndMessages(null);
        unregisterWifiReceiver();
        setFinished(true);
    }

    private void registerAppSwitch() {
        registerAppSwitchObserver4();
    }

    private void registerAppSwitchObserver4() {
        OplusAppSwitchConfig config = new OplusAppSwitchConfig();
        config.addAppConfig(2,
                Arrays.asList(ALLOWED_FRONTEND_PKG_1, ALLOWED_FRONTEND_PKG_2, ALLOWED_FRONTEND_PKG_3));
        OplusAppSwitchManager.getInstance().registerAppSwitchObserver(getContext(), appSwitchObserver, config);
    }

    /**
     * Registers at most once until the next unregister. With no scheduler given, the receiver runs
     * on the main thread.
     */
    private void registerWifiReceiver() {
        synchronized (lock) {
            if (!receiverRegistered) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                getContext().registerReceiver(wifiStateReceiver, intentFilter,
                        PERMISSION_COMPONENT_SAFE, null);
                receiverRegistered = true;
            }
        }
    }

    @Override
    public void performCheck() {
        if (isDetectionDone()) {
            return;
        }

        // True only if another caller set checkStarted between the check above and this point.
        if (tryMarkChecked()) return;

        handler.removeCallbacksAndMessages(null);
        unregisterWifiReceiver();
        unregisterAppSwitch();
    }

    private synchronized void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    public void start() {
        // Both finished and checkStarted are cleared so the item can run again, and the Wi-Fi
        // state and the pending-off stage of the previous run are read afresh.
        setFinished(false);
        synchronized (this) {
            checkStarted = false;
        }
        wifiSettled = false;
        wifiOffPending = false;
        super.start();
    }

    /**
     * Reads the Wi-Fi state; when Wi-Fi is off, asks the user to enable it and waits for the result.
     */
    @Override
    public void startCheck() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        }
        // ENABLED reports NORMAL after 500 ms, and DISABLED goes to the dialog. Any other state is
        // read again after a 1000 ms block on the calling thread and, unless enabled by then, is
        // treated as disabled.
        wifiState = wifiManager.getWifiState();
        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            wifiSettled = true;
            handler.sendEmptyMessageDelayed(MSG_ENABLE, ENABLE_DELAY);
        } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
            wifiSettled = true;
        }

        // The receiver may settle the state while this thread sleeps; in that case the second read
        // is skipped and the state it recorded is used.
        if (!wifiSettled) {
            Log.d(TAG, "wifi state not settled before checking");
            try {
                Thread.sleep(ENABLE_WIFI_DELAY);
            } catch (InterruptedException e) {
                Log.e(TAG, "sleep InterruptedException");
            }
            if (!wifiSettled) {
                wifiState = wifiManager.getWifiState();
                if (wifiState != WifiManager.WIFI_STATE_ENABLED && wifiState != WifiManager.WIFI_STATE_DISABLED) {
                    wifiState = WifiManager.WIFI_STATE_DISABLED;
                    Log.d(TAG, "wifi state not settled after waiting");
                }
                wifiSettled = true;
            }
            // MSG_ENABLE is scheduled here only on the unsettled path, so an initially enabled
            // state is not reported twice.
            if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                handler.sendEmptyMessageDelayed(MSG_ENABLE, ENABLE_DELAY);
            }
        }
        // Off path: the observer and receiver are registered before the dialog is posted, and the
        // first timeout stage is set 8000 ms out.
        if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
            registerAppSwitch();
            registerWifiReceiver();
            handler.post(() -> showDialog());
            handler.sendEmptyMessageDelayed(MSG_FINISH, RESULT_TIMEOUT);
        }
    }

    /**
     * Test-and-set of checkStarted under the object's monitor; returns true if it was already set.
     */
    private boolean tryMarkChecked() {
        synchronized (this) {
            if (checkStarted) {
                return true;
            }
            checkStarted = true;
        }
        return false;
    }

    /**
     * Runs on the main looper through handler.post; onResult and the second timeout stage close it
     * through dismissDialog.
     */
    private void showDialog() {
        dialog = new AlertDialogWrapper.Builder()
                .setTitle(R.string.wlan_switch_dialog_message)
                .setPositiveButton(R.string.wlan_switch_dialog_positive_button)
                .setNegativeButton(R.string.wlan_switch_dialog_negative_button)
                .setCancelable(false)
                .setOnClickListener((dialogInterface, which) -> onDialogButtonClick(dialogInterface, which))
                .build();
        dialog.showDialog();
    }

    /**
     * performCheck runs first so that checkStarted is set and pending messages are gone before
     * INTERRUPT is reported.
     */
    private void interrupt() {
        performCheck();
        reportDiagnosisResult(DiagnosisResult.INTERRUPT);
    }

    @Override
    public String getKey() {
        return "item_wlan_switch";
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.item_wlan_switch).build();
    }

    @Override
    public boolean isCheckable() {
        return true;
    }

    @Override
    public void onResult(int result, DiagnosisData diagnosisData) {
        handler.removeCallbacksAndMessages(null);
        unregisterWifiReceiver();
        unregisterAppSwitch();
        dismissDialog();
        diagnosisData.setDiagnosisResult(String.valueOf(result));
    }

    private void unregisterAppSwitch() {
        unregisterAppSwitchObserver4();
    }

    private void unregisterAppSwitchObserver4() {
        OplusAppSwitchManager.getInstance().unregisterAppSwitchObserver(getContext(), appSwitchObserver);
    }

    /**
     * A no-op when nothing is registered, so it can follow runCheck, performCheck or onResult in
     * any order.
     */
    private void unregisterWifiReceiver() {
        synchronized (lock) {
            if (receiverRegistered) {
                getContext().unregisterReceiver(wifiStateReceiver);
                receiverRegistered = false;
            }
        }
    }
}
