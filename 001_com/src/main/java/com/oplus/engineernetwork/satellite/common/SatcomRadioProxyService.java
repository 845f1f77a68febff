/*
 * Bridges Messenger clients to a SatelliteZbClient on one handler thread. onCreate starts that
 * thread and creates the client and its callback. onBind exposes the handler through a Messenger.
 * Message 1001 starts PSD and queues 1005 three seconds later. 1005 starts a thread that retries
 * connectSocket until the radio-on callback sets connected, then notifies listeners. 1004 sends
 * bytes and blocks the handler thread on zbMessage until onDataReceived, radio off or onDestroy
 * delivers a response, which goes back to the caller's Handler.
 */
package com.oplus.engineernetwork.satellite.common;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.oplus.engineernetwork.satellite.util.Logger;
import com.oplus.engineernetwork.satellite.util.LoggerFactory;
import com.oplus.ttsatellite.client.ISatelliteZbClientCallback;
import com.oplus.ttsatellite.client.SatelliteZbClient;
import com.tencent.shadow.core.runtime.ShadowService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SatcomRadioProxyService extends ShadowService {
    public static final Logger LOG = LoggerFactory.createLogger(SatcomRadioProxyService.class);
    public HandlerThread handlerThread = null;
    public Handler serviceHandler = null;
    public SatelliteZbClient zbClient = null;
    public ZbCallback zbCallback = null;
    public List<SatcomRadioStateChangeListener> radioStateListeners = null;
    /**
     * Shared monitor between the blocked handler thread and the client callback thread. A non-null
     * request marks an exchange in progress.
     */
    public final SatcomZbMessage zbMessage = new SatcomZbMessage(null);
    /**
     * Volatile so the connect thread's loop sees the value the callback thread writes.
     */
    public volatile boolean connected = false;

    public class SatcomServiceHandler extends Handler {

        public SatcomServiceHandler(Looper looper) {
            super(looper);

        }

        @Override
        public void handleMessage(Message msg) {
            LOG.debugFormatted("SatcomServiceHandler handleMessage what: {}", msg.what);
            switch (msg.what) {
                // Added on the handler thread. The CopyOnWriteArrayList lets the connect thread
                // and the callback iterate over a snapshot without
                // ConcurrentModificationException.
                case 1003: {
                    LOG.debug("EVENT_ADD_RADIO_STATE_LISTEN");
                    SatcomRadioStateChangeListener stateListener = (SatcomRadioStateChangeListener) msg.obj;
                    radioStateListeners.add(stateListener);
                    break;
                }

                case 1004: {
                    LOG.debug("EVENT_SEND_DATA");
                    // msg.obj must be a SatcomZbUserObj with data and replyTo set. The reply uses
                    // userObj.what with the response bytes as obj. A null response is sent as an
                    // empty array, which covers radio off, destroy and a failed send.
                    SatcomZbUserObj userObj = (SatcomZbUserObj) msg.obj;
                    byte[] reqData = userObj.data;
                    LOG.debugFormatted("EVENT_SEND_DATA reqData: {}", reqData);
                    Handler replyTo = userObj.replyTo;
                    byte[] rspData = sendData(reqData);
                    if (rspData == null) {
                        rspData = new byte[0];
                    }
                    LOG.debugFormatted("EVENT_SEND_DATA rspData: {}", rspData);
                    Message reMsg = replyTo.obtainMessage(userObj.what);
                    reMsg.obj = rspData;
                    replyTo.sendMessage(reMsg);
                    break;
                }
                case 1001: {
                    LOG.debug("EVENT_POWER_ON");
                    powerOn();
                    break;
                }
                case 1002: {
                    LOG.debug("EVENT_STOP_PSD");
                    stopPsd();
                    break;
                }
                case 1005: {
                    LOG.debug("EVENT_CONNECT_SOCKET");
                    connectSocket();
                    break;
                }
            }
        }
    }

    public final void connectSocket() {
        LOG.debug("connectSocket");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Calls connectSocket about once a second until onRadioOn(true) sets connected. An
                // interrupt becomes a RuntimeException that ends the thread before listeners are
                // told.
                while (!connected) {
                    if (zbClient != null) {
                        zbClient.connectSocket();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
                LOG.debug("connect socket success!");
                for (SatcomRadioStateChangeListener listener : radioStateListeners) {
                    listener.onSocketConnected();
                }
            }
        });
        thread.start();
    }

    /**
     * Clearing request makes later onDataReceived calls without a new request be ignored.
     * notifyAll wakes a sendData waiting on the monitor.
     */
    public final void deliverResponse(byte[] data) {
        synchronized (zbMessage) {
            zbMessage.response = data;
            zbMessage.request = null;
            zbMessage.notifyAll();
        }
    }

    /**
     * Socket connection is queued as 1005, three seconds after PSD is started.
     */
    public final void powerOn() {
        LOG.debug("powerOn");
        startPsd();
        // connect the socket (1005) after a delay
        serviceHandler.sendEmptyMessageDelayed(1005, 3000);
    }

    /**
     * The request is sent while holding the monitor, and wait releases it. A response arriving on
     * another thread before wait blocks in deliverResponse until then, so the notification is not
     * lost. A null reqData throws inside the try after response was cleared, so the call returns
     * null. The response is read after leaving the monitor.
     */
    public final byte[] sendData(byte[] reqData) {
        try {
            synchronized (zbMessage) {
                zbMessage.request = reqData;
                zbMessage.response = null;
                zbClient.sendData(5, reqData.length, reqData);
                try {
                    LOG.debug("sendMessage wait for response");
                    zbMessage.wait();
                } catch (InterruptedException e) {
                    LOG.errorFormatted("sendMessage wait response exception {}", e);
                }
                LOG.debug("sendMessage receive notify");
            }
        } catch (Exception e) {
            LOG.errorFormatted("sendMessage exception {}", e);
        }
        return zbMessage.response;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LOG.debug("onBind");
        // Each bind creates a new Messenger around the same handler, so every client's messages
        // run on the one handler thread.
        return new Messenger(serviceHandler).getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LOG.debug("onCreate");
        handlerThread = new HandlerThread("SatcomRadioProxyService-Thread");
        handlerThread.start();
        serviceHandler = new SatcomServiceHandler(this.handlerThread.getLooper());
        zbClient = new SatelliteZbClient();
        zbCallback = new ZbCallback();
        zbClient.setCallback(zbCallback);
        radioStateListeners = new CopyOnWriteArrayList<SatcomRadioStateChangeListener>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.debug("onDestroy");
        // Release a blocked sendData so the handler thread can finish.
        deliverResponse(null);
        if (handlerThread != null) {
            // quit drops queued messages, including a pending delayed 1005.
            handlerThread.quit();
        }
    }

    public final void startPsd() {
        LOG.debug("startPsd");
        if (zbClient != null) {
            zbClient.startPsd();
        }
    }

    public final void stopPsd() {
        LOG.debug("stopPsd");
        if (zbClient != null) {
            zbClient.stopPsd();
        }
    }

    public final class ZbCallback implements ISatelliteZbClientCallback {

        public void onServiceConnect(boolean state) {
            LOG.debugFormatted("onServiceConnect {}", state);
            if (state) {
                LOG.debug("make connectSocket");
            }
        }

        /**
         * true sets connected, which ends the connect loop, and reports the radio available. false
         * clears connected, releases any blocked sendData with a null response, then reports the
         * radio unavailable.
         */
        public void onRadioOn(boolean on) {
            LOG.debugFormatted("onRadiSataChange {}", on);
            if (on) {
                connected = true;
                // Notify all radio listeners the radio is available now.
                for (SatcomRadioStateChangeListener listener : radioStateListeners) {
                    listener.onRadioAvailable();
                }
            } else {
                connected = false;
                deliverResponse(null);

                // Notify all radio listeners the radio is unavailable now.
                for (SatcomRadioStateChangeListener listener : radioStateListeners) {
                    listener.onRadioUnavailable();
                }
            }
        }

        public void onDataReceived(int type, int length, byte[] bytes) {
            LOG.debugFormatted("onReceiveData i: {}, i1: {}, bytes: {}", type, length, bytesToPrintable(bytes));
            // Data is delivered only while a request is pending. Bytes that arrive otherwise are
            // logged and dropped.
            if (zbMessage.request != null) {
                deliverResponse(bytes);
            }
        }

        /**
         * Bytes 0x20 to 0x7E become characters. Any other byte becomes "?" plus its signed decimal
         * value, so {0x41, 0x0A, (byte) 0xFF} gives "A?10?-1". A null array throws
         * NullPointerException.
         */
        public final String bytesToPrintable(byte[] bytes) {
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                if (b >= 0x20 && b <= 0x7E) {
                    sb.append((char) b);
                } else {
                    sb.append("?").append(b);
                }
            }
            return sb.toString();
        }
    }
}
