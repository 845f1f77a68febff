/*
 * Diagnoses Wi-Fi on/off failures by combining a real-time check with history from stamps whose
 * event id is "060201". detect resets its flags, then blocks until the real-time check, run on a
 * thread pool, reports back. Any matching stamp marks the history as failed, and if both checks
 * pass the result stays NORMAL. Otherwise it reads each stamp's JSON keys, where only
 * "wlan_platenv" = "true" on an SM8350 sets the static platenv flag, and then one error code is
 * chosen and the result is set to ABNORMAL.
 */
package com.oplus.postmanservice.wireless.wlan.detect;

import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.wrapper.os.SystemProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 无线网络-wifi开关故障检测
 */
public class DetectWirelessWifiSwitch extends StampDetectBase {
    protected static final String TAG = "WirelessWifiSwitchDetect";
    private static final String eventId = "060201";
    private static final String ERROR_REAL_TIME_AND_HISTORY_EXCEPTION = "t06020101";
    private static final String ERROR_ONLY_HISTORY_WLAN_SWITCH_EXCEPTION = "t06020103";
    private static final String ERROR_ONLY_REAL_TIME_WLAN_SWITCH_EXCEPTION = "t06020104";
    private static final String ERROR_SM8350_PLATENV_NULL_EXCEPTION = "t06020105";
    private static final String WIFI_SWITCH_STAMP_KEY_BDF = "bdf";
    private static final String WIFI_SWITCH_STAMP_KEY_CALLER_PKG = "callerPkg";
    private static final String WIFI_SWITCH_STAMP_KEY_CNSSPROBE = "cnssprobe";
    private static final String WIFI_SWITCH_STAMP_KEY_DRIVER_RECOVERY = "driver_recovery";
    private static final String WIFI_SWITCH_STAMP_KEY_DRIVER_STATUS = "driver_status";
    private static final String WIFI_SWITCH_STAMP_KEY_FIRMWARE_STATUS = "firmware_status";
    private static final String WIFI_SWITCH_STAMP_KEY_INI = "ini";
    private static final String WIFI_SWITCH_STAMP_KEY_ISSUE_TIME = "issue_time";
    private static final String WIFI_SWITCH_STAMP_KEY_PERSIST_RO = "persist_ro";
    private static final String WIFI_SWITCH_STAMP_KEY_REGDB = "regdb";
    private static final String WIFI_SWITCH_STAMP_KEY_WIFI_THREAD = "wifithread";
    private static final String WIFI_SWITCH_STAMP_KEY_PLATENV_NULL = "wlan_platenv";
    private boolean mRealtimeDetectStatus;
    private boolean mHistoryDetectStatus;
    private List<StampEvent> mStampEventList = new ArrayList<>();

    private static final boolean mIsMtkPlatform = SystemProperties.get("ro.hardware",
            "default").startsWith("mt");
    /**
     * Read once when the class loads; compared ignoring case.
     */
    private static final boolean IS8350 = SystemProperties.get("ro.soc.model",
            "default").equalsIgnoreCase("SM8350");
    /**
     * Guards mPlatenvNull, which detect resets, StartDetectionForKey sets and isPlatenvNull reads.
     */
    private static final Object mLock = new Object();
    public static boolean mPlatenvNull = false;

    /**
     * Only the platenv key changes state; the other known keys are accepted without action, and
     * unknown keys are logged.
     */
    private void StartDetectionForKey(String key, String value) {
        Log.d(TAG, "detection for key, key: " + key + ", value: " + value);

        switch (key) {
            case WIFI_SWITCH_STAMP_KEY_WIFI_THREAD:
                break;
            case WIFI_SWITCH_STAMP_KEY_FIRMWARE_STATUS:
                break;
            case WIFI_SWITCH_STAMP_KEY_DRIVER_RECOVERY:
                break;
            case WIFI_SWITCH_STAMP_KEY_DRIVER_STATUS:
                break;
            case WIFI_SWITCH_STAMP_KEY_CALLER_PKG:
                break;
            case WIFI_SWITCH_STAMP_KEY_ISSUE_TIME:
                break;
            case WIFI_SWITCH_STAMP_KEY_PLATENV_NULL:
                if (IS8350) {
                    synchronized (mLock) {
                        if (value.equals("true")) {
                            mPlatenvNull = true;
                            Log.d(TAG, "platform is SM8350, platenv is null");
                        }
                    }
                }
                break;
            case WIFI_SWITCH_STAMP_KEY_BDF:
                break;
            case WIFI_SWITCH_STAMP_KEY_INI:
                break;
            case WIFI_SWITCH_STAMP_KEY_REGDB:
                break;
            case WIFI_SWITCH_STAMP_KEY_PERSIST_RO:
                break;
            case WIFI_SWITCH_STAMP_KEY_CNSSPROBE:
                break;
            default:
                Log.d(TAG, "invalid key: " + key);
                break;
        }
    }

