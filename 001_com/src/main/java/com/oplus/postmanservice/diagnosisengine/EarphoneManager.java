/*
 * Binds to an external earphone diagnosis service through an action intent and relays start, stop
 * and device-info requests to its IDetectInterface. It gets answers back through an
 * IDetectCallback stub that it registers on connection, and hands the parsed JSON to whichever
 * BaseDetection was last given to setDetection. mService is the shared gate: every request is
 * skipped with a warning while it is null, and a DeadObjectException from any call starts a rebind
 * with timed retries. On disconnect, the last reported device is sent again with a DISCONNECTED
 * status and then forgotten, so the next connection fetches fresh device info.
 */
package com.oplus.postmanservice.diagnosisengine;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.CountDownTimer;
import android.os.DeadObjectException;
import android.os.IBinder;

import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.earphone.result.EarphoneData;
import com.oplus.postmanservice.detect.result.IotInfoData;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.Log;

import java.util.Collections;
import java.util.List;

/**
 * 绑定耳机诊断服务，并将设备信息和诊断结果回传给BaseDetection
 *
 */
public class EarphoneManager {
    private static final String TAG = "EarphoneManager";
    private static final String SERVICE_ACTION = "oplus.intent.action.EarDiagnosisService";
    /**
     * Upper bound on timer-driven bind attempts. mRetryTime counts them and is reset only when a
     * connection succeeds.
     */
    private static final int RETRY_TIMES = 3;
    private static final long RETRY_DELAY_TIME = 1500; // 1.5s

    private static volatile EarphoneManager sInstance = null;
    private volatile IDetectInterface mService = null;
    private BaseDetection mDetection = null;
    private IotInfoData<EarphoneData> mDeviceDetail = null;
    private final Context mContext;
    private int mRetryTime = 0;

