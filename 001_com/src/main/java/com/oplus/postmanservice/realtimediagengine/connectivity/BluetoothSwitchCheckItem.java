/*
 * Runs a background Bluetooth switch test: it reads the adapter's settled state, saves it in
 * ConnectivityStateStore, then toggles the adapter and follows ACTION_STATE_CHANGED broadcasts
 * until a full off/on cycle is seen. startDetect first makes sure BLUETOOTH_CONNECT is granted on
 * Android 12 and later, and otherwise defers to permissionListener. startCheck registers the
 * receiver and hands the first toggle to a pool thread. After that, the main-thread receiver
 * drives the later toggles through the shared mStateQueue. A main-looper handler delivers the
 * outcome: message 1 is a 15-second watchdog that reports ERROR, and message 2 reports NORMAL. A
 * pause, or the first stop, clears pending messages and puts the adapter back to the saved state,
 * and the paused/stopped flags make late broadcasts and messages do nothing.
 */
package com.oplus.postmanservice.realtimediagengine.connectivity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.oplus.postmanservice.protocol.result.DiagnosisData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItemResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeBackgroundDetection;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.realtimediagengine.utils.CheckEventRegistry;
import com.oplus.postmanservice.realtimediagengine.utils.PermissionListener;
import com.oplus.postmanservice.realtimediagengine.utils.PermissionRequester;
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper;
import com.oplus.postmanservice.realtimediagengine.utils.AndroidVersionUtils;
import com.oplus.postmanservice.utils.StaticHandler;
import com.oplus.postmanservice.utils.TaskThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class BluetoothSwitchCheckItem extends RealtimeBackgroundDetection
        implements PermissionListener {
    private static final String TAG = "BluetoothSwitchCheckItem";
    /**
     * Fetched lazily in startCheck and reused on later runs.
     */
    private BluetoothAdapter mAdapter;
    /**
     * True once the starting state is a settled STATE_ON or STATE_OFF; until then the receiver and
     * runCheckTask treat the next ON or OFF as the starting state rather than as a step of the
     * test.
     */
    private boolean mInitStateOK;
    /**
     * Starting adapter state, which decides the direction of the first toggle.
     */
    private int mLastState;
    private boolean mStopped;
    private boolean mPaused;
    /**
     * States the test has driven the adapter toward, in order; its size and entries tell the
     * receiver which step comes next. It is null before the first toggle and after a pause, and
     * then the receiver ignores test steps.
     */
    private List<Integer> mStateQueue;
    private boolean mReceiverRegistered;
    private BluetoothSwitchHandler mHandler;
    /**
     * Runs on the main thread. Trace from ON: runCheckTask records [ON] and disables; STATE_OFF
     * records OFF and enables; STATE_ON sees two entries and posts message 2. Trace from OFF:
     * [OFF] and enable; STATE_ON records ON and disables; STATE_OFF sees entry 1 is ON and
     * enables; the next STATE_ON sees two entries and succeeds.
     */
    private BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    Log.d(TAG, "onReceive, state=" + state);
                    if (state == BluetoothAdapter.STATE_ON) {
                        Log.d(TAG, "receive STATE_ON, mInitStateOK=" + mInitStateOK + ", mStateQueue=" + String.valueOf(mStateQueue));
                        if (!mInitStateOK) {
                            mLastState = state;
                            mInitStateOK = true;
                            ConnectivityStateStore.setState(mLastState);
                        } else if (mStateQueue != null) {
                            // Any settled state clears the pending watchdog; each new toggle below
                            // re-arms it for 15 s.
                            mHandler.removeMessages(1);
                            if (isPausedOrStopped()) {
                                return;
                            }
                            if (mStateQueue.size() == 2) {
                                // Removing first keeps at most one success message queued if
                                // STATE_ON arrives twice.
                                mHandler.removeMessages(2);
                                mHandler.sendEmptyMessage(2);
                            } else if (mStateQueue.size() == 1 && mStateQueue.get(0) == BluetoothAdapter.STATE_OFF) {
                                recordState(BluetoothAdapter.STATE_ON);
                                Log.d(TAG, "2.enable--->disable");
                                mAdapter.disable();
                                mHandler.sendEmptyMessageDelayed(1, 15000L);
                            }
                        }
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        if (!mInitStateOK) {
                            mLastState = state;
                            mInitStateOK = true;
                            ConnectivityStateStore.setState(mLastState);
                        } else if (mStateQueue != null) {
                            mHandler.removeMessages(1);
                            if (isPausedOrStopped()) {
                                return;
                            }
                            if (mStateQueue.size() == 1 && mStateQueue.get(0) == BluetoothAdapter.STATE_ON) {
                                recordState(BluetoothAdapter.STATE_OFF);
                                Log.d(TAG, "1.disable--->enable");
                                mAdapter.enable();
                                mHandler.sendEmptyMessageDelayed(1, 15000L);
                            } else if (mStateQueue.size() == 2 && mStateQueue.get(1) == BluetoothAdapter.STATE_ON) {
                                Log.d(TAG, "3.disable--->enable");
                                // Records nothing, so the queue stays at two entries and the
                                // following STATE_ON completes the test.
                                mAdapter.enable();
                                mHandler.sendEmptyMessageDelayed(1, 15000L);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "onReceive error: ", e);
                // A failure still arms the watchdog, so the item ends with ERROR instead of
                // waiting forever.
                mHandler.sendEmptyMessageDelayed(1, 15000L);
            }
        }
    };

    public BluetoothSwitchCheckItem(Context context, String packageName) {
        super(context, packageName);
        // 13 is neither STATE_OFF (10) nor STATE_ON (12), so nothing reads as a settled start
        // before startCheck runs.
        mLastState = 13;
        // Main looper, so handler messages run on the same thread as the receiver.
        mHandler = new BluetoothSwitchHandler(this, Looper.getMainLooper());
    }

    @Override
    public String getKey() {
        return "item_bluetooth_switch";
    }

    @Override
    public boolean isSupportByDevice() {
        return true;
    }

    @Override
    public TitleWrapper getTitleWrapper() {
        return new TitleWrapper.Builder(mContext, ConnectivityResources.StringResources.item_bluetooth_switch)
                .build();
    }

    @Override
    protected void startDetect(String theItemKey) {
        // The adapter calls need BLUETOOTH_CONNECT from Android 12 on, so without it the check
        // waits for permissionListener instead of starting.
        if (AndroidVersionUtils.isAndroid12OrLater()) {
            int permissionRes = mContext.getPackageManager().checkPermission(Manifest.permission.BLUETOOTH_CONNECT, "com.oplus.postmanservice");
            if (permissionRes != PackageManager.PERMISSION_GRANTED) {
                PermissionRequester permissionRequester = PermissionRequester.getInstance();
                CheckEventRegistry.getInstance().register(210301, this);
                permissionRequester.request(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 102);
                return;
            }
        }
        startCheck();
    }

    private void startCheck() {
        // Reset so that a rerun reads the state afresh.
        mInitStateOK = false;
        if (mAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mAdapter = bluetoothManager.getAdapter();
        }
        mLastState = mAdapter.getState();
        // Transitional states leave it false; runCheckTask then waits and reads again.
        if (mLastState == BluetoothAdapter.STATE_ON || mLastState == BluetoothAdapter.STATE_OFF) {
            mInitStateOK = true;
        }
        if (mInitStateOK) {
            // Saves the pre-test state that pause and stop write back to the adapter.
            ConnectivityStateStore.setState(mLastState);
        }
        // Registered before the first toggle, so that toggle's broadcasts reach the receiver.
        registerStateReceiver();
        // Runs off the calling thread because runCheckTask may sleep for a second.
        TaskThreadPoolUtils.getInstance().execute(this::runCheckTask);
    }

    @Override
    protected void stopDetect(String theItemKey) {
        // Returns when a pause already restored the adapter, or when a stop or a success was
        // already handled.
        if (isPausedOrStopped()) {
            return;
        }
        unregisterStateReceiver();
        mHandler.removeCallbacksAndMessages(null);
        if (tryMarkStopped()) {
            return;
        }
        try {
            // Put the adapter back to the state saved before the test.
            if (ConnectivityStateStore.getState() == BluetoothAdapter.STATE_ON) {
                mAdapter.enable();
            } else {
                mAdapter.disable();
            }
        } catch (Exception e) {
            Log.e(TAG, "onStopCheck error: ", e);
        }
    }

    @Override
    protected void onPauseCheck() {
        unregisterStateReceiver();
        mHandler.removeCallbacksAndMessages(null);
        setPaused(true);
        // Dropping the queue makes any broadcast still in flight skip the test steps.
        mStateQueue = null;
        try {
            if (ConnectivityStateStore.getState() == BluetoothAdapter.STATE_ON) {
                mAdapter.enable();
            } else {
                mAdapter.disable();
            }
        } catch (Exception e) {
            Log.e(TAG, "onPauseCheck error: ", e);
        }
    }

    @Override
    protected void onResumeCheck() {
        // Cleared first so that handler messages and broadcasts are acted on again.
        setPaused(false);
        super.onResumeCheck();
    }

    @Override
    protected DiagnosisData onDetectComplete(int checkCode) {
        unregisterStateReceiver();
        // Drops the permission listener registered in startDetect.
        CheckEventRegistry.getInstance().unregister(210301);
        mHandler.removeCallbacksAndMessages(null);
        Log.i(TAG, "onDetectComplete" + checkCode);
        DiagnosisData diagnosisData = mResult;
        // NORMAL maps to NORMAL, TIMEOUT to INTERRUPT, and any other code to ABNORMAL.
        if (checkCode == NORMAL) {
            diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        } else if (checkCode == TIMEOUT) {
            diagnosisData.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
        } else {
            diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        }
        return diagnosisData;
    }

    @Override
    public void permissionListener(int requestCode, boolean allow) {
        // A denied permission skips this item through the category manager instead of reporting a
        // result.
        if (!allow) {
            CheckCategoryManager.getInstance(mContext).skipCheck();
            return;
        }
        startCheck();
    }

    private void runCheckTask() {
        try {
            // 蓝牙初始状态未稳定时，等待后再读取一次
            if (!mInitStateOK) {
                Log.d(TAG, "bluetooth state not settled before checking");
                // Gives a transitional state one second to settle; if the receiver sets the start
                // state meanwhile, the re-read is skipped.
                Thread.sleep(1000L);
                if (!mInitStateOK) {
                    mLastState = mAdapter.getState();
                    if (mLastState != BluetoothAdapter.STATE_ON && mLastState != BluetoothAdapter.STATE_OFF) {
                        // Still transitional after the wait, so it is treated as OFF and the test
                        // enables the adapter first.
                        mLastState = BluetoothAdapter.STATE_OFF;
                        Log.d(TAG, "bluetooth state not settled after waiting");
                    }
                    mInitStateOK = true;
                    ConnectivityStateStore.setState(mLastState);
                }
            }

            if (mLastState == BluetoothAdapter.STATE_ON) {
                recordState(BluetoothAdapter.STATE_ON);
                Log.d(TAG, "1.enable--->disable");
                mAdapter.disable();
                // Removing before sending keeps a single watchdog armed.
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, 15000L);
            } else if (mLastState == BluetoothAdapter.STATE_OFF) {
                recordState(BluetoothAdapter.STATE_OFF);
                Log.d(TAG, "2.disable--->enable");
                mAdapter.enable();
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, 15000L);
            }
        } catch (Exception e) {
            Log.e(TAG, "onCheck error: ", e);
            mHandler.sendEmptyMessageDelayed(1, 15000L);
        }
    }

    private void registerStateReceiver() {
        // The guard keeps repeated starts from registering twice and keeps unregister calls
        // matched.
        if (mReceiverRegistered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Only broadcasts from senders holding the given permission are delivered.
        mContext.registerReceiver(mStateReceiver, intentFilter, "oppo.permission.OPPO_COMPONENT_SAFE", null);
        mReceiverRegistered = true;
    }

    private void unregisterStateReceiver() {
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mStateReceiver);
            mReceiverRegistered = false;
        }
    }

    /**
     * Returns whether it was already stopped, and marks it stopped in the same synchronized step,
     * so only one caller goes on to clean up.
     */
    private synchronized boolean tryMarkStopped() {
        // check if has stopped
        if (mStopped) {
            return true;
        }
        // mark as stopped
        mStopped = true;
        return false;
    }

    private synchronized boolean isPausedOrStopped() {
        return mPaused || mStopped;
    }

    private synchronized void setPaused(boolean paused) {
        mPaused = paused;
    }

    private void recordState(int state) {
        if (mStateQueue == null) {
            mStateQueue = new ArrayList<>();
        }
        mStateQueue.add(state);
    }

    private static class BluetoothSwitchHandler extends StaticHandler {

        public BluetoothSwitchHandler(BluetoothSwitchCheckItem clazz, Looper looper) {
            super(clazz, looper);
        }

        @Override
        protected void handleMessage(Message msg, Object thisClass) {
            dispatchMessage(msg, (BluetoothSwitchCheckItem) thisClass);
        }

        protected void dispatchMessage(Message msg, BluetoothSwitchCheckItem thisClass) {
            // Messages are dropped while paused or stopped.
            if (thisClass.isPausedOrStopped()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    thisClass.getResultCallback().onResult(CheckItemResult.ERROR);
                    break;
                case 2:
                    // Marking stopped first makes a later stopDetect return early and any queued
                    // message do nothing.
                    thisClass.tryMarkStopped();
                    thisClass.getResultCallback().onResult(CheckItemResult.NORMAL);
                    break;
                default:
                    break;
            }
        }
    }
}