    public static boolean isPlatenvNull() {
        synchronized (mLock) {
            return mPlatenvNull;
        }
    }

    /**
     * A one-count latch makes the calling thread wait until the real-time callback sets
     * mRealtimeDetectStatus. await has no timeout, so detect blocks until the callback runs. On
     * interrupt the status keeps the value set at the start of detect.
     */
    private void wlanSwitchExecuteDetect(DiagnosisData diagnosisData) {

        final CountDownLatch latch = new CountDownLatch(1);
        TaskThreadPoolUtils.getInstance()
                .execute(() -> DetectRealTimeWlanSwitch.getInstance().executeDetect(results -> {
                    // Only the ABNORMAL code marks the real-time check as failed; any other result
                    // counts as passing.
                    if ((DiagnosisResult.ABNORMAL.getCode()).equals(results)) {
                        mRealtimeDetectStatus = false;
                    } else {
                        mRealtimeDetectStatus = true;
                    }
                    latch.countDown();
                }));

        try {
            latch.await();
        } catch (InterruptedException e) {
            Log.e(TAG, "await error");
        }
    }

    @Override
    public void detect(List<StampEvent> list, DiagnosisData diagnosisData) {
        // Reset on each call, because the flags are fields and the static platenv flag is shared.
        mRealtimeDetectStatus = true;
        mHistoryDetectStatus = true;
        synchronized (mLock) {
            mPlatenvNull = false;
        }
        diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        wlanSwitchExecuteDetect(diagnosisData);

        mStampEventList.clear();
        // list must not be null; only stamps with this detector's event id are kept.
        if (list.size() > 0) {
            for (StampEvent event : list) {
                if (event.getEventId().equals(eventId)) {
                    mStampEventList.add(event);
                }
            }
        }

        // Any stored switch stamp at all marks the history check as failed.
        if (mStampEventList.size() > 0) {
            mHistoryDetectStatus = false;
        }
        if (mRealtimeDetectStatus && mHistoryDetectStatus) {
            Log.d(TAG, "detect is normal");
            return;
        }
        for (StampEvent event : mStampEventList) {
            try {
                // A stamp whose log map is not valid JSON is logged and skipped.
                JSONObject jsonObject = new JSONObject(event.getLogMap());
                Iterator<String> iterator = jsonObject.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    StartDetectionForKey(key, value);
                }
            } catch (JSONException e) {
                Log.e(TAG, "json exception:\u3000" + e);
            }
        }

        ArrayList<ErrorData> errorDataList = new ArrayList<>();
        ErrorData errorData = new ErrorData();
        Log.d(TAG, "mRealtimeDetectStatus = " + mRealtimeDetectStatus + "; mHistoryDetectStatus = "
                + mHistoryDetectStatus + "; mPlatenvNull = " + mPlatenvNull);
        // Error choice: real-time ok and history failed gives t06020103. Both failed with platenv
        // set gives t06020105, which is checked before the plain both-failed code t06020101 with
        // parameter "1". Real-time failed and history ok gives t06020104.
        if (mRealtimeDetectStatus && !mHistoryDetectStatus) {
            errorData.setErrorNo(ERROR_ONLY_HISTORY_WLAN_SWITCH_EXCEPTION);
        } else if (!mRealtimeDetectStatus && mPlatenvNull && !mHistoryDetectStatus) {
            errorData.setErrorNo(ERROR_SM8350_PLATENV_NULL_EXCEPTION);
        } else if (!mRealtimeDetectStatus && mHistoryDetectStatus) {
            errorData.setErrorNo(ERROR_ONLY_REAL_TIME_WLAN_SWITCH_EXCEPTION);
        } else if (!mRealtimeDetectStatus && !mHistoryDetectStatus) {
            errorData.setErrorNo(ERROR_REAL_TIME_AND_HISTORY_EXCEPTION);
            String[] strs = new String[] {"1"};
            errorData.setParams(strs);
        } else {
            errorData.setErrorNo(ERROR_REAL_TIME_AND_HISTORY_EXCEPTION);
            String[] strs = new String[] {"1"};
            errorData.setParams(strs);
        }
        errorDataList.add(errorData);
        diagnosisData.setErrors(errorDataList);
        diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
    }
}
