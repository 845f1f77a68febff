/*
 * Drives wireless pairing with a PC and reports each stage to an IMainView and to event reporting.
 * handleScanResult parses scanned text into Wi-Fi credentials and the PC endpoint, and
 * startWifiConnection then joins that network. Once joined, the listener picks a free local port
 * and opens a verify socket to the PC through ConnectManager. A SUCCESS reply to
 * connect_wlan_verify closes that socket and hands over to PcConnectHelper, whose ConnectListener
 * callbacks end the flow. Two main-thread Handler timeouts bound the client stage (20 s) and the
 * server stage (15 s).
 */
package com.oplus.postmanservice.wirelessconnection.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.oplus.postmanservice.ConnectListener;
import com.oplus.postmanservice.PcConnectHelper;
import com.oplus.postmanservice.common.eventreport.EventReporter;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.wirelessconnection.base.BasePresenter;
import com.oplus.postmanservice.wirelessconnection.connector.ConnectManager;
import com.oplus.postmanservice.wirelessconnection.connector.ConnectStatus;
import com.oplus.postmanservice.wirelessconnection.utils.InternetUtils;
import com.oplus.postmanservice.wirelessconnection.utils.SocketUtils;
import com.oplus.postmanservice.wirelessconnection.utils.WirelessStatus;
import com.oplus.postmanservice.wirelessconnection.utils.WlanConnectHelper;
import com.oplus.postmanservice.wirelessconnection.view.IMainView;
import com.oplus.postmanservice.wirelessconnection.wificonnector.IConnectWifiApListener;
import com.oplus.postmanservice.wirelessconnection.wificonnector.WifiApConnector;
import com.oplus.postmanservice.wirelessconnection.wificonnector.WifiApInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MainPresenter
 */
