package com.oplus.postmanservice.touchscreen.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.oplus.postmanservice.android.api.OplusTouchHelper;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.touchscreen.AutoTestResult;

public class TouchCapacityTestHelper {

    private static final String TAG = "TouchCapacityTestUtils";

    /**
     * Run a baseline test for the given id.
     *
     * @param id identifier used to invoke the underlying baseline test tool
     * @return AutoTestResult containing test information and result
     */
    public static AutoTestResult runBaselineTest(int id) {
        Log.i(TAG, "baselineTest id = " + id);
        AutoTestResult result = new AutoTestResult();
        // The panel tool returns a text report, and that text alone decides the result set below.
        String baselineInfo = OplusTouchHelper.getInstance().baselineTest(id);
        Log.i(TAG, "baselineTest = " + baselineInfo);
        // A null or empty report leaves the result as constructed, with no info and no result set
        // here. Only a report containing "0 error" with no digit before it is marked NORMAL; any
        // other text keeps the info but sets no result.
        if (!TextUtils.isEmpty(baselineInfo)) {
            try {
                result.setTestInfo(baselineInfo);
                if (baselineInfo.matches("(?s).*(?<!\\d)0 error.*")) {
                    result.setTestResult(DiagnosisResult.NORMAL);
                }
            } catch (Exception e) {
                // On an exception the exception text replaces the report, and the result is forced
                // to ABNORMAL.
                result.setTestInfo(e.toString());
                result.setTestResult(DiagnosisResult.ABNORMAL);
            }
        }
        Log.i(TAG, "baselineTest result = " + result);
        return result;
    }

    /**
     * Run the aging baseline test by setting tp auto test mode then executing baseline test.
     *
     * @param id identifier used to invoke the underlying baseline test tool
     * @return AutoTestResult containing test information and result
     */
    public static AutoTestResult runAgingBaselineTest(int id) {
        // The aging mode is switched on before the baseline runs. The baseline runs even if the
        // mode switch reports failure.
        setTpAutoTestMode(id, "2");
        return runBaselineTest(id);
    }

    /**
     * Enable the screen-off baseline test mode for a specific touch panel id.
     *
     * @param id identifier for the touch panel or device
     * @return true if the enable operation succeeded, false otherwise
     */
    public static boolean enableScreenOffTest(int id) {
        Log.i(TAG, "enableScreenOffBaselineTest id = " + id);
        return OplusTouchHelper.getInstance().enableBlackScreenTest(id);
    }

    /**
     * Query the lcm frequency setting from system settings.
     *
     * @param context context to resolve content resolver
     * @return frequency value or 0 if invalid context
     */
    public static int queryLcmFrequency(Context context) {
        // A null context yields 0, the same value as an unset setting, so callers cannot tell the
        // two cases apart.
        if (context == null) {
            Log.e(TAG, "queryLcmFrequencySetting: context is null");
            return 0;
        }
        // Get value of setting oplus_customize_screen_refresh_rate
        int freq = Settings.Secure.getInt(context.getContentResolver(),
                "oplus_customize_screen_refresh_rate", 0);
        Log.i(TAG, "queryLcmFrequencySetting: query frequency = " + freq);
        return freq;
    }

    /**
     * Update and persist the lcm frequency setting to system settings.
     *
     * @param frequency new frequency value to write into Settings.Secure
     */
    public static void updateLcmFrequency(int frequency) {
        // This writes through the context from ContextUtils rather than one passed by the caller.
        // A failed write is only logged, so callers get no signal.
        boolean isSuccess = Settings.Secure.putInt(ContextUtils.getContext()
                .getContentResolver(), "oplus_customize_screen_refresh_rate", frequency);
        Log.i(TAG, "updateLCMFrequencySetting: rate = " + frequency + ", isSuccess = " + isSuccess);
    }

    /**
     * Run the black-screen test (screen-off baseline test) for the given id.
     *
     * @param id identifier used to invoke the underlying black screen test tool
     * @return AutoTestResult containing test information and result
     */
    public static AutoTestResult runBlackScreenTest(int id) {
        Log.i(TAG, "screenOffBaselineTest id = " + id);
        AutoTestResult result = new AutoTestResult();
        String blackScreenInfo = OplusTouchHelper.getInstance().blackScreenTest(id);
        Log.i(TAG, "blackScreenTest = " + blackScreenInfo);
        // This follows the same rule as the baseline test, but there is no exception guard around
        // the result update.
        if (!TextUtils.isEmpty(blackScreenInfo)) {
            result.setTestInfo(blackScreenInfo);
            if (blackScreenInfo.matches("(?s).*(?<!\\d)0 error.*")) {
                result.setTestResult(DiagnosisResult.NORMAL);
            }
        }
        Log.i(TAG, "blackScreenTest result = " + result);
        return result;
    }

    /**
     * Set the TP auto test mode for a specified id.
     *
     * @param id  identifier of the touch panel/device
     * @param mode mode string to set (e.g. aging test mode)
     * @return true if operation succeeded (ret > 0), false otherwise
     */
    public static boolean setTpAutoTestMode(int id, String mode) {
        Log.i(TAG, "setTPAutoTestMode id = " + id + ", state = " + mode);
        int ret = OplusTouchHelper.getInstance().setTPAgingMode(id, mode);
        // Only a positive return counts as success; zero and negative values are failures.
        return ret > 0;
    }
}
