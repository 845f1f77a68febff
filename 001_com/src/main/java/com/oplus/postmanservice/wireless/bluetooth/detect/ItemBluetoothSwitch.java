/*
 * Runs a Bluetooth toggle test: it reads the adapter's starting state, then drives the adapter
 * through disable and enable steps from a worker thread. Each step moves on when the
 * ACTION_STATE_CHANGED receiver reports STATE_OFF or STATE_ON. mStateQueue records the states
 * already requested, so its size and contents tell the receiver handlers which step comes next. A
 * main-looper handler reports ABNORMAL when a step's timeout message fires, and NORMAL once the
 * final STATE_ON arrives. runCheck and performCheck cancel pending messages, drop the receiver and
 * set the adapter back to the starting state saved in InitStateHolder, while mPaused and mStopped
 * stop late messages and broadcasts from advancing the check.
 */
package com.oplus.postmanservice.wireless.bluetooth.detect;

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

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.PermissionListener;
import com.oplus.postmanservice.common.utils.PermissionListenerUtils;
import com.oplus.postmanservice.common.utils.PermissionNoticeUtils;
import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils;
import com.oplus.postmanservice.common.utils.Utils;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeBackgroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.wireless.InitStateHolder;
import com.oplus.postmanservice.wireless.R;
import com.tencent.shadow.core.runtime.PluginPartInfoManager;
import com.tencent.shadow.core.runtime.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Real-time check that turns Bluetooth off and on again. It reports NORMAL once the adapter is
 * back on, or ABNORMAL if any step gets no state broadcast within CHECK_ALL_TIME. The starting
 * state is kept in InitStateHolder so runCheck and performCheck can restore it.
 */
public class ItemBluetoothSwitch extends RealtimeBackgroundDetection implements PermissionListener {
    private static final String TAG = "ItemBluetoothSwitch";
    /**
     * Milliseconds a step may wait for its state broadcast before MSG_CHECK_TIMEOUT fires and the
     * item is reported ABNORMAL.
     */
    private static final int CHECK_ALL_TIME = 15000;

    private static final int MSG_CHECK_TIMEOUT = 1;
    private static final int MSG_CHECK_OK = 2;