public class MainPresenter extends BasePresenter<IMainView> implements IMainContract.IMainPresenter,
        ConnectStatus, ConnectListener {
    private static final String TAG = "MainPresenter";

    /**
     * Handler message ids: the server timeout covers the PcConnectHelper stage, and the client
     * timeout covers the verify socket stage.
     */
    private static final int MSG_SOCKET_SERVER_TIME_OUT = 1;
    private static final int MSG_SOCKET_CLIENT_TIME_OUT = 2;
    /**
     * 15 s for PcConnectHelper to report a result, 20 s for the PC to answer the verify message.
     */
    private static final int TIME_OUT_INTERVAL_SERVER = 15 * 1000;
    private static final int TIME_OUT_INTERVAL_CLIENT = 20 * 1000;

    /**
     * findAvailablePort checks the stored port and up to this many above it, eleven ports in all.
     */
    private static final int MAX_PORT_TRIED = 10;

    public final ConnectManager connectManager;
    public final PcConnectHelper pcConnectHelper = PcConnectHelper.getInstance();
    public final Context context;
    /**
     * Set by handleScanResult and passed to the connector by startWifiConnection, so the scan
     * result must be parsed first.
     */
    public WifiApInfo wifiApInfo;
    public WifiApConnector wifiApConnector;

    /**
     * Whether the wifi connected callback has already been handled for the current attempt.
     */
    public boolean handled = false;

    /**
     * Joining the scanned network leads on to the socket stage; a join error ends the attempt with
     * the connector's error code.
     */
    public final IConnectWifiApListener wifiApListener = new IConnectWifiApListener() {
        @Override
        public void onWifiApConnected() {
            // Later duplicate connected callbacks in the same attempt are ignored, so the socket
            // stage starts only once.
            if (handled) {
                return;
            }
            handled = true;
            WlanConnectHelper.setWlanSsid(wifiApInfo.getSsid());
            // Order matters for Reporter: reportWifiSuccess turns PC reporting off and
            // reportPcStart turns it back on, so this attempt's PC results get reported.
            Reporter.reportWifiSuccess(context);
            Reporter.reportPcStart(context);
            int port = findAvailablePort();
            if (port > -1) {
                if (isViewAttached()) {
                    ((IMainView) view).onConnectStatusChanged(3);
                }
                // The client timeout is armed before connecting, so it also covers
                // ConnectManager's retry loop.
                connectManager.setLocalAddress(InternetUtils.getIpAddress(context), port);
                handler.sendEmptyMessageDelayed(MSG_SOCKET_CLIENT_TIME_OUT,
                        TIME_OUT_INTERVAL_CLIENT);
                startConnectServer();
            } else {
                if (isViewAttached()) {
                    ((IMainView) view).onConnectFail(4);
                }
                Reporter.reportPcError(context, "error_by_port");
            }
        }

        @Override
        public void onWifiApError(int error) {
            Log.i(TAG, "onWifiApConnectFail:" + error);
            if (isViewAttached()) {
                ((IMainView) view).onConnectFail(error);
            }
            // This also turns PC reporting off until the next reportPcStart.
            Reporter.reportWifiFail(context, error);
        }
    };

    /**
     * Handles the server and client socket timeouts.
     */
    public final Handler handler;

    public MainPresenter(Context context) {
        this.context = context;
        connectManager = new ConnectManager(this);
        pcConnectHelper.addListener(this);
        // Bound to the main looper, so both timeouts are handled on the main thread even when
        // armed from socket threads.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SOCKET_SERVER_TIME_OUT:
                        Log.i(TAG, "server socket timeout");
                        // The PcConnectHelper stage gave no result within 15 s, so it is torn down
                        // before failing with code 7.
                        pcConnectHelper.disconnect(MainPresenter.this.context);
                        if (isViewAttached()) {
                            ((IMainView) view).onConnectFail(7);
                        }
                        Reporter.reportPcError(MainPresenter.this.context, "error_by_socket");
                        break;
                    case MSG_SOCKET_CLIENT_TIME_OUT:
                        Log.i(TAG, "client socket timeout");
                        if (isViewAttached()) {
                            ((IMainView) view).onConnectFail(6);
                        }
                        Reporter.reportPcError(MainPresenter.this.context, "error_by_timeout");
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Tries ports upward from the one stored in WirelessStatus and saves the first free one back
     * there. Example: stored port P, with P and P+1 busy, returns P+2; if P through P+10 are all
     * busy it returns -1.
     */
    private int findAvailablePort() {
        int port = WirelessStatus.getInstance().getPort();
        while (!SocketUtils.isPortAvailable(port)) {
            if (port - WirelessStatus.getInstance().getPort() >= MAX_PORT_TRIED) {
                return -1;
            }
            port++;
        }
        WirelessStatus.getInstance().setPort(port);
        Log.i(TAG, "Port for wireless connection" + port);
        return port;
    }

    @Override
    public void onConnectTimeout() {
        Log.i(TAG, "onConnectTimeout");
        if (isViewAttached()) {
            ((IMainView) view).onConnectFail(6);
        }
        handler.removeMessages(MSG_SOCKET_CLIENT_TIME_OUT);
        Reporter.reportPcError(context, "error_by_timeout");
    }

    @Override
    public void onConnectFail() {
        handler.removeMessages(MSG_SOCKET_SERVER_TIME_OUT);
        if (isViewAttached()) {
            ((IMainView) view).onConnectFail(5);
        }
    }

    @Override
    public void onConnectSuccess() {
        // Reverses the setShouldForgetWlanWifi(true) made in startWifiConnection once the PC stage
        // succeeds.
        WlanConnectHelper.setShouldForgetWlanWifi(false);
        handler.removeMessages(MSG_SOCKET_SERVER_TIME_OUT);
        WirelessStatus.getInstance().setStatus(3);
        if (isViewAttached()) {
            ((IMainView) view).onConnectStatusChanged(1);
        }
    }

    @Override
    public void onDisconnect() {
        if (isViewAttached()) {
            ((IMainView) view).onConnectionBroken();
        }
        Reporter.reportPcError(context, "error_by_interrupt");
    }

    /**
     * Resets the per-attempt state before joining: handled, the stored SSID and the forget flag.
     * Requires wifiApInfo from handleScanResult.
     */
    public void startWifiConnection() {
        handled = false;
        WlanConnectHelper.setShouldForgetWlanWifi(true);
        WlanConnectHelper.setWlanSsid("");
        wifiApConnector = WifiApConnector.getInstance(context);
        wifiApConnector.addListener(wifiApListener);
        wifiApConnector.reconnect(wifiApInfo);
    }

    public void stopWifiConnection() {
        if (wifiApConnector != null) {
            wifiApConnector.removeListener(wifiApListener);
            wifiApConnector.destroy();
        }
    }

    public final void startConnectServer() {
        Log.i(TAG, "startConnectServer() ");
        // onPcMessage becomes the MessageCallback, so it runs on the socket handler's thread.
        connectManager.connectServer(this::onPcMessage);
    }

    /**
     * A message that is not JSON is only logged, which leaves the client timeout to report failure
     * later.
     */
    public void onPcMessage(String message) {
        Log.d(TAG, "getMessage: " + message);
        try {
            JSONObject jsonObject = new JSONObject(message);
            // A JSON object without both result and command counts as a rejection (code 5) and
            // stops the client timeout.
            if (!jsonObject.has("result") || !jsonObject.has("command")) {
                Log.e(TAG, "pc message format is wrong");
                handler.removeMessages(MSG_SOCKET_CLIENT_TIME_OUT);
                if (isViewAttached()) {
                    ((IMainView) view).onConnectFail(5);
                }
                return;
            }
            handleCommand(jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, "decode json error");
        }
    }

    public final void handleCommand(JSONObject jsonObject) {
        String command = jsonObject.optString("command");
        switch (command) {
            case "connect_wlan_verify":
                String resultStageFirst = jsonObject.optString("result");
                // First stage accepted: the verify socket is closed, PcConnectHelper takes over,
                // and the 20 s client timeout is swapped for the 15 s server timeout.
                if ("SUCCESS".equals(resultStageFirst)) {
                    Log.d(TAG, "handleMessage() the first stage link is successful");
                    connectManager.disconnect();
                    pcConnectHelper.connect(context);
                    handler.removeMessages(MSG_SOCKET_CLIENT_TIME_OUT);
                    handler.sendEmptyMessageDelayed(
                            MSG_SOCKET_SERVER_TIME_OUT,
                            TIME_OUT_INTERVAL_SERVER);
                } else {
                    handler.removeMessages(MSG_SOCKET_CLIENT_TIME_OUT);
                    if (isViewAttached()) {
                        ((IMainView) view).onConnectFail(5);
                    }
                }
                break;
            // Only reported here; a failure shows code 5 but leaves any pending timeout alone.
            case "connect_wlan_scan":
                String resultStageSecond = jsonObject.optString("result");
                if ("SUCCESS".equals(resultStageSecond)) {
                    Log.d(TAG, "handleMessage() connect_wlan_scan success");
                    Reporter.reportPcSuccess(context);
                } else {
                    if (isViewAttached()) {
                        ((IMainView) view).onConnectFail(5);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Parses scan_result text split on semicolons, either ssid;host;port;token or
     * ssid;password;host;port;token. The last three fields are always host, port and token, and
     * with five or more fields the password is the second field. Example: five fields give begin =
     * 2, so host, port and token are fields 2, 3 and 4.
     */
    public void handleScanResult(Intent resultIntent) {
        if (resultIntent == null) {
            ((IMainView) view).onConnectFail(1);
            return;
        }
        String result = resultIntent.getStringExtra("scan_result");
        // 如果结果为空，应该作为格式错误处理
        if (TextUtils.isEmpty(result)) {
            ((IMainView) view).onConnectFail(1);
            return;
        }
        // 结果格式错误时，按连接失败处理
        String[] results = result.split(";");
        // split drops trailing empty fields, so an empty token at the end shortens the array and
        // shifts how the fields are read.
        if (results.length < 4) {
            ((IMainView) view).onConnectFail(1);
            return;
        }
        // Checked after format validation, so malformed input still reports code 1 while a
        // connection exists.
        if (WirelessStatus.getInstance().isConnectSuccess()) {
            Log.e(TAG, "already in wlan connect, may be in detecting, ignore");
            return;
        }
        String ssid = results[0];
        String password = results.length == 4 ? "" : results[1];
        int begin = results.length - 3;
        try {
            String host = results[begin];
            // A port that is not a number throws here and is reported as code 1.
            int port = Integer.parseInt(results[begin + 1]);
            String token = results[begin + 2];
            // The PC config is stored before the SSID check below, so an empty SSID still leaves
            // it set.
            connectManager.setPcConfig(host, port, token);
        } catch (Exception e) {
            Log.e(TAG, "initHotspotInfo() get port error");
            ((IMainView) view).onConnectFail(1);
            return;
        }
        wifiApInfo = new WifiApInfo(ssid, password);
        if (TextUtils.isEmpty(ssid)) {
            ((IMainView) view).onConnectFail(1);
        } else {
            ((IMainView) view).onConnectStatusChanged(2);
        }
    }

    /**
     * Undoes the constructor's listener registration and drops both pending timeouts. If a Wi-Fi
     * attempt was started and the flow has not succeeded, forgetWlan is called on the connector.
     */
    public void release() {
        Log.d(TAG, "release");
        pcConnectHelper.removeListener(this);
        handler.removeCallbacksAndMessages(null);
        if (wifiApConnector == null) {
            return;
        }
        wifiApConnector.removeListener(wifiApListener);
        if (!WirelessStatus.getInstance().isConnectSuccess()) {
            wifiApConnector.forgetWlan();
        }
    }

    /**
     * Event reporting shared by all instances through a static flag. PC results are sent only
     * between reportPcStart and the next Wi-Fi status report.
     */
    public static class Reporter {
        public static boolean reportingEnabled = false;

        public static void reportPcStart(Context context) {
            reportingEnabled = true;
            new EventReporter.Builder("wlan_type", "start_pc")
                    .setContext(context).report();
        }

        public static void reportWifiSuccess(Context context) {
            reportWifiStatus(context, true, 0);
        }

        public static void reportWifiFail(Context context, int reason) {
            reportWifiStatus(context, false, reason);
        }

        public static void reportWifiStatus(Context context, boolean success, int reason) {
            reportingEnabled = false;
            new EventReporter.Builder("wlan_type", "connect_wifi")
                    .setContext(context)
                    .setLogMap("connect_status", success ? "success" : "error")
                    .setLogMap("reason", "" + reason)
                    .report();
        }

        public static void reportPcError(Context context, String status) {
            reportPcStatus(context, status);
        }

        public static void reportPcSuccess(Context context) {
            reportPcStatus(context, "success");
        }

        public static void reportPcStatus(Context context, String status) {
            if (reportingEnabled) {
                new EventReporter.Builder("wlan_type", "connect_pc")
                        .setContext(context).setLogMap("connect_status", status).report();
            }
        }
    }
}