    /**
     * Finishes once per 1.5 s period. Example: after rebindForServiceDead, onFinish sees a count
     * of 0 and no service, so it sets the count to 1, restarts itself and binds again. This
     * repeats until the count reaches 3 or a connection cancels the timer, so there are at most
     * three extra bind attempts.
     */
    private final CountDownTimer mRetryTimer = new CountDownTimer(RETRY_DELAY_TIME, RETRY_DELAY_TIME) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (mRetryTime < RETRY_TIMES && mService == null) {
                mRetryTime++;
                mRetryTimer.start();
                bindEarphoneService();
            } else {
                mRetryTimer.cancel();
            }
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.i(TAG, "earphone service connected");
            try {
                // Registers the callback so results can flow back. Device info is requested only
                // when none is cached, because a disconnect clears mDeviceDetail.
                mService = IDetectInterface.Stub.asInterface(iBinder);
                mService.registerCallback(mDetectCallback);
                if (mDeviceDetail == null) {
                    mService.requestDeviceInfo();
                }
                // The connection succeeded, so pending retries stop and the count starts from zero
                // for the next failure.
                mRetryTimer.cancel();
                mRetryTime = 0;
            } catch (Exception e) {
                Log.e(TAG, "earphone service connected error: " + e);
            }
        }

        /**
         * Called when a connection to the Service has been lost. This typically
         * happens when the process hosting the service has crashed or been killed.
         * This does <em>not</em> remove the ServiceConnection itself -- this
         * binding to the service will remain active, and you will receive a call
         * to {@link #onServiceConnected} when the Service is next running.
         *
         * <p>This is called on the main thread of the application in which the
         * service is running.  Like {@link #onServiceConnected}, it must never
         * do lengthy work itself; it must spawn any appropriate work to be done.
         *
         * @param componentName Service ComponentName of the service whose connection
         *                      has been lost.
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.w(TAG, "earphone service disconnected");
            try {
                // The unbind has to run here, before the finally block nulls mService, because
                // unbindEarphoneService does nothing once mService is null.
                mService.unregisterCallback(mDetectCallback);
                unbindEarphoneService();
            } catch (DeadObjectException e) {
                Log.e(TAG, "onServiceDisconnected, e: " + e);
                rebindForServiceDead();
            } catch (Exception e) {
                Log.e(TAG, "onServiceDisconnected, error: " + e);
            } finally {
                mService = null;
                // 上层认为外设已经断开，需要发一条断开连接的消息
                if (mDetection != null && mDeviceDetail != null) {
                    mDeviceDetail.setStatus(IotInfoData.ConnectStatus.DISCONNECTED.getStatus());
                    mDetection.onMobileInfoChanged(Collections.singletonList(mDeviceDetail));
                    // Clearing the cached device makes the next onServiceConnected ask for device
                    // info again.
                    mDeviceDetail = null;
                }
            }
        }
    };

    private final IDetectCallback mDetectCallback = new IDetectCallback.Stub() {
        @Override
        public void sendResult(String name, String diagnosisResult) {
            if (mDetection == null) {
                Log.e(TAG, "sendResult, mDetection is null, diagnosisId: " + name);
                return;
            }
            Log.i(TAG, "sendResult, diagnosisId: " + name + ", result: " + GsonUtils.formatJson(diagnosisResult));
            try {
                // The diagnosis id is only logged. The body must be a JSON array of DiagnosisData
                // and is delivered whole; an empty body parses to null and is passed on as is, and
                // a parse failure is logged and dropped.
                List<DiagnosisData> data = GsonUtils.parseObject(diagnosisResult, new TypeToken<List<DiagnosisData>>(){}.getType());
                mDetection.onDetectComplete(data);
            } catch (Exception e){
                Log.e(TAG, "sendResult, diagnosisId: " + name + ", error: " + e);
            }
        }

        @Override
        public void sendDeviceInfo(String mobileInfo) {
            if (mDetection == null) {
                Log.e(TAG, "sendDeviceInfo, mDetection is null, info: " + mobileInfo);
                return;
            }
            Log.d(TAG, "sendDeviceInfo, info: " + mobileInfo);
            try {
                // The parsed device is cached so that a later disconnect can resend it with a
                // changed status.
                mDeviceDetail = GsonUtils.parseObject(mobileInfo, new TypeToken<IotInfoData<EarphoneData>>() {}.getType());
                mDetection.onMobileInfoChanged(Collections.singletonList(mDeviceDetail));
            } catch (Exception e) {
                Log.e(TAG, "sendDeviceInfo, info: " + mobileInfo + ", error: ", e);
            }
        }
    };

    /**
     * Binds at construction, so the first getInstance call starts the connection.
     */
    public EarphoneManager() {
        Log.d(TAG, "EarphoneManager");
        mContext = PostmanApplication.getAppContext();
        bindEarphoneService();
    }

    /**
     * Synchronized so that concurrent first calls still create only one manager.
     */
    public static synchronized EarphoneManager getInstance() {
        if (sInstance == null) {
            sInstance = new EarphoneManager();
        }
        return sInstance;
    }

    public void setDetection(BaseDetection detection) {
        mDetection = detection;
    }

    public void requestDeviceInfo() {
        try {
            Log.d(TAG, "requestDeviceInfo, mService: " + mService);
            if (mService != null) {
                mService.requestDeviceInfo();
            } else {
                Log.w(TAG, "requestDeviceInfo, mService is null");
            }
        } catch (DeadObjectException e) {
            Log.e(TAG, "requestDeviceInfo, e: " + e);
            rebindForServiceDead();
        } catch (Exception e) {
            Log.e(TAG, "requestDeviceInfo, e: " + e);
        }
    }

    /**
     * The id list goes to the remote run unchanged. With no connection the request is dropped, not
     * queued.
     */
    public void startDetect(List<String> eventIdList) {
        try {
            Log.d(TAG, "startDetect, mService: " + mService + ", eventIdList: " + eventIdList);
            if (mService != null) {
                mService.run(eventIdList);
            } else {
                Log.w(TAG, "startDetect, mService is null");
            }
        } catch (DeadObjectException e) {
            Log.e(TAG, "startDetect, e: " + e);
            rebindForServiceDead();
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
            rebindForServiceDead();
        } catch (Exception e) {
            Log.e(TAG, "stopDetect, e: " + e);
        }
    }

    public void stop() {
        unbindEarphoneService();
    }

    /**
     * BIND_AUTO_CREATE starts the remote service if needed. The boolean result of bindService is
     * not checked and exceptions are only logged, so a failure shows up only as a missing
     * onServiceConnected call.
     */
    public void bindEarphoneService() {
        Log.i(TAG, "bindEarphoneService");
        Intent intent = new Intent();
        intent.setAction(SERVICE_ACTION);
        intent.setPackage(getServicePackage());
        try {
            mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e(TAG, "bindEarphoneService fail: " + e);
        }
    }

    private void unbindEarphoneService() {
        try {
            if (mService != null) {
                mContext.unbindService(mConnection);
            }
        } catch (Exception e) {
            Log.e(TAG, "unbindEarphoneService error: " + e);
        }
    }

    // 通过Binder通信服务端收到DeadObjectException都需要重新绑定一次服务
    private void rebindForServiceDead() {
        // The timer starts before the bind, so if this bind has not connected within 1.5 s,
        // onFinish tries again.
        mRetryTimer.start();
        bindEarphoneService();
    }

    private String getServicePackage() {
        // The intent is limited to this package only when it is installed; otherwise it carries no
        // package.
        if (CommonUtils.isAppInstalled(mContext, "com.oplus.melody")) {
            return "com.oplus.melody";
        }
        return null;
    }

}
