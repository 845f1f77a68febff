/*
 * Runs the pressure-key check in three ordered stages on a worker thread: it compares the chip id
 * and firmware version from OplusMiscHelper against those from PressureKeyFwDataHelper, then reads
 * the hardware-test verdict, and then launches an external demo activity. After the launch it
 * waits for the engineer-result callback through EngineerCallbackManager. Each failing stage
 * stores its stage in detectCase and reports INTERRUPT. The later onResult(int, DiagnosisData)
 * turns detectCase into an error number. startCheck and performCheck share a lock with the launch
 * decision, so a stop that comes before the launch prevents the activity from starting.
 */
package com.oplus.postmanservice.sensor.detect;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.oplus.postmanservice.android.api.OplusMiscHelper;
import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.engineer.EngineerCallbackManager;
import com.oplus.postmanservice.engineer.IEngineerResultListener;
import com.oplus.postmanservice.sensor.R;
import com.oplus.postmanservice.sensor.utils.PressureKeyFwDataHelper;
import com.oplus.postmanservice.sensor.view.PressureKeyBeforeCustomView;

public class ItemPressureKeyBefore extends RealtimeForegroundDetection
        implements IEngineerResultListener {
    private static final String TAG = "ItemPressureKeyBefore";

    /**
     * Written by the worker thread and by the engineer callback, and read when the diagnosis data
     * is built. It keeps the last value assigned until a later path overwrites it.
     */
    public int detectCase = DETECT_CASE_FW_COMPARE_NORMAL;

    private static final int DETECT_CASE_FW_COMPARE_NORMAL = 0;

    private static final int DETECT_CASE_FW_COMPARE_ERROR1 = 1;

    private static final int DETECT_CASE_FW_COMPARE_ERROR2 = 2;

    private static final int DETECT_CASE_FW_COMPARE_ERROR3 = 3;

    private static final String PRESSURE_KEY_ENGINEER_PACKAGE_NAME = "com.oplus.engineermode";

    private static final String PRESSURE_KEY_ENGINEER_ACTIVITY_NAME =
            "com.ndt.sidekey.sidekeydemo.DemoActivity";

    private static final String PRESSURE_KEY_TEST_CASE_ID = "070101";

    private static final String TEST_CASE_RESULT_SUCCESS = "SUCCESS";

    private static final String TEST_CASE_RESULT_SKIP = "SKIP";

    /**
     * Set and read under synchronized(this) in performCheck and in the launch decision. startCheck
     * clears it without the lock before the worker thread exists.
     */
    public boolean mIsStopDetect;

    public final EngineerCallbackManager mEngineerCallbackManager = EngineerCallbackManager.getInstance();

    @Override
    public String getKey() {
        Log.i(TAG, "getKey");
        // The key comes from the proxy's id, not from a fixed string as in the other items.
        return proxy.getId();
    }

    @Override
    public int getCheckType() {
        return super.getCheckType();
    }

    @Override
    public String getDescription() {
        Log.i(TAG, "getCustomViewName");
        // getDescription returns the fully qualified name of the custom view class rather than
        // display text.
        return PressureKeyBeforeCustomView.class.getName();
    }

    @Override
    public StringWrapper getTitle() {
        Log.i(TAG, "getTitleWrapper");
        return new StringWrapper.Builder(getContext(), R.string.item_pressure_key).build();
    }

    @Override
    public void startCheck() {
        Log.i(TAG, "startDetect");
        proxy.reset();
        mIsStopDetect = false;
        // startCheck returns at once, and all firmware reads and comparisons happen on this new
        // thread.
        new Thread(mStartRunnable).start();
    }

    @Override
    public void performCheck() {
        Log.i(TAG, "stopDetect");
        // The same monitor guards the launch in startDetectBusiness. If this block runs first, the
        // worker sees the flag and skips the launch. If the launch runs first, its listener
        // registration has already finished inside the lock, so the unregister here removes it.
        synchronized (this) {
            mIsStopDetect = true;
            mEngineerCallbackManager.unregisterListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onChangeToBackground");
    }

    @Override
    public void onChangeToForeground() {
        super.onChangeToForeground();
        Log.i(TAG, "onChangeToForeground");
    }

    @Override
    public void onResult(int resultCode, DiagnosisData diagnosisData) {
        Log.i(TAG, "onDetectComplete: result = " + resultCode);
        // The numeric result code is stored as its decimal string.
        diagnosisData.setDiagnosisResult(String.valueOf(resultCode));
        ErrorData errorData = new ErrorData();

        // ERROR1 means the chip ids did not match, ERROR2 means the firmware version was invalid
        // (and also sets a repair list), and ERROR3 covers a failed hardware test, a failed or
        // unmatched demo result, or a missing activity. An ErrorData object is added even in the
        // normal case, with nothing set on it.
        if (detectCase == DETECT_CASE_FW_COMPARE_ERROR1) {
            errorData.setErrorNo("t07010101");
        } else if (detectCase == DETECT_CASE_FW_COMPARE_ERROR2) {
            errorData.setErrorNo("t07010102");
            errorData.setRepairList("0701");
        } else if (detectCase == DETECT_CASE_FW_COMPARE_ERROR3) {
            errorData.setErrorNo("t07010103");
        } else {
            Log.i(TAG, "onDetectComplete: mDetectCase is normal");
        }
        diagnosisData.addErrorData(errorData);
    }

    @Override
    public void onResult(String testId, String result, String phenomenon) {
        Log.i(TAG, "onEngineerResult: testId = " + testId + ", result = "
                + result + ", phenomenon = " + phenomenon);

        // Unregistering first means only the first callback after a launch is handled.
        mEngineerCallbackManager.unregisterListener(this);

        // Three outcomes are possible. A matching id with result SUCCESS (any case) gives NORMAL.
        // A matching id with SKIP ends the check without reporting a result. Any other combination
        // falls through to ERROR3. For example, id "070101" with result "fail" reports INTERRUPT.
        if (PRESSURE_KEY_TEST_CASE_ID.equals(testId)) {
            if (TEST_CASE_RESULT_SUCCESS.equalsIgnoreCase(result)) {
                Log.i(TAG, "onEngineerResult: test pressure demo success, detect back normal");
                detectCase = DETECT_CASE_FW_COMPARE_NORMAL;
                reportDiagnosisResult(DiagnosisResult.NORMAL);
                return;
            } else if (TEST_CASE_RESULT_SKIP.equalsIgnoreCase(result)) {
                Log.i(TAG, "onEngineerResult: user back pressed, detect skip");
                finishCheck();
                return;
            } else {
                Log.e(TAG, "onEngineerResult: test result fail");
            }
        } else {
            Log.e(TAG, "onEngineerResult: testId not match");
        }

        Log.e(TAG, "onEngineerResult: interrupt cause by test pressure demo fail");
        detectCase = DETECT_CASE_FW_COMPARE_ERROR3;
        reportDiagnosisResult(DiagnosisResult.INTERRUPT);
    }

    @Override
    public boolean isCheckable() {
        // Support depends only on the helper's flag, whatever the firmware helper could read.
        boolean isSupport = OplusMiscHelper.isSupportPressureKey();
        Log.i(TAG, "isSupport = " + isSupport);
        return isSupport;
    }

    public final Runnable mStartRunnable = new Runnable() {
        @Override
        public void run() {
            startDetectBusiness();
        }
    };

    public final void startDetectBusiness() {
        String localVersion = OplusMiscHelper.readPressureKeyLocalFwVersion();
        Log.i(TAG, "startDetectBusiness: localFwVersion = " + localVersion);
        String localFwIc = OplusMiscHelper.readPressureLocalKeyFwIc();
        Log.i(TAG, "startDetectBusiness: localFwIc = " + localFwIc);
        String fwVersion = PressureKeyFwDataHelper.getInstance().readFwVersion();
        Log.i(TAG, "startDetectBusiness: fwVersion = " + fwVersion);
        String fwIc = PressureKeyFwDataHelper.getInstance().readChipId();
        Log.i(TAG, "startDetectBusiness: fwIc = " + fwIc);

        // An empty local chip id fails even when the other id is also empty. A null fwIc fails
        // because equals returns false.
        if (TextUtils.isEmpty(localFwIc) || !localFwIc.equals(fwIc)) {
            Log.e(TAG, "startDetectBusiness: interrupt cause by error1 readFwIc compare fail");
            detectCase = DETECT_CASE_FW_COMPARE_ERROR1;
            reportDiagnosisResult(DiagnosisResult.INTERRUPT);
            return;
        }

        // The test is a substring match, so fwVersion "1 0 0 0 2" fails even when localVersion is
        // identical. Matching values such as "1 2 3" and "1 2 3" pass.
        if (TextUtils.isEmpty(fwVersion) || TextUtils.isEmpty(localVersion)
                || fwVersion.contains("0 0 0") || fwVersion.contains("255 255 255")
                || !fwVersion.equals(localVersion)) {
            Log.e(TAG, "startDetectBusiness: interrupt cause by error2 fwVersion is invalid");
            detectCase = DETECT_CASE_FW_COMPARE_ERROR2;
            reportDiagnosisResult(DiagnosisResult.INTERRUPT);
            return;
        }

        // Reached only after both comparisons pass.
        boolean result = PressureKeyFwDataHelper.getInstance().isPassHwTest();
        Log.i(TAG, "startDetectBusiness: isPassHwTest = " + result);
        if (result) {
            Log.i(TAG, "startDetectBusiness: hard ware detect pass, start pressure demo activity");
            // Holding this lock across the launch and registration is what lets performCheck
            // reliably cancel or unregister.
            synchronized (this) {
                if (!mIsStopDetect) {
                    startPressureDemoActivity();
                } else {
                    Log.w(TAG, "startDetectBusiness: detect already stopped");
                }
            }
        } else {
            Log.e(TAG, "startDetectBusiness: interrupt cause by hw test fail");
            detectCase = DETECT_CASE_FW_COMPARE_ERROR3;
            reportDiagnosisResult(DiagnosisResult.INTERRUPT);
        }
    }

    private void startPressureDemoActivity() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(
                PRESSURE_KEY_ENGINEER_PACKAGE_NAME, PRESSURE_KEY_ENGINEER_ACTIVITY_NAME));
        // NEW_TASK lets startActivity run from a context that is not an activity, and CLEAR_TASK
        // clears any existing task of the target before it starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The extra carries the same test id that onResult later requires in testId.
        intent.putExtra("diagnostic_id", PRESSURE_KEY_TEST_CASE_ID);

        CommonUtils.addLaunchedApp(PRESSURE_KEY_ENGINEER_PACKAGE_NAME);

        try {
            getContext().startActivity(intent);
            // The listener is registered only after a successful start. On
            // ActivityNotFoundException nothing is registered and INTERRUPT is reported.
            mEngineerCallbackManager.registerListener(this);
            Log.i(TAG, "startPressureDemoActivity: start PressureDemoActivity success");
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startPressureDemoActivity: exception = " + e.getMessage());
            // A missing demo activity is reported with the same ERROR3 stage as a failed hardware
            // test.
            detectCase = DETECT_CASE_FW_COMPARE_ERROR3;
            reportDiagnosisResult(DiagnosisResult.INTERRUPT);
        }
    }
}
