/*
 * Connects the device to a requested Wi-Fi access point and reports the result to registered
 * listeners. reconnect first checks whether the current Wi-Fi already has the target SSID. If not,
 * it scans, and five seconds later the worker thread confirms the SSID was seen, turns Wi-Fi on,
 * enables a saved or newly added network and schedules a check six seconds later. A check that
 * finds another network retries, and the third check reports error 3. A default-network callback
 * may report success first and cancel the pending check. destroy tears down the shared instance so
 * getInstance builds a fresh one.
 */
package com.oplus.postmanservice.wirelessconnection.wificonnector;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.wirelessconnection.utils.StaticHandler;
import com.oplus.postmanservice.wirelessconnection.utils.WlanConnectHelper;
import com.briberen.sysapi.net.ConnectivityManagerNative;
import com.briberen.sysapi.utils.exception.UnSupportedOsVersionException;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WifiApConnector {
    /**
     * Posted only by innerConnectToWifiAp, which first removes any pending copy, so at most one
     * timed check waits at a time; the network callback and a new cycle in connectToWifiAp also
     * remove it.
     */
    private static final int MSG_CHECK_CONNECT_TO_TARGET_WIFI = 4;

    private static final int MSG_CONNECT_TO_WIFI_AP = 2;

    private static final int MSG_DESTROY = 6;

    /**
     * Posted by connect five seconds after startScan, so that scan results have had time to arrive
     * before the SSID lookup in connectToWifiAp.
     */
    private static final int MSG_SCAN_RESULT = 7;

    /**
     * 时间 延迟多久检查是否已经连接到目标wlan ap
     */
    private static final long TIME_TOTAL_DELAY_CHECK_CONNECT_TO_WIFI_AP_MILLIS_LONG = 6000;

    private static final String TAG = "WifiApConnector";

    /**
     * volatile so the double-checked locking in getInstance sees a fully built instance;
     * innerDestroy sets it back to null.
     */
    private static volatile WifiApConnector sInstance;

    private final Context context;

    /**
     * Copy-on-write, so the worker thread and the network callback can iterate while callers add
     * or remove listeners without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<IConnectWifiApListener> listeners;

    /**
     * When the default network has Wi-Fi transport and its unquoted SSID equals the target, this
     * cancels the pending timed check and notifies listeners. It returns early until a request has
     * set wifiApInfo.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback(){
        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            Log.i(TAG, "onCapabilitiesChanged");
            if (wifiApInfo == null) {
               return;
            }
            Log.i(TAG, "onCapabilitiesChanged mWifiApInfo inited");
            com.oplus.wrapper.net.NetworkCapabilities capabilities =
                    new com.oplus.wrapper.net.NetworkCapabilities(networkCapabilities);
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    && wifiApInfo.getSsid().equals(removeSsidQuotes(capabilities.getSsid()))) {
                Log.i(TAG, "connected target wifi");
                removeMessages(MSG_CHECK_CONNECT_TO_TARGET_WIFI);
                for (IConnectWifiApListener listener : listeners) {
                    if (listener != null) {
                        listener.onWifiApConnected();
                    }
                }
            }
        }
    };

    private final ConnectivityManager connectivityManager;

    /**
     * 安卓原生wifi 管理器
     */
    private final WifiManager wifiManager;
    private final com.oplus.wrapper.net.wifi.WifiManager oplusWifiManager;
    /**
     * Counts timed checks in the current connect cycle; connectToWifiAp resets it to 0 and
     * checkConnectToWifiAp stops retrying once it passes 2.
     */
    private int checkConnectToWifiApTimes;

    /**
     * 上一次连接成功的 wifi networkId
     */
    private int connectedNetworkId = -1;

    /**
     * Stays null if the worker looper is unavailable, and becomes null after innerDestroy; the
     * message helpers below then do nothing.
     */
    private Handler handler;

    /**
     * 是否已经连接到手机的热点
     */
    private boolean hasConnectedToWifiAp;

    /**
     * 手机需要连接的热点信息
     */
    private WifiApInfo wifiApInfo;

    /**
     * 构建 wifi 配置信息
     */
    private WifiConfiguration wifiConfiguration;

    /**
     * Each instance registers its own default-network callback and starts its own worker thread;
     * innerDestroy unregisters the callback and quits the thread.
     */
    public WifiApConnector(Context context) {
        this.context = context;
        this.listeners = new CopyOnWriteArrayList<>();
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.oplusWifiManager = new com.oplus.wrapper.net.wifi.WifiManager(wifiManager);
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.connectivityManager.registerDefaultNetworkCallback(networkCallback);

        HandlerThread ht = new HandlerThread("WifiApConnector");
        ht.start();
        // If no looper is obtained, handler stays null and steps posted through the helper methods
        // are dropped.
        if (ht.getLooper() != null) {
            handler = new WorkHandler(this, ht.getLooper());
        }
    }

    public static WifiApConnector getInstance(Context context) {
        if (sInstance == null) {
            synchronized (WifiApConnector.class) {
                if (sInstance == null) {
                    // Keeps the application context, so the singleton does not hold on to an
                    // activity or service context.
                    sInstance = new WifiApConnector(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * 检查是否已经连接到了指定wlan ap.
     */
    private boolean checkAlreadyConnectedToWifiAp(WifiApInfo apInfo) {
        boolean alreadyConnected = false;
        // With no earlier success, a null request skips both branches and returns false.
        if (hasConnectedToWifiAp && apInfo == null) {
            // Once connected, a null request counts as already connected. A non-null request is
            // checked against the live connection below.
            if (apInfo == null || (wifiApInfo != null && wifiApInfo.getSsid().equals(apInfo.getSsid()))) {
                alreadyConnected = true;
            }
        } else if (apInfo != null) {
            // The flag is cleared first, so a failed match leaves the connector marked as not
            // connected.
            hasConnectedToWifiAp = false;
            WifiInfo connectedInfo = wifiManager.getConnectionInfo();
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            String ssid = "";
            // The SSID is read only when the Wi-Fi network info reports connected, otherwise ssid
            // stays empty; a reported "Lab" with its quotes stripped matches a target Lab.
            if (connectedInfo != null && networkInfo != null && networkInfo.isConnected()) {
                ssid = removeSsidQuotes(connectedInfo.getSSID());
            }
            if (ssid.equals(apInfo.getSsid())) {
                alreadyConnected = true;
                // The live network id is remembered here; innerConnectToWifiAp later enables that
                // id directly for a request without a password instead of building a
                // configuration.
                if (TextUtils.isEmpty(apInfo.getPassword())) {
                    apInfo.setPassword("");
                }
                wifiApInfo = apInfo;
                if (connectedInfo != null) {
                    connectedNetworkId = connectedInfo.getNetworkId();
                }
                hasConnectedToWifiAp = true;
            }
            Log.i(TAG, "checkAlreadyConnectedToWifiAp() wifiApInfo = " + apInfo + ", mNetWorkId = " + connectedNetworkId);
        }
        Log.i(TAG, "checkAlreadyConnectedToWifiAp() alreadyConnected = "
            + alreadyConnected);
        return alreadyConnected;
    }

    /**
     * 检查当前连接的wifi是否是目标wifi, 是则回调
     */
    private void checkConnectToWifiAp() {
        // With the counter reset in connectToWifiAp, checks at about 6, 12 and 18 seconds after
        // the first attempt count 1, 2 and 3. The first two retry through innerConnectToWifiAp,
        // which schedules the next check, and the third reports error code 3 with no further
        // retry.
        checkConnectToWifiApTimes += 1;
        if (checkConnectToWifiApTimes > 2) {
            for (IConnectWifiApListener listener : listeners) {
                if (listener != null) {
                    listener.onWifiApError(3);
                }
            }
            Log.i(TAG, "checkConnectToWifiAp, mCheckConnectToWifiApTimes > 4 return ");
            return;
        }

        // The null test sends the case of no active network's capabilities to the retry branch.
        NetworkCapabilities networkCapabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        com.oplus.wrapper.net.NetworkCapabilities capabilities =
                new com.oplus.wrapper.net.NetworkCapabilities(networkCapabilities);
        // 如果已经连接目标wlan ap, 无需进行连接操作
        if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                && wifiApInfo.getSsid().equals(removeSsidQuotes(capabilities.getSsid()))) {
            Log.i(TAG, "checkConnectToWifiAp() already connected, mHasConnectedToWifiAp = " + hasConnectedToWifiAp);
            // Listeners are notified only on the first success; the flag then blocks repeats until
            // a non-null request clears it in checkAlreadyConnectedToWifiAp.
            if (!hasConnectedToWifiAp) {
                for (IConnectWifiApListener listener : listeners) {
                    Log.d(TAG, "checkConnectToWifiAp: onClientConnectedWifiAp");
                    listener.onWifiApConnected();
                }
                hasConnectedToWifiAp = true;
            }
        } else {// 如果没连接上指定的ap, 交由连接逻辑执行.
            innerConnectToWifiAp();
        }
    }

    private void connectToWifiAp() {
        // Runs on the worker thread after the five-second scan wait; a target missing from the
        // scan reports error code 2 and ends the cycle with no retry.
        if (!isTargetInScanResults(wifiApInfo)) {
            for (IConnectWifiApListener listener : listeners) {
                if (listener != null) {
                    listener.onWifiApError(2);
                }
            }
            return;
        }
        // Attempts and checks still pending from an earlier cycle are cancelled, so only one retry
        // chain runs.
        removeMessages(MSG_CONNECT_TO_WIFI_AP);
        removeMessages(MSG_CHECK_CONNECT_TO_TARGET_WIFI);
        checkConnectToWifiApTimes = 0;
        // A configuration is reused only within one connect cycle: a new request may carry another
        // password, and its saved network may have been forgotten since.
        wifiConfiguration = null;
        sendMessage(MSG_CONNECT_TO_WIFI_AP);
        Log.i(TAG, "connectToWifiAp() apInfo");
    }

    /**
     * Runs on the caller's thread. On an immediate match, listeners hear of success at once;
     * otherwise the target is stored for the worker thread and a scan is started.
     */
    private void connect(WifiApInfo apInfo) {
        Log.d(TAG, "connect:" + apInfo.getSsid());
        // 已经连接到指定wlan ap或者无需重新进行wlan ap的连接, 不重新进行连接, 回调成功.
        if (checkAlreadyConnectedToWifiAp(apInfo)) {
            for (IConnectWifiApListener listener : listeners) {
                Log.d(TAG, "connect: onClientConnectedWifiAp");
                listener.onWifiApConnected();
            }
            Log.i(TAG, "already connected or don't need reconnect, return");
            return;
        }
        wifiApInfo = apInfo;
        // 做好连接准备: 开始扫描, 5秒后检查扫描结果
        wifiManager.startScan();
        handler.sendEmptyMessageDelayed(MSG_SCAN_RESULT, 5000);
    }

    private WifiConfiguration createWifiConfiguration(WifiApInfo apInfo) {
        // Reuses the cached configuration, and with it the network id set after addNetwork, while
        // the quoted SSID still matches, so retries within one cycle do not add the same network
        // again.
        if (wifiConfiguration != null && wifiConfiguration.SSID.equals("\"" + apInfo.getSsid() + "\"")) {
            return wifiConfiguration;
        }
        wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedGroupCiphers.clear();
        wifiConfiguration.allowedKeyManagement.clear();
        wifiConfiguration.allowedPairwiseCiphers.clear();
        wifiConfiguration.allowedProtocols.clear();

        // SSID and pre-shared key are wrapped in double quotes as WifiConfiguration expects for
        // text values; SSID Lab becomes "Lab".
        wifiConfiguration.SSID = "\"" + apInfo.getSsid() + "\"";
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wifiConfiguration.preSharedKey = "\"" + apInfo.getPassword() + "\"";
        // Marked hidden so the framework probes for the SSID directly rather than waiting for it
        // to be broadcast.
        wifiConfiguration.hiddenSSID = true;
        return wifiConfiguration;
    }

    /**
     * Any queued destroy is replaced by one new one, which runs after the steps already waiting on
     * the worker thread.
     */
    public void destroy() {
        removeMessages(MSG_DESTROY);
        sendMessage(MSG_DESTROY);
        Log.i(TAG, "destroy() ");
    }

    /**
     * Strips one pair of surrounding double quotes, so "Lab" becomes Lab. Lab, or a value quoted
     * on one side only, comes back unchanged, and null or empty gives an empty string.
     */
    private String removeSsidQuotes(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return "";
        }
        String result = ssid;
        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            result = ssid.substring(1, ssid.length() - 1);
        }
        return result;
    }

    /**
     * Runs on the worker thread; a cycle goes MSG_SCAN_RESULT, then MSG_CONNECT_TO_WIFI_AP, then
     * repeated MSG_CHECK_CONNECT_TO_TARGET_WIFI.
     */
    private void handleMessage(Message message) {
        switch (message.what) {
            case MSG_CONNECT_TO_WIFI_AP:
                innerConnectToWifiAp();
                break;

            case MSG_CHECK_CONNECT_TO_TARGET_WIFI:
                checkConnectToWifiAp();
                break;

            case MSG_DESTROY:
                innerDestroy();
                break;

            case MSG_SCAN_RESULT:
                connectToWifiAp();
                break;

            default:
                break;
        }
    }

    /**
     * 开始连接到指定wlan ap
     */
    private void innerConnectToWifiAp() {
        Log.i(TAG, "innerConnectToWifiAp() begin");
        // 1.关闭wlan ap, 打开wlan.
        if (isWifiApEnabled()) {
            Log.d(TAG, "WiFi AP enabled, close it");
            try {
                ConnectivityManagerNative.b(com.oplus.wrapper.net.ConnectivityManager.TETHERING_WIFI);
            } catch (UnSupportedOsVersionException e) {
                // The exception is only logged, and the connection attempt carries on.
                Log.w(TAG, "stopTethering error " + e);
            }
        }
        // isWifiEnabled also counts the enabling state, so Wi-Fi that is already turning on is not
        // switched on again; the returned flag is only logged.
        if (!isWifiEnabled()) {
            boolean isOpened = wifiManager.setWifiEnabled(true);
            Log.d(TAG, "setWifiEnabled:" + isOpened);
        }
        // 2.获取配置
        int networkId;
        // With no password and a network id remembered from an earlier match, that saved network
        // is enabled directly; otherwise a WPA-PSK configuration is used. Passing true to
        // enableNetwork asks the framework to disable other networks so the device tries this one.
        if (TextUtils.isEmpty(wifiApInfo.getPassword()) && connectedNetworkId >= 0) {
            networkId = connectedNetworkId;
            wifiManager.enableNetwork(networkId, true);
        } else {
            WifiConfiguration conf = createWifiConfiguration(wifiApInfo);
            // A new WifiConfiguration carries networkId -1, so the network is added once; the
            // returned id is written back so later retries enable it without adding it again.
            if (conf.networkId == -1) {
                networkId = wifiManager.addNetwork(conf);
                conf.networkId = networkId;
            } else {
                networkId = conf.networkId;
            }
            Log.d(TAG, "innerConnectToWifiAp() add a network id, or use the exist network id");
            wifiManager.enableNetwork(networkId, true);
        }
        // Replacing any pending check keeps exactly one timed check per attempt.
        removeMessages(MSG_CHECK_CONNECT_TO_TARGET_WIFI);
        sendMessageDelayed(MSG_CHECK_CONNECT_TO_TARGET_WIFI,
                TIME_TOTAL_DELAY_CHECK_CONNECT_TO_WIFI_AP_MILLIS_LONG);
        Log.i(TAG, "innerConnectToWifiAp() end");
    }

    /**
     * Clears the flag, listeners, queued messages and the singleton reference, then quits the
     * worker looper, so a later getInstance builds a new connector with a new thread.
     */
    private void innerDestroy() {
        connectivityManager.unregisterNetworkCallback(networkCallback);
        hasConnectedToWifiAp = false;
        listeners.clear();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quitSafely();
            handler = null;
        }
        sInstance = null;
        Log.i(TAG, "innerDestroy()");
    }

    private boolean isWifiApEnabled() {
        if (wifiManager == null) {
            return false;
        }
        // Counting the turning-on state as enabled means a hotspot that is still starting is also
        // handled before connecting.
        int state = oplusWifiManager.getWifiApState();
        Log.d(TAG, "wifiApState = " + state);
        // 12: 热点正在开启
        return state == 12
                || state == com.oplus.wrapper.net.wifi.WifiManager.WIFI_AP_STATE_ENABLED;
    }

    private boolean isWifiEnabled() {
        if (wifiManager == null) {
            return false;
        }
        int state = wifiManager.getWifiState();
        return state == WifiManager.WIFI_STATE_ENABLED
                || state == WifiManager.WIFI_STATE_ENABLING;
    }

    /**
     * Uses whatever scan results the framework currently holds and compares ScanResult.SSID as is,
     * without quotes; an empty or missing list, or no equal SSID, gives false.
     */
    public boolean isTargetInScanResults(WifiApInfo apInfo) {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults == null || scanResults.isEmpty()) {
            Log.e(TAG, "wifi scan result is null");
            return false;
        }

        for (ScanResult result: scanResults) {
            if (result.SSID.equals(apInfo.getSsid())) {
                return true;
            }
        }
        // Logs every scanned entry when the target is missing, to show which networks were
        // visible.
        Log.e(TAG, "scan wifi: " + Arrays.toString(scanResults.toArray()));
        return false;
    }

    /**
     * These helpers turn into no-ops once innerDestroy has set handler to null.
     */
    private void removeMessages(int what) {
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    private void sendMessage(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    private void sendMessageDelayed(int what, long delayTime) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delayTime);
        }
    }

    public void addListener(IConnectWifiApListener listener) {
        listeners.add(listener);
    }

    public void forgetWlan() {
        // Does nothing unless the helper flag asks for forgetting and fine location permission is
        // granted, which this method checks before reading configured networks.
        boolean needForget = WlanConnectHelper.getShouldForgetWlanWifi(true);
        Log.d(TAG, "forget wlan:" + needForget);
        if (!needForget) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration wifiConfiguration : list) {
            String ssid = wifiConfiguration.SSID;
            if (TextUtils.isEmpty(ssid) || ssid.length() < 2) {
                Log.e(TAG, "fail to forget wifi ,wifi name length is zero or wifi name is null");
                break;
            }
            // Configured SSIDs are stored quoted, so dropping the first and last characters turns
            // "Lab" into Lab for comparison with the target.
            String curSsid = ssid.substring(1, ssid.length() - 1);
            String originalValue = wifiApInfo.getSsid();
            if (TextUtils.isEmpty(originalValue)) {
                Log.e(TAG, "fail to forget wifi ,the original value of the connected wifi is empty");
                return;
            }
            // Each configured entry whose SSID matches the target is forgotten, and the SSID
            // stored in WlanConnectHelper is cleared.
            if (originalValue.equals(curSsid)) {
                oplusWifiManager.forget(wifiConfiguration.networkId, null);
                WlanConnectHelper.setWlanSsid("");
                Log.i(TAG, "success forget wifi");
            }
        }
    }

    /**
     * Cancels a queued destroy before connecting, so a reconnect made right after destroy, before
     * the worker runs it, keeps the instance alive.
     */
    public void reconnect(WifiApInfo apInfo) {
        removeMessages(MSG_DESTROY);
        connect(apInfo);
    }

    public void removeListener(IConnectWifiApListener listener) {
        listeners.remove(listener);
    }

    /**
     * Routes worker-thread messages to handleMessage, casting the holder back to the connector.
     */
    public static class WorkHandler extends StaticHandler<WifiApConnector> {
        public WorkHandler(WifiApConnector outClass, Looper looper) {
            super(outClass, looper);
        }

        @Override
        public void handleRefMessage(Message msg, Object holder) {
            ((WifiApConnector) holder).handleMessage(msg);
        }
    }
}
