/*
 * Keeps one binding to an external earphone diagnosis service and forwards detect, repair and
 * device-info requests to it over IDetectInterface. Results arrive on IDetectCallback and go to
 * whichever listener was registered for that kind of request. While a bind attempt is pending,
 * each request first waits up to 3 seconds on a CountDownLatch. The latch is released when the
 * connection succeeds, disconnects or bindService returns false. A disconnect or a
 * DeadObjectException calls reconnect(), which resets the latch, binds again and schedules
 * MSG_RETRY_BIND on a private HandlerThread. That thread also runs device-info refreshes and
 * disconnect notices.
 */
package com.oplus.postmanservice.earphone;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.detect.IDetectCompleteListener;
import com.oplus.postmanservice.detect.IIotInfoListener;
import com.oplus.postmanservice.detect.IIotRepairListener;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.IotInfoData;
import com.oplus.postmanservice.diagnosisengine.IDetectCallback;
import com.oplus.postmanservice.diagnosisengine.IDetectInterface;
import com.oplus.postmanservice.earphone.result.EarphoneData;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class EarphoneManager {
    private static final String TAG = "EarphoneManager";

    /**
     * Created lazily by the synchronized getInstance; volatile so other threads see the published
     * instance.
     */
    private static volatile EarphoneManager sEarphoneManager;

    private final Context mContext;

    private Handler mHandler;

    /**
     * Set on the binder connection callback and read by caller threads, hence volatile; null means
     * no usable service.
     */
    private volatile IDetectInterface mService = null;

    /**
     * Last device info received; its nullness decides whether a reconnect re-requests info, and a
     * disconnect notice clears it.
     */
    private IotInfoData mIotDeviceInfo = null;

    private IIotInfoListener mIotInfoListener;
    private IIotRepairListener mIotRepairListener;
    private IDetectCompleteListener mIotDetectListener;
    /**
     * Counts retryBind attempts; retryBind stops scheduling rebinds once this reaches 3.
     */
    private int mRetryCount = 0;
    // Released once a (re)bind attempt has connected or disconnected; callers wait on it up to 3 seconds.
    private CountDownLatch mLatch = new CountDownLatch(1);
    private boolean mIsBinding = false;

    public EarphoneManager() {
        Log.d(TAG, "EarphoneManager");
        mContext = ContextUtils.getContext();
        HandlerThread handlerThread = new HandlerThread("EarphoneManager");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        // If no looper is available, mHandler stays null, and every handler step (retry
        // scheduling, info refresh, disconnect notice) is skipped by the null checks.
        if (looper != null) {
            mHandler = new WorkHandler(this, looper);
        }
    }

    public static synchronized EarphoneManager getInstance() {
        EarphoneManager earphoneManager = sEarphoneManager;
        if (earphoneManager == null) {
            EarphoneManager earphoneManager2 = new EarphoneManager();
            sEarphoneManager = earphoneManager2;
            return earphoneManager2;
        }
        return earphoneManager;
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                mService = IDetectInterface.Stub.asInterface(service);
                // The callback is registered as soon as the stub is obtained, so results from the
                // service reach mDetectCallback.
                mService.registerCallback(mDetectCallback);
                mIsBinding = false;
                if (mHandler != null) {
                    // A pending MSG_RETRY_BIND means this connection came from reconnect(). If no
                    // device info is held, info is requested again so the info listener gets fresh
                    // data. The retry is then cancelled because the service is bound.
                    if (mHandler.hasMessages(WorkHandler.MSG_RETRY_BIND) && mIotDeviceInfo == null) {
                        mHandler.sendEmptyMessage(WorkHandler.MSG_REQUEST_INFO);
                    }
                    mHandler.removeMessages(WorkHandler.MSG_RETRY_BIND);
                }
            } catch (Exception e) {
                Log.e(TAG, "earphone service connected error: " + e);
            } finally {
                if (mLatch != null) {
                    // Runs in finally so waiting callers are released even if registerCallback
                    // throws.
                    mLatch.countDown();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The current latch is captured before reconnect() replaces mLatch. The callers
            // already waiting are then released, while the new latch stays closed until the rebind
            // finishes.
            CountDownLatch latch = mLatch;
            try {
                mContext.unbindService(mServiceConnection);
                mService = null;
                // mIsBinding is cleared before reconnect(), otherwise bindEarphoneService inside
                // it would skip the bind.
                mIsBinding = false;
                reconnect();
            } catch (Exception e) {
                Log.e(TAG, "onServiceDisconnected, error: " + e);
            } finally {
                if (mHandler != null) {
                    // Handled on the handler thread by notifyDisconnected, which reports the last
                    // info with DISCONNECTED status.
                    mHandler.sendEmptyMessage(WorkHandler.MSG_DEVICE_DISCONNECTED);
                }
                if (latch != null) {
                    latch.countDown();
                }
            }
        }
    };

    public void startDetect(List<String> eventIdList, IDetectCompleteListener l) {
        mIotDetectListener = l;
        try {
            // Waits only while the latch is still at 1, meaning no bind attempt has finished since
            // it was created. After 3 seconds it proceeds anyway and may find mService null.
            if (mLatch != null && mLatch.getCount() == 1) {
                Log.i(TAG, "await detect");
                mLatch.await(3, TimeUnit.SECONDS);
            }
            Log.d(TAG, "startDetect, mService: " + mService + ", eventIdList: " + eventIdList);
            if (mService != null) {
                mService.run(eventIdList);
            } else {
                Log.w(TAG, "startDetect, mService is null");
            }
        } catch (DeadObjectException e) {
            Log.e(TAG, "startDetect, e: " + e);
            reconnect();
        } catch (Exception e) {
            Log.e(TAG, "startDetect, e: " + e);
        }
    }

    public void stopDetect() {
        try {
            if (mService != null) {
                mService.stopDetect();
            } else {
                Log.w(TAG, "stopDetect, mService is null");
            }
        } catch (DeadObjectException e) {
            Log.e(TAG, "stopDetect, e: " + e);
        } catch (Exception e) {
            Log.e(TAG, "stopDetect, e: " + e);
        }
        // Cleared even when the remote stop failed, so later sendResult calls are logged and
        // dropped.
        mIotDetectListener = null;
    }

    public void bindEarphoneService() {
        // Guards against duplicate binds. mIsBinding is cleared on connect, on disconnect, or when
        // bindService throws or returns false.
        if (!mIsBinding && mService == null) {
            mIsBinding = true;
            Intent intent = new Intent();
            intent.setAction("oplus.intent.action.EarDiagnosisService");
            // Returns null when the app is not installed, leaving the intent without a target
            // package.
            String packageName = getMelodyPackageName();
            intent.setPackage(packageName);
            try {
                if (!mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
                    Log.w(TAG, "bindEarphoneService fail: bindService returned false");
                    mIsBinding = false;
                    // Counting down here spares waiting callers the full 3-second timeout when
                    // binding is refused.
                    if (mLatch != null) {
                        mLatch.countDown();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "bindEarphoneService fail: " + e);
                mIsBinding = false;
            }

        }
    }

    private void retryBind() {
        // Runs from MSG_RETRY_BIND 1.5 s after a reconnect. If the service is still missing, it
        // reconnects again, which schedules the next retry.
        if (mService == null && mRetryCount < 3) {
            ++mRetryCount;
            reconnect();
        }
    }

    private String getMelodyPackageName() {
        String melodyPackageName = "com.oplus.melody";
            return CommonUtils.isAppInstalled(mContext, melodyPackageName) ? melodyPackageName : null;
    }

    private void notifyDisconnected() {
        // Reports only when both a listener and stored info exist. Clearing the info afterwards
        // keeps a second disconnect from reporting again.
        if (mIotInfoListener != null && mIotDeviceInfo != null) {
            mIotDeviceInfo.setStatus(IotInfoData.ConnectStatus.DISCONNECTED.getStatus());
            mIotInfoListener.onInfoReceived(mIotDeviceInfo);
            mIotDeviceInfo = null;
        }
    }

    private void reconnect() {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(WorkHandler.MSG_RETRY_BIND, 1500);
        }
        // A fresh latch is created before binding so later requests wait for this attempt. If a
        // bind is already in flight, bindEarphoneService does nothing, and the pending connection
        // counts down the new latch.
        mLatch = new CountDownLatch(1);
        bindEarphoneService();
    }

    public void repair(List<String> repairIds, IIotRepairListener listener) {
        mIotRepairListener = listener;
        try {
            // Uses the same latch wait as startDetect; repair ids are sent unchanged and results
            // come back through sendRepairResult.
            if (mLatch != null && mLatch.getCount() == 1) {
                Log.i(TAG, "await repair");
                mLatch.await(3, TimeUnit.SECONDS);
            }
            Log.d(TAG, "repair, mService: " + mService + ", repairIds: " + repairIds);
            if (mService != null) {
                mService.repair(repairIds);
            } else {
                Log.w(TAG, "repair, mService is null");
            }
        } catch (DeadObjectException e) {
            Log.e(TAG, "repair, e: " + e);
            reconnect();
        } catch (Exception e) {
            Log.e(TAG, "repair, e: " + e);
        }
    }

    private final IDetectCallback mDetectCallback = new IDetectCallback.Stub() {
        @Override
        public void sendResult(String id, String result) {
            // A local copy keeps a concurrent stopDetect from nulling the listener between the
            // check and its use.
            IDetectCompleteListener listener = mIotDetectListener;
            if (listener == null) {
                Log.e(TAG, "sendResult, mIotDetectListener is null, diagnosisId: " + id);
                return;
            }
            Log.i(TAG, "sendResult, diagnosisId: " + id + ", result: " + GsonUtils.formatJson(result));
            // The id "DONE" ends the stream; its result string is not parsed.
            if (TextUtils.equals(id, "DONE")) {
                Log.i(TAG, "detect done");
                listener.onFinish();
                return;
            }
            try {
                // The result is parsed as a JSON list of DiagnosisData. An empty result makes
                // fromJson return null, so nothing is delivered; parse errors are logged and the
                // item is dropped.
                List<DiagnosisData> mDiagnosisResultList = (List<DiagnosisData>) GsonUtils.fromJson(result, new TypeToken<List<DiagnosisData>>() {
                }.getType());
                if (mDiagnosisResultList != null) {
                    listener.onComplete(mDiagnosisResultList);
                }
            } catch (Exception e) {
                Log.e(TAG, "sendResult, diagnosisId: " + id + ", error: " + e);
            }
        }

        @Override
        public void sendRepairResult(String id, String result) {
            if (mIotRepairListener == null) {
                Log.e(TAG, "sendRepairResult, mIotRepairListener is null, repairId: " + id);
                return;
            }
            Log.i(TAG, "sendRepairResult, repairId: " + id + ", result: " + GsonUtils.formatJson(result));
            if (TextUtils.equals(id, "DONE")) {
                Log.i(TAG, "sendRepairResult done");
                mIotRepairListener.onFinish();
                return;
            }
            // Repair results are passed on as raw strings, without parsing.
            mIotRepairListener.onRepairResult(result);
        }

        @Override
        public void sendDeviceInfo(String info) {
            if (mIotInfoListener == null) {
                Log.e(TAG, "sendDeviceInfo, mDetection is null, info: " + info);
                return;
            }

            Log.d(TAG, "sendDeviceInfo, info: " + info);

            try {
                // Parsed as IotInfoData holding EarphoneData and stored, so a later disconnect can
                // report it with DISCONNECTED status.
                mIotDeviceInfo = (IotInfoData) GsonUtils.fromJson(info, new TypeToken<IotInfoData<EarphoneData>>() {
                }.getType());
                if (mIotDeviceInfo != null) {
                    mIotInfoListener.onInfoReceived(mIotDeviceInfo);
                }
            } catch (Exception e) {
                Log.e(TAG, "sendDeviceInfo, info: " + info + ", error: ", e);
            }
        }
    };

    private void requestDeviceInfo() {
        try {
            if (mLatch != null && mLatch.getCount() == 1) {
                Log.i(TAG, "await request");
                mLatch.await(3, TimeUnit.SECONDS);
            }
            if (mService != null) {
                mService.requestDeviceInfo();
            } else {
                Log.w(TAG, "requestDeviceInfo, mService is null");
            }
        } catch (DeadObjectException e) {
            Log.e(TAG, "requestDeviceInfo, e: " + e);
            reconnect();
        } catch (Exception e) {
            Log.e(TAG, "requestDeviceInfo, e: " + e);
        }
    }

    public void registerInfoListener(IIotInfoListener l) {
        mIotInfoListener = l;
        // Requesting right after registering may block the caller for up to 3 seconds on the
        // latch.
        requestDeviceInfo();
    }

    public static class WorkHandler extends StaticHandler<EarphoneManager> {
        static final int MSG_REQUEST_INFO = 0x01;
        static final int MSG_DEVICE_DISCONNECTED = 0x02;
        static final int MSG_RETRY_BIND = 0x03;

        public WorkHandler(EarphoneManager earphoneManager, Looper looper) {
            super(earphoneManager, looper);
        }

        @Override
        public void handleMessage(Message msg, EarphoneManager irManager) {
            switch (msg.what) {
                case MSG_RETRY_BIND:
                    irManager.retryBind();
                    break;
                case MSG_REQUEST_INFO:
                    irManager.requestDeviceInfo();
                    break;
                case MSG_DEVICE_DISCONNECTED:
                    irManager.notifyDisconnected();
                    break;
                default:
                    break;
            }
        }
    }
}