    public BluetoothAdapter mAdapter;
    public int mBluetoothState = 13;
    public BluetoothHandler mHandler;
    /**
     * States the check has asked the adapter to leave or enter, in order. It stays null until
     * checkSwitch adds the first entry, and the receiver skips step logic while it is null. A
     * start from ON builds [ON, OFF]; a start from OFF builds [OFF, ON].
     */
    public List mStateQueue;
    /**
     * Set by runCheck and cleared by start. It is read and written under the object lock, like
     * mStopped, because the handler, the receiver and the worker thread all consult it.
     */
    public boolean mPaused;
    public boolean mStopped;
    public boolean mInitStateOK;
    /**
     * Guards register and unregister so that neither runs twice; unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    public boolean mReceiverRegistered;

    public static class BluetoothHandler extends StaticHandler<ItemBluetoothSwitch> {
        public BluetoothHandler(ItemBluetoothSwitch owner, Looper looper) {
            super(owner, looper);
        }

        @Override
        public void handleMessage(Message msg, ItemBluetoothSwitch owner) {
            // Messages that arrive after runCheck or performCheck are dropped, so a stale timeout
            // cannot overwrite the result.
            if (owner.isStoppedOrPaused()) {
                return;
            }
            switch (msg.what) {
                case MSG_CHECK_TIMEOUT:
                    owner.reportDiagnosisResult(DiagnosisResult.ABNORMAL);
                    break;
                // Calling markStopped before reporting NORMAL makes a later performCheck return at
                // its isStoppedOrPaused check without restoring the starting state.
                case MSG_CHECK_OK:
                    // stop checking since bluetooth switched successfully.
                    owner.markStopped();
                    owner.reportDiagnosisResult(DiagnosisResult.NORMAL);
                    break;
                default:
                    break;
            }
        }
    }

    public ItemBluetoothSwitch() {
        // The handler runs on the main looper, so results are reported there while checkSwitch
        // runs on a pool thread.
        mHandler = new BluetoothHandler(this, Looper.getMainLooper());
    }


    public BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        // These hold the raw context and intent only for the duration of onReceive; the finally
        // block clears them so the thread keeps no reference afterwards.
        public ThreadLocal<Context> contextLocal = new ThreadLocal<>();
        public ThreadLocal<Intent> intentLocal = new ThreadLocal<>();

        public final void handleReceive(android.content.Context context, android.content.Intent intent) {
            try {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    Log.d(TAG, "onReceive, state=" + state);
                    // Only STATE_OFF and STATE_ON are acted on; transitional states are logged and
                    // otherwise ignored.
                    if (state == BluetoothAdapter.STATE_OFF) {
                        handleStateOff(state);
                        return;
                    }
                    if (state == BluetoothAdapter.STATE_ON) {
                        Log.d(TAG, "receive STATE_ON, mInitStateOK=" + mInitStateOK + ", mStateQueue=" + mStateQueue);
                        handleStateOn(state);
                        return;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "onReceive error: ", e);
                // A failure while handling a broadcast still ends the check, as ABNORMAL after
                // CHECK_ALL_TIME.
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, CHECK_ALL_TIME);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                contextLocal.set(context);
                intentLocal.set(intent);
    
                // hand the plugin's application context and class loader to the handler
                ClassLoader cl = getClass().getClassLoader();
                // The receiver's class loader selects the plugin whose application object becomes
                // the context passed on, and the copied intent unpacks its extras with that same
                // loader.
                ShadowApplication pluginContext = PluginPartInfoManager.getPluginInfo(cl).application;
                Intent pluginIntent = new Intent(intent);
                pluginIntent.setExtrasClassLoader(cl);
    
                handleReceive(pluginContext, pluginIntent);
            } finally {
                contextLocal.remove();
                intentLocal.remove();
            }
        }
    };

    private void addToQueue(int state) {
        if (mStateQueue == null) {
            mStateQueue = new ArrayList();
        }
        mStateQueue.add(state);
    }

    public final boolean handleStateOff(int state) {
        // A broadcast that arrives before the starting state is known settles that state instead
        // of advancing the check; checkSwitch's one-second wait depends on this.
        if (!mInitStateOK) {
            mBluetoothState = state;
            mInitStateOK = true;
            InitStateHolder.setInitStateMain(mBluetoothState);
            return false;
        }

        // Step logic runs only after checkSwitch has created the queue. Any settled broadcast
        // cancels the current timeout, and a new timeout is posted only if another step starts.
        if (mStateQueue != null) {
            mHandler.removeMessages(MSG_CHECK_TIMEOUT);
            if (isStoppedOrPaused()) {
                return false;
            }

            // Start ON: a queue of [ON] plus an OFF broadcast means the disable worked, so OFF is
            // recorded and Bluetooth is re-enabled. The queue becomes [ON, OFF], and the next
            // STATE_ON finishes the check.
            if (mStateQueue.size() == 1 && (int)mStateQueue.get(0) == BluetoothAdapter.STATE_ON) {
                addToQueue(BluetoothAdapter.STATE_OFF);
                Log.d(TAG, "1.disable--->enable");
                mAdapter.enable();
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, CHECK_ALL_TIME);
            }
            // Start OFF: a queue of [OFF, ON] plus an OFF broadcast means the second leg's disable
            // worked, so Bluetooth is enabled again without growing the queue. The following
            // STATE_ON sees size 2 and reports NORMAL.
            if (mStateQueue.size() == 2 && (int)mStateQueue.get(1) == BluetoothAdapter.STATE_ON) {
                Log.d(TAG, "3.disable--->enable");
                mAdapter.enable();
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, CHECK_ALL_TIME);
            }
        }
        return true;
    }

    public final boolean handleStateOn(int state) {
        if (!mInitStateOK) {
            mBluetoothState = state;
            mInitStateOK = true;
            InitStateHolder.setInitStateMain(mBluetoothState);
            return false;
        }

        if (mStateQueue != null) {
            mHandler.removeMessages(MSG_CHECK_TIMEOUT);
            if (isStoppedOrPaused()) {
                return false;
            }

            // Size 2 means the last requested step was an enable in either path, [ON, OFF] or
            // [OFF, ON], so this STATE_ON completes the check. Removing first keeps a single
            // MSG_CHECK_OK queued.
            if (mStateQueue.size() == 2) {
                mHandler.removeMessages(MSG_CHECK_OK);
                mHandler.sendEmptyMessage(MSG_CHECK_OK);
            } else if (mStateQueue.size() == 1 && (int)mStateQueue.get(0) == BluetoothAdapter.STATE_OFF) {
                addToQueue(BluetoothAdapter.STATE_ON);
                Log.d(TAG, "2.enable--->disable");
                mAdapter.disable();
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, CHECK_ALL_TIME);
            }
        }
        return true;
    }

    public final void checkSwitch() {
        try {
            if (!mInitStateOK) {
                Log.d(TAG, "bluetooth state not settled before checking");
                // This gives a pending STATE_OFF or STATE_ON broadcast one second to settle the
                // starting state before the adapter is polled, which is why checkSwitch runs off
                // the main thread.
                Thread.sleep(1000);
                if (!mInitStateOK) {
                    mBluetoothState = mAdapter.getState();
                    if (mBluetoothState != BluetoothAdapter.STATE_ON &&
                            mBluetoothState != BluetoothAdapter.STATE_OFF) {
                        // default to off
                        mBluetoothState = BluetoothAdapter.STATE_OFF;
                        Log.d(TAG, "bluetooth state not settled after waiting");
                    }
                    mInitStateOK = true;
                    InitStateHolder.setInitStateMain(mBluetoothState);
                }
            }
            
            // The first step is the opposite of the starting state. The queue's first entry
            // records that starting state so the receiver can pick the matching path.
            if (mBluetoothState == BluetoothAdapter.STATE_ON) {
                // on
                addToQueue(BluetoothAdapter.STATE_ON);
                Log.d(TAG, "1.enable--->disable");
                mAdapter.disable();
                mHandler.removeMessages(MSG_CHECK_TIMEOUT);
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, CHECK_ALL_TIME);
            } else if (mBluetoothState == BluetoothAdapter.STATE_OFF) {
                // off
                addToQueue(BluetoothAdapter.STATE_OFF);
                Log.d(TAG, "2.disable--->enable");
                mAdapter.enable();
                mHandler.removeMessages(MSG_CHECK_TIMEOUT);
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, CHECK_ALL_TIME);
            }
        } catch (Exception e) {
            Log.e(TAG, "onCheck error: ", e);
            // An exception here ends the check as ABNORMAL after CHECK_ALL_TIME.
            mHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, CHECK_ALL_TIME);
        }
    }

    private void registerStateReceiver() {
        if (!mReceiverRegistered) {
            // Only senders holding the named permission can deliver to this receiver.
            getContext().registerReceiver(mStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), "oppo.permission.OPPO_COMPONENT_SAFE", null);
            mReceiverRegistered = true;
        }
    }

    private void unregisterStateReceiver() {
        if (mReceiverRegistered) {
            getContext().unregisterReceiver(mStateReceiver);
            mReceiverRegistered = false;
        }
    }

    private void startBluetoothCheck() {
        // Resets per-run state so that a repeated start does not reuse an old queue or an old
        // settled state.
        mInitStateOK = false;
        mStateQueue = null;
        // mStopped is cleared under the same lock that isStoppedOrPaused and markStopped use.
        synchronized (this) {
            mStopped = false;
        }
        if (mAdapter == null) {
            mAdapter = ((BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        }
        mBluetoothState = mAdapter.getState();
        // A transitional state leaves mInitStateOK false, and the receiver or checkSwitch settles
        // it later.
        if (mBluetoothState == BluetoothAdapter.STATE_ON || mBluetoothState == BluetoothAdapter.STATE_OFF) {
            mInitStateOK = true;
        }
        if (mInitStateOK) {
            InitStateHolder.setInitStateMain(mBluetoothState);
        }
        registerStateReceiver();
        // The receiver is registered before checkSwitch runs so the first broadcast caused by its
        // enable or disable is not missed.
        TaskThreadPoolUtils.getInstance().execute(() -> checkSwitch());
    }

    @Override
    public String getKey() {
        return "item_bluetooth_switch";
    }

    @Override
    public void start() {
        setPaused(false);
        super.start();
    }

    @Override
    public void startCheck() {
        // Above R, BLUETOOTH_CONNECT must be granted. Otherwise a notice is shown, and
        // permissionListener, registered under request code 210301, later starts or finishes the
        // check.
        if (Utils.isGreaterToR()) {
            PackageManager pm = getContext().getPackageManager();
            int checkResult = pm.checkPermission(Manifest.permission.BLUETOOTH_CONNECT, "com.oplus.postmanservice");
            if (checkResult != PackageManager.PERMISSION_GRANTED) {
                PermissionNoticeUtils permissionNoticeUtils = PermissionNoticeUtils.getInstance();
                PermissionListenerUtils.getInstance().init(210301, this);
                permissionNoticeUtils.setPermissionNotice(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 102);
            } else {
                startBluetoothCheck();
            }
        } else {
            startBluetoothCheck();
        }
    }

    @Override
    public void runCheck() {
        // Pausing removes the receiver, pending messages and the queue so nothing can advance the
        // toggle, then returns the adapter to the saved starting state.
        unregisterStateReceiver();
        mHandler.removeCallbacksAndMessages(null);
        setPaused(true);
        mStateQueue = null;

        try {
            if (InitStateHolder.getInitStateMain() == BluetoothAdapter.STATE_ON) {
                mAdapter.enable();
            } else {
                mAdapter.disable();
            }
        } catch (Exception e) {
            Log.e(TAG, "onPauseCheck error: ", e);
        }
    }

    @Override
    public void performCheck() {
        // Returns without restoring the adapter when the check has already finished or was paused.
        if (isStoppedOrPaused()) {
            return;
        }

        unregisterStateReceiver();
        mHandler.removeCallbacksAndMessages(null);

        // markStopped is a test-and-set, so if two callers reach this point only the first
        // restores the adapter.
        if (markStopped()) {
            return;
        }

        try {
            if (InitStateHolder.getInitStateMain() == BluetoothAdapter.STATE_ON) {
                mAdapter.enable();
            } else {
                mAdapter.disable();
            }
        } catch (Exception e) {
            Log.e(TAG, "onStopCheck error: ", e);
        }
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.item_bluetooth_switch).build();
    }

    @Override
    public boolean isCheckable() {
        return true;
    }

    @Override
    public void onResult(int resultCode, DiagnosisData data) {
        // Releases the receiver, the permission callback and pending messages before recording the
        // result code as a string in data.
        unregisterStateReceiver();
        PermissionListenerUtils.getInstance().unRegister(210301);
        mHandler.removeCallbacksAndMessages(null);
        Log.i(TAG, "onDetectComplete" + resultCode);

        data.setDiagnosisResult(String.valueOf(resultCode));
    }


    private synchronized void setPaused(boolean paused) {
        this.mPaused = paused;
    }

    private synchronized boolean isStoppedOrPaused() {
        return mPaused || mStopped;
    }

    /**
     * Returns true if the check is already stopped; otherwise it sets the flag and returns false.
     * The test and the set share one lock, so only one caller sees false.
     */
    private boolean markStopped() {
        synchronized (this) {
            if (mStopped) {
                return true;
            } else {
                mStopped = true;
            }
        }
        return false;
    }

    @Override
    public void permissionListener(int requestCode, boolean isGranted) {
        // A denied permission ends the item without toggling Bluetooth.
        if (!isGranted) {
            this.finishCheck();
            return;
        }

        startBluetoothCheck();
    }
}
