/*
 * Runs an active Bluetooth check on a dedicated handler thread. startDetect creates the thread and
 * a BluetoothHandler, arms a 15-second timeout and calls startCheck, which records the settled
 * adapter state, registers a broadcast receiver and checks the state on a pool thread. If
 * Bluetooth is on, discovery starts at once; if it is off, it is enabled and the STATE_ON
 * broadcast starts discovery. An ACTION_FOUND broadcast posts END_SEARCH and reports NORMAL, while
 * the timeout reports ABNORMAL; both call stopDetect, which unregisters the receiver, clears
 * messages, sets the adapter back to the state stored in InitStateHolder and quits the thread.
 */
package com.oplus.postmanservice.wireless.bluetooth.detect;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.core.content.ContextCompat;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.wireless.InitStateHolder;
import com.tencent.shadow.core.runtime.PluginPartInfoManager;
import com.tencent.shadow.core.runtime.ShadowApplication;

public class DetectBluetoothConnect {
    private static final String TAG = "DetectBluetoothConnect";
    /**
     * The message codes handled by BluetoothHandler: posted by checkBluetoothState and the
     * receiver, consumed on the handler thread.
     */
    private static final int MSG_CHECK_BEGIN_SEARCH = 0;
    private static final int MSG_CHECK_TIMEOUT = 1;
    private static final int MSG_CHECK_END_SEARCH = 2;
    /**
     * Used for the first timeout and for every timeout re-armed later.
     */
    private static final long CHECK_TIMEOUT_MS = 15000;

    /**
     * Keeps registration and unregistration paired, so the receiver is never registered twice or
     * unregistered when absent.
     */
    public boolean receiverRegistered;

    public HandlerThread handlerThread;

    public IBluetoothCheck checkCallback;

    /**
     * True once the adapter state is ON or OFF, or once checkBluetoothState forces a transitional
     * state to OFF.
     */
    public boolean initStateOk;

    public BluetoothHandler handler;
    public BluetoothAdapter adapter;
    /**
     * Starts as a transitional value, so it counts as unsettled until startCheck reads the
     * adapter.
     */
    public int bluetoothState = BluetoothAdapter.STATE_TURNING_OFF;

    public static class SingleHolderClass {
        /**
         * Created when the holder class is first loaded, so every getInstance call returns this
         * one object.
         */
        public static final DetectBluetoothConnect INSTANCE = new DetectBluetoothConnect();

        public static DetectBluetoothConnect getInstance() {
            return INSTANCE;
        }
    }

    // StaticHandler handle messages
    public class BluetoothHandler extends StaticHandler<DetectBluetoothConnect> {
        public BluetoothHandler(DetectBluetoothConnect object, Looper looper) {
            super(object, looper);
        }

        @Override
        public void handleMessage(Message msg, DetectBluetoothConnect object) {
            // While no callback is set, every message is dropped.
            if (checkCallback == null) {
                return;
            }

            switch (msg.what) {
                case MSG_CHECK_BEGIN_SEARCH:
                    searchDevices();
                    break;
                case MSG_CHECK_TIMEOUT:
                    // Reached 15 seconds after startDetect unless END_SEARCH came first, because
                    // stopDetect removes all pending messages, this timeout included.
                    Log.d(TAG, "MSG_CHECK_TIMEOUT");
                    stopDetect();
                    handler.removeMessages(MSG_CHECK_TIMEOUT);
                    checkCallback.onCheckMessage(DiagnosisResult.ABNORMAL.getCode());
                    break;
                case MSG_CHECK_END_SEARCH:
                    // Reached from an ACTION_FOUND broadcast, meaning discovery saw at least one
                    // device.
                    Log.d(TAG, "END_SEARCH");
                    stopDetect();
                    handler.removeMessages(MSG_CHECK_TIMEOUT);
                    checkCallback.onCheckMessage(DiagnosisResult.NORMAL.getCode());
                    break;
                default:
                    break;
            }
        }
    }

    public DetectBluetoothConnect() {
    }

    public static DetectBluetoothConnect getInstance() {
        return SingleHolderClass.getInstance();
    }

