/*
 * Runs a foreground check that the device is connected to Wi-Fi. startDetect registers an
 * app-switch observer and, on a pool thread, tests the active network. If it is Wi-Fi, a delayed
 * message reports NORMAL; otherwise a broadcast receiver is registered and a dialog asks the user
 * to turn Wi-Fi on or to connect. Timed steps go through a main-looper handler that drops every
 * message once the item is paused or finished. The receiver and dialog clicks share those same
 * flags. onDetectComplete tears everything down and maps NORMAL, TIMEOUT and any other result to
 * diagnosis codes.
 */
package com.oplus.postmanservice.realtimediagengine.connectivity;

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
import android.util.Log;
import android.widget.Toast;

import com.heytap.addon.app.ActivitySwitchInfo;
import com.heytap.addon.app.AppSwitchConfig;
import com.heytap.addon.app.AppSwitchInfo;
import com.heytap.addon.app.AppSwitchManager;
import com.heytap.addon.app.TopActivityFetcher;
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
import com.oplus.postmanservice.utils.StaticHandler;
import com.oplus.postmanservice.utils.TaskThreadPoolUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WlanConnectCheckItem extends RealtimeForegroundDetection {
    private static final String TAG = "WlanConnectCheckItem";
    /**
     * These codes and the two DELAY_ codes below share one handler `what` space, so all seven
     * values must stay distinct.
     */
    private static final int MSG_SHOW_SWITCH_DIALOG = 1;
    private static final int MSG_DISMISS_SWITCH_DIALOG = 2;
    private static final int MSG_SHOW_CONNECT_DIALOG = 3;
    private static final int MSG_CHECK_TIMEOUT_AT_CONNECT = 4;
    private static final int MSG_CHECK_TIMEOUT_AT_SWITCH = 5;
    /**
     * Despite the name this is a message code, not a delay; the delay is passed where it is sent.
     */
    private static final int DELAY_CHECK_NORMAL = 6;
    private static final int DELAY_CHECK_TIMEOUT = 7;
    private static final String OPLUS_APP = "com.oplus.wirelesssettings";

    /**
     * Reset on each startDetect, so each dialog is built at most once per run.
     */
    private boolean switchDialogShown;
    private boolean connectDialogShown;
    /**
     * Holds the last dialog built, so the dismiss helpers can close it; null until the first show.
     */
    private RelaunchAlertDialogWapper switchDialog;
    private RelaunchAlertDialogWapper connectDialog;
    private WifiManager wifiManager;
    /**
     * Set only through markFinished; nothing in this class clears it.
     */
    private boolean finished;
    private boolean paused;  // false by default
    private boolean receiverRegistered; // false by default
    /**
     * Guards receiverRegistered, because registration happens on the pool thread while
     * unregistration happens on the main thread or from callbacks.
     */
    private Object lock = new Object();
    /**
     * Packages reported by onAppEnter, seeded with this app's own package on the first
     * startDetect. It is never cleared here, so entries persist across runs of the same instance.
     */
    private List<String> enteredApps = new ArrayList<>();

    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // Wi-Fi on/off changes are ignored while paused or finished.
                if(isStopped()){
                    return;
                }
                String frontApp = getFrontAppPackage();
                // Dialogs are swapped only while this app is in front. A toggle made inside the
                // settings app does not pop a dialog there.
                if(!TextUtils.equals(frontApp, context.getPackageName())){
                    return;
                }
                // The -1 default and the intermediate enabling/disabling states fall through both
                // branches and are ignored.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                Log.d(TAG, "WIFI_STATE_CHANGED_ACTION, wifiState=" + wifiState);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    // The queued opposite dialog is cancelled first, so a quick on/off flip cannot
                    // leave both dialogs open.
                    handler.removeMessages(MSG_SHOW_CONNECT_DIALOG);
                    dismissConnectDialog();
                    showSwitchDialog();

                } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    handler.removeMessages(MSG_SHOW_SWITCH_DIALOG);
                    dismissSwitchDialog();
                    showConnectDialog();
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo == null) {
                    Log.d(TAG, "NETWORK_STATE_CHANGED_ACTION, networkInfo = null");
                    return;
                }
                // Only a CONNECTED state on a Wi-Fi type network ends the check; connecting or
                // disconnected events are ignored.
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED &&
                        networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (isStopped()){
                        return;
                    }
                    // Clears pending timeouts, dialog shows and the delayed NORMAL, so no second
                    // result follows this one.
                    handler.removeCallbacksAndMessages(null);
                    getResultCallback().onResult(CheckItemResult.NORMAL);
                    String frontApp = getFrontAppPackage();
                    Log.d(TAG, "wifi connected, frontApp=" + frontApp);
                    // If the user connected inside either wireless settings package, the main
                    // screen is brought back (subject to launchMainActivity's filter).
                    if (TextUtils.equals(frontApp, "com.coloros.wirelesssettings") || TextUtils.equals(frontApp, "com.oplus.wirelesssettings")) {
                        launchMainActivity();
                    }

                }
            }
        }
    };

    private AppSwitchManager.AppSwitchObserver appListener = new AppSwitchManager.AppSwitchObserver() {

        @Override
        public void onActivityEnter(ActivitySwitchInfo activityInfo) {

        }

        @Override
        public void onActivityExit(ActivitySwitchInfo activityInfo) {

        }

        @Override
        public void onAppEnter(AppSwitchInfo appInfo) {
            String pkgName = appInfo.getPackageName();
            // Read by launchMainActivity to decide whether returning to the main screen is
            // allowed.
            enteredApps.add(pkgName);
            Log.i(TAG, "onAppEnter: " + appInfo.getPackageName());
        }

        @Override
        public void onAppExit(AppSwitchInfo appInfo) {

        }
        
    };

    private ConnectCheckHandler handler;

    private static class ConnectCheckHandler extends StaticHandler {

        public ConnectCheckHandler(WlanConnectCheckItem ref, Looper looper) {
            super(ref, looper);
        }

        /**
         * Every message is dropped once isStopped is true, so queued dialogs, timeouts and results
         * after a pause or finish have no effect.
         */
        protected void dispatchMessage(Message msg, WlanConnectCheckItem ref) {
            if (ref.isStopped()) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_SWITCH_DIALOG:
                    ref.showSwitchDialog();
                    break;
                case MSG_DISMISS_SWITCH_DIALOG:
                    ref.dismissSwitchDialog();
                    break;
                case MSG_SHOW_CONNECT_DIALOG:
                    ref.showConnectDialog();
                    break;
                case DELAY_CHECK_NORMAL:
                    ref.getResultCallback().onResult(CheckItemResult.NORMAL);
                    break;
                // Both timeouts share handleTimeout, which reads msg.what to decide whether the
                // connect dialog must also be closed.
                case MSG_CHECK_TIMEOUT_AT_SWITCH:
                case MSG_CHECK_TIMEOUT_AT_CONNECT:
                    ref.handleTimeout(msg);
                    break;
                case DELAY_CHECK_TIMEOUT:
                    ref.getResultCallback().onResult(CheckItemResult.TIMEOUT);
                    break;
            }
        }

        // Handle message to dispatch
        @Override
        protected void handleMessage(Message msg, Object arg) {
            dispatchMessage(msg, (WlanConnectCheckItem) arg);
        }
    }

    public WlanConnectCheckItem(Context context, String category) {
        super(context, category);
        // Bound to the main looper so that dialogs, toasts and result callbacks run on the UI
        // thread, even when messages are sent from the pool thread.
        handler = new ConnectCheckHandler(this, Looper.getMainLooper());

    }

    /**
     * Clears every pending message, marks the result as skipped, then reports according to the
     * foreground app. With this app in front, a toast is shown and TIMEOUT follows 500 ms later
     * via DELAY_CHECK_TIMEOUT. With a wireless settings app in front, TIMEOUT is reported at once
     * and the main screen is relaunched.
     */
    private void handleTimeout(Message msg) {
        handler.removeCallbacksAndMessages(null);
        setSkipCheckResult();
        // The switch dialog is not closed here because MSG_DISMISS_SWITCH_DIALOG was queued with
        // the same 15000 ms delay just before its timeout.
        if (msg.what == MSG_CHECK_TIMEOUT_AT_CONNECT) {
            dismissConnectDialog();
        }
        String frontApp = getFrontAppPackage();
        Log.d(TAG, "MSG_CHECK_TIMEOUT, frontApp=" + frontApp);
        if (TextUtils.equals(frontApp, "com.oplus.postmanservice")) {
            Toast.makeText(mContext, ConnectivityResources.StringResources.check_timeout_toast_tip, Toast.LENGTH_SHORT).show();
            // Sent after the removeCallbacksAndMessages above, so this message survives the
            // clearing.
            handler.sendEmptyMessageDelayed(DELAY_CHECK_TIMEOUT, 500);
        } else if (TextUtils.equals(frontApp, "com.coloros.wirelesssettings") || TextUtils.equals(frontApp, "com.oplus.wirelesssettings")) {
            getResultCallback().onResult(TIMEOUT);
            launchMainActivity();
        }
    }

    @Override
    public TitleWrapper getTitleWrapper() {
        return new TitleWrapper.Builder(mContext, ConnectivityResources.StringResources.item_wlan_connection).build();
    }

    @Override
    protected void startDetect(String checkType) {
        // The dialog flags are reset before any message can be queued, so a new run can show the
        // dialogs again.
        switchDialogShown = false;
        connectDialogShown = false;
        // The null check makes the self-package seed happen only once per instance.
        if (wifiManager == null) {
            wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            enteredApps.add("com.oplus.postmanservice"); //默认添加自己
        }
        startMonitoring();
        // The network query runs off the main thread; checkWifiState hands UI work back through
        // the handler.
        TaskThreadPoolUtils.getInstance().execute(() -> checkWifiState());
    }

    private void checkWifiState(){
        if (isWifiConnected(mContext)) {
            // A connected result is still reported only after 2000 ms. The handler drops it if the
            // item is paused or finished in between.
            handler.sendEmptyMessageDelayed(DELAY_CHECK_NORMAL, 2000);
        } else {
            // The receiver is registered before the enabled state is read, so a toggle between the
            // read and the registration is not missed.
            registerWifiReceiver();
            if (wifiManager.isWifiEnabled()) {
                // A stop may have happened while this pool task ran. The just-registered receiver
                // is undone so nothing outlives the stop.
                if (isStopped()){
                    unregisterWifiReceiver();
                    return;
                }
                // removeMessages before sending keeps at most one pending show request of each
                // kind.
                handler.removeMessages(MSG_SHOW_CONNECT_DIALOG);
                handler.sendEmptyMessage(MSG_SHOW_CONNECT_DIALOG);
            } else {
                if (isStopped()){
                    unregisterWifiReceiver();
                    return;
                }
                handler.removeMessages(MSG_SHOW_SWITCH_DIALOG);
                handler.sendEmptyMessage(MSG_SHOW_SWITCH_DIALOG);
            }
        }
    }



    @Override
    protected void stopDetect(String reason) {
        // While paused, only the app listener and dialogs are torn down here. onPauseCheck has
        // already removed messages and the receiver.
        if(isStopped()){
            // The receiver and messages are not touched in this branch.
            stopMonitoring();
            dismissConnectDialog();
            dismissSwitchDialog();
            return;
        }
        // Sets finished before the teardown, so receiver and handler callbacks still in flight see
        // isStopped and bail out.
        if(markFinished()){
            return;
        }
        handler.removeCallbacksAndMessages(null);
        unregisterWifiReceiver();
        stopMonitoring();
        dismissConnectDialog();
        dismissSwitchDialog();
    }

    @Override
    protected DiagnosisData onDetectComplete(int checkResult) {
        // Same teardown as stopDetect. It is harmless when repeated, because unregistering is
        // guarded and removing absent messages does nothing.
        handler.removeCallbacksAndMessages(null);
        unregisterWifiReceiver();
        stopMonitoring();
        dismissConnectDialog();
        dismissSwitchDialog();
        Log.i(TAG, "onDetectComplete" + checkResult);
        DiagnosisData result = mResult;
        // Mapping: NORMAL gives NORMAL, TIMEOUT gives INTERRUPT, and every other value gives
        // ABNORMAL. mResult is updated in place and returned.
        if (checkResult == NORMAL) {
            result.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        } else if (checkResult == TIMEOUT) {
            result.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
        } else {
            result.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        }
        return result;
    }

    @Override
    protected void onPauseCheck() {
        // Pending messages and the receiver go first; dialogs and the app observer stay until
        // stopDetect.
        handler.removeCallbacksAndMessages(null);
        unregisterWifiReceiver();
        setPaused(true);
    }

    @Override
    protected void onResumeCheck() {
        // paused is cleared before the superclass call, so isStopped reports false for anything
        // super.onResumeCheck leads to.
        setPaused(false);
        super.onResumeCheck();
    }

    @Override
    public String getKey() {
        return "item_wlan_connect";
    }

    @Override
    public boolean isSupportByDevice() {
        return true;
    }

    private void registerWifiReceiver() {
        synchronized (lock) {
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                // Only senders holding the named permission can deliver to this receiver. A null
                // scheduler runs onReceive on the main thread.
                mContext.registerReceiver(wifiStateReceiver, filter, "oppo.permission.OPPO_COMPONENT_SAFE", null);
                // The flag is set inside the lock together with the registration, so a second call
                // cannot register the same receiver twice.
                receiverRegistered = true;
            }
        }
    }

    private void unregisterWifiReceiver() {
        synchronized (lock) {
            if (receiverRegistered) {
                mContext.unregisterReceiver(wifiStateReceiver);
                receiverRegistered = false;
            }
        }
    }

    private void startMonitoring(){
        registerAppListener();
    }

    private void registerAppListener() {
        AppSwitchConfig config = new AppSwitchConfig();
        // The observer is registered on every startDetect, and stopMonitoring unregisters it on
        // every stop or completion.
        config.addAppConfig(AppSwitchConfig.TYPE_PACKAGE, Arrays.asList("com.oplus.postmanservice", "com.coloros.wirelesssettings", OPLUS_APP)); //需要监听的应用包名
        AppSwitchManager.getInstance().registerAppSwitchObserver(mContext, appListener, config);
    }

    private void stopMonitoring() {
        unregisterAppListener();
    }

    private void unregisterAppListener() {
        AppSwitchManager.getInstance().unregisterAppSwitchObserver(mContext, appListener);
    }

    /**
     * Test-and-set on the instance monitor: it returns true only when finished was already set.
     * Otherwise it sets finished and returns false. isStopped and setPaused share this monitor.
     */
    private synchronized boolean markFinished() {
        if (finished) {
            return true;
        }
        finished = true;
        return false;
    }

    private synchronized boolean isStopped(){
        return paused || finished;
    }

    private synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    private void showSwitchDialog() {
        if (switchDialogShown) {
            return;
        }
        // A dialog is raised only while this object is the current item of the current category.
        if (!isCurrentCheckItem()) {
            return;
        }
        switchDialog = new RelaunchAlertDialogWapper.Builder()
                .setTitle(ConnectivityResources.StringResources.wlan_switch_dialog_message)
                .setPositiveButton(ConnectivityResources.StringResources.wlan_switch_dialog_positive_button)
                .setNegativeButton(ConnectivityResources.StringResources.wlan_switch_dialog_negative_button)
                .setCancelable(false)
                .setOnClickListener((di, which) -> this.onSwitchDialogClick(di, which))
                .build();
        switchDialog.showDialog();
        switchDialogShown = true;
        // The switch dialog closes itself and times out after 15 s. Neither message is removed
        // when Wi-Fi turns on, so a later switch timeout can still fire while the connect dialog
        // is up.
        handler.sendEmptyMessageDelayed(MSG_DISMISS_SWITCH_DIALOG, 15000);
        handler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT_AT_SWITCH, 15000);
        // Closes any connect dialog, so only one of the two dialogs is visible at a time.
        dismissConnectDialog();
    }

    private void onSwitchDialogClick(DialogInterface di, int which) {
        switch (which) {
            // Opens Wi-Fi settings in a fresh task. The coloros package is preferred if installed,
            // then the oplus one, otherwise the intent stays implicit. A launch failure is only
            // logged and the pending timeout still runs.
            case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intent.putExtra("navigate_parent_package", mContext.getPackageName());
                intent.putExtra("navigate_title_id", ConnectivityResources.StringResources.complete_check);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (AppInstallUtils.isAppInstall(mContext, "com.coloros.wirelesssettings")) {
                    intent.setPackage("com.coloros.wirelesssettings");
                }else if(AppInstallUtils.isAppInstall(mContext, "com.oplus.wirelesssettings")){
                    intent.setPackage("com.oplus.wirelesssettings");
                }
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "startActivity error: ", e);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // stopDetect marks the item finished, so TIMEOUT is reported directly rather than
                // through the handler, which would drop it.
                stopDetect("210202");
                setSkipCheckResult();
                getResultCallback().onResult(TIMEOUT);
                break;
        }
    }

    private void dismissSwitchDialog() {
        // Safe to call before any dialog was built; teardown calls it unconditionally.
        if (switchDialog != null) {
            switchDialog.dismissDialog();
        }
    }

    private void showConnectDialog() {
        if (connectDialogShown) {
            return;
        }
        if (!isCurrentCheckItem()) {
            return;
        }
        connectDialog = new RelaunchAlertDialogWapper.Builder()
                .setTitle(ConnectivityResources.StringResources.wlan_connect_dialog_message)
                .setPositiveButton(ConnectivityResources.StringResources.wlan_connect_dialog_positive_button)
                .setNegativeButton(ConnectivityResources.StringResources.wlan_connect_dialog_negative_button)
                .setCancelable(false)
                .setOnClickListener((di, which) -> this.onConnectDialogClick(di, which))
                .build();
        connectDialog.showDialog();
        connectDialogShown = true;
        // Unlike the switch dialog, no auto-dismiss is queued; handleTimeout closes this dialog
        // when the connect timeout fires.
        handler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT_AT_CONNECT, 15000);
        dismissSwitchDialog();
    }

    private void onConnectDialogClick(DialogInterface di, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Example: clicking 10 s after the dialog appeared queues a switch timeout for 25
                // s, while the connect timeout due at 15 s is removed below. The 15 s window
                // restarts from the click.
                handler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT_AT_SWITCH, 15000);
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intent.putExtra("navigate_parent_package", mContext.getPackageName());
                intent.putExtra("navigate_title_id", ConnectivityResources.StringResources.complete_check);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (AppInstallUtils.isAppInstall(mContext, "com.coloros.wirelesssettings")) {
                    intent.setPackage("com.coloros.wirelesssettings");
                }else if(AppInstallUtils.isAppInstall(mContext, "com.oplus.wirelesssettings")){
                    intent.setPackage("com.oplus.wirelesssettings");
                }
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "startActivity error: ", e);
                }
                // Removing the connect timeout after the launch keeps handleTimeout from running
                // its connect-dialog branch for this click.
                handler.removeMessages(MSG_CHECK_TIMEOUT_AT_CONNECT);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // As in the switch dialog, the result is sent directly because the handler ignores
                // messages once finished.
                stopDetect("210202");
                setSkipCheckResult();
                getResultCallback().onResult(TIMEOUT);
                break;
        }
    }

    private void dismissConnectDialog() {
        if (connectDialog != null) {
            connectDialog.dismissDialog();
        }
    }

    private void launchMainActivity() {
        // Relaunch is allowed only if every entered package is this app or one of the two wireless
        // settings apps. For example, entered [postmanservice, com.oplus.wirelesssettings]
        // launches, but any other package in the list blocks it. Because the list is not cleared,
        // that block also holds for later runs of this instance.
        boolean directLaunch = true;
        for (String pkgName : enteredApps) {
            if(!TextUtils.equals(pkgName, "com.oplus.postmanservice") && !TextUtils.equals(pkgName, "com.coloros.wirelesssettings") && !TextUtils.equals(pkgName, OPLUS_APP)){
                directLaunch = false;
                break;
            }
        }
        if(directLaunch) {
            Intent intent = new Intent(mContext, RealtimeMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    private boolean isCurrentCheckItem() {
        CheckCategory curCategory = CheckCategoryManager.getInstance(mContext).getCurrentCheckCategory();
        // Identity comparison: another instance of this class does not count as current.
        return curCategory != null && curCategory.getCurrentCheckItem() == this;
    }

    private static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo currentNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Counts as connected when the active network reports the Wi-Fi type; no separate
        // connected-state test is made here.
        return currentNetworkInfo != null && currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static String getFrontAppPackage(){
        ComponentName task = null;
        try {
            TopActivityFetcher fetcher = new TopActivityFetcher();
            task = fetcher.getTopActivity();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Returns "" when the fetcher throws or finds no top activity, so every package comparison
        // made by callers is false.
        return task == null ? "" : task.getPackageName();

    }
}