    /**
     * Caches the adapter on first use; later calls only re-read its state. Everything up to the
     * pool submission runs on the caller's thread.
     */
    public final void startCheck() {
        initStateOk = false;
        if (adapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) ContextUtils.getContext()
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = bluetoothManager.getAdapter();
        }
        bluetoothState = adapter.getState();
        // Transitional states such as TURNING_ON leave initStateOk false for checkBluetoothState
        // to retry.
        if (bluetoothState == BluetoothAdapter.STATE_ON || bluetoothState == BluetoothAdapter.STATE_OFF) {
            initStateOk = true;
        }

        if (initStateOk) {
            // bluetooth state is settled, set init state
            InitStateHolder.setInitStateMain(bluetoothState);
        }
        // The receiver is registered before the pool task can call enable, so it is already
        // listening when the adapter turns on.
        registerStateReceiver();
        TaskThreadPoolUtils.getInstance().execute(this::checkBluetoothState);
    }

    /**
     * Runs on a pool thread; waits once for 1 second when the state was transitional. Example:
     * TURNING_ON both times is treated as OFF, so enable is called and the timeout restarts.
     */
    public final void checkBluetoothState() {
        try {
            if (!initStateOk) {
                Log.d(TAG, "bluetooth state not settled before checking");
                Thread.sleep(1000);
                if (!initStateOk) {
                    bluetoothState = adapter.getState();

                    // maybe bluetooth state in one of turning on or off, set to off
                    if (bluetoothState != BluetoothAdapter.STATE_ON &&
                            bluetoothState != BluetoothAdapter.STATE_OFF) {
                        bluetoothState = BluetoothAdapter.STATE_OFF;
                        Log.d(TAG, "bluetooth state not settled after waiting");
                    }

                    initStateOk = true;
                    InitStateHolder.setInitStateMain(bluetoothState);
                }
            }

            if (bluetoothState == BluetoothAdapter.STATE_ON) {
                Log.d(TAG, "begin to search devices");
                // For an adapter already on, discovery starts without waiting for a broadcast.
                handler.sendEmptyMessage(MSG_CHECK_BEGIN_SEARCH);
            } else if (bluetoothState == BluetoothAdapter.STATE_OFF) {
                Log.d(TAG, "enable bluetooth");
                adapter.enable();
                // Removing first leaves one pending timeout, measured from the enable call, so
                // enabling gets a full 15 seconds.
                handler.removeMessages(MSG_CHECK_TIMEOUT);
                handler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, CHECK_TIMEOUT_MS);
            }
        } catch (Exception e) {
            // Any failure, including an interrupted sleep, posts another timeout without removing
            // the earlier one.
            Log.e(TAG, "onCheck error: ", e);
            handler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, CHECK_TIMEOUT_MS);
        }
    }

    /**
     * Runs on the handler thread. With no adapter nothing starts either, so again only the timeout
     * can end the check.
     */
    public final void searchDevices() {
        android.util.Log.w(TAG, "begin to search the Device");
        if (adapter != null) {
            // Without scan permission no discovery starts, so only the timeout can end the check,
            // with ABNORMAL.
            if (ContextCompat.checkSelfPermission(ContextUtils.getContext(),
                    Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {

                android.util.Log.d(TAG, "can't access bluetooth scan interface without bluetooth scan permission");
                return;
            }
            // Only requests discovery; found devices arrive later as ACTION_FOUND broadcasts.
            adapter.startDiscovery();
        } else {
            android.util.Log.i(TAG, "get bluetooth adapter failed");
        }
    }

    /**
     * Start to check the bluetooth
     *
     * @param callback callback to deliver message
     */
    public void startDetect(IBluetoothCheck callback) {
        // Each call creates and starts a new HandlerThread; stopDetect quits it.
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        Log.d(TAG, "startDetect");
        // 1、可以先进行一些参数设置操作；
        checkCallback = callback;

        // getLooper returns null only when the thread is no longer alive; then ABNORMAL is
        // reported at once, with no timeout or receiver set up.
        if (handlerThread.getLooper() == null) {
            checkCallback.onCheckMessage(DiagnosisResult.ABNORMAL.getCode());
            return;
        }
        handler = new BluetoothHandler(this, handlerThread.getLooper());
        // 发送15s后的MSG_CHECK_TIMEOUT消息
        handler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, CHECK_TIMEOUT_MS);
        // Called after the handler exists because its pool task and the receiver post to handler.
        startCheck();
    }

    /**
     * Stop to check the bluetooth
     */
    public void stopDetect() {
        // Needs handler and handlerThread from startDetect. Clearing every message first keeps a
        // late search or timeout from running after the result is reported.
        unregisterStateReceiver();
        handler.removeCallbacksAndMessages(null);
        try {
            // A check that had to switch Bluetooth on turns it off again when the stored initial
            // state was OFF.
            if (InitStateHolder.getInitStateMain() == BluetoothAdapter.STATE_ON) {
                adapter.enable();
            } else {
                adapter.disable();
            }
        } catch (Exception e) {
            Log.e(TAG, "onStopCheck error: ", e);
        }

        // quitSafely still delivers messages that are already due, then stops the looper; later
        // posts are not delivered.
        handlerThread.quitSafely();
    }

    public final void registerStateReceiver() {
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            // Only senders holding the given permission string reach the receiver; the null
            // scheduler makes onReceive run on the main thread.
            ContextUtils.getContext().registerReceiver(stateReceiver, intentFilter,
                    "oppo.permission.OPPO_COMPONENT_SAFE", null);
            receiverRegistered = true;
        }
    }

    /**
     * Unregister the broadcast receiver for detection
     */
    public void unregisterStateReceiver() {
        // Safe to call twice, since the flag makes the second call do nothing.
        if (receiverRegistered) {
            ContextUtils.getContext().unregisterReceiver(stateReceiver);
            receiverRegistered = false;
        }
    }

    public BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        // Hold the current context and intent only for the duration of one onReceive call.
        public ThreadLocal<Context> contextLocal = new ThreadLocal<>();
        public ThreadLocal<Intent> intentLocal = new ThreadLocal<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                contextLocal.set(context);
                intentLocal.set(intent);
                // The plugin application found through this class's loader becomes the context
                // passed to handleIntent.
                ClassLoader classLoader = this.getClass().getClassLoader();
                ShadowApplication application = PluginPartInfoManager.getPluginInfo(classLoader).application;
                // The intent is copied so that setting the extras class loader leaves the
                // delivered intent unchanged.
                Intent intent_clone = new Intent(intent);
                intent_clone.setExtrasClassLoader(classLoader);
                handleIntent(application, intent_clone);
            } finally {
                // Cleared in finally so the receiving thread keeps no reference after each
                // broadcast, even when handling throws.
                contextLocal.remove();
                intentLocal.remove();
            }
        }

        public final void handleIntent(Context context, Intent intent) {
            try {
                // Defaults to -1 and is only inspected for state-change broadcasts.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    Log.d(TAG, "onReceive, state=" + state);
                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            Log.d(TAG, "receive STATE_ON, mInitStateOK=" + initStateOk);
                            Log.d(TAG, "BEGIN_SEARCH");
                            // Any STATE_ON broadcast starts the search, including the one caused
                            // by enable in checkBluetoothState.
                            handler.sendEmptyMessage(MSG_CHECK_BEGIN_SEARCH);
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            Log.d(TAG, "STATE_OFF");
                            break;
                        default:
                            break;
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
                    Log.v(TAG, "Receive action ACTION_DISCOVERY_STARTED");
                } else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    Log.v(TAG, "Receive action ACTION_DISCOVERY_FINISHED");
                    // 若正常搜索到设备，则此条广播一定在onCheck中MSG_CHECK_TIMEOUT消息前收到，
                    handler.sendEmptyMessage(MSG_CHECK_END_SEARCH);
                }
            } catch (Exception e) {
                Log.e(TAG, "onReceive error: ", e);
                // 出现异常，发送一个延迟消息，看之后是否有MSG_CHECK_BEGIN_SEARCH到来，
                //若仍未收到则会发送MSG_CHECK_TIMEOUT，此时已经发现error，可以直接返回ABNORMAL，后续过程中若收到MSG_CHECK_BEGIN_SEARCH，
                // 则移除此消息
                handler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, CHECK_TIMEOUT_MS);
            }
        }
    };
}
