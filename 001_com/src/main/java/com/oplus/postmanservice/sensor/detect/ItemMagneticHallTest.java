/*
 * Runs the magnetic hall check by handing it to an external engineering-mode activity and waiting
 * for its verdict. startCheck resets the proxy and launches the activity with a diagnostic id.
 * After a successful launch the item registers with the shared EngineerCallbackManager. Its
 * onResult callback unregisters the item and maps the returned result to NORMAL, a plain finish,
 * or INTERRUPT. onResult(int, DiagnosisData) then records the final code and adds an error entry
 * for INTERRUPT.
 */
package com.oplus.postmanservice.sensor.detect;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;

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

public class ItemMagneticHallTest extends RealtimeForegroundDetection implements IEngineerResultListener {
    /**
     * Registering with this instance is what routes results from the engineering activity into
     * this item's onResult.
     */
    public final EngineerCallbackManager callbackManager = EngineerCallbackManager.getInstance();

    public final void startMagneticHallTestActivity() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.oplus.engineermode",
                "com.oplus.engineermode.sensor.hall.MagneticDetectHallEffectTestActivity"));
        // NEW_TASK lets the start work from a non-Activity context. CLEAR_TASK makes the activity
        // open in a freshly cleared task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // onResult checks for this same id, so a result carrying any other id is treated as a
        // failure.
        intent.putExtra("diagnostic_id", "071101");
        // The package is recorded as launched before the start is attempted, even when the start
        // then fails.
        CommonUtils.addLaunchedApp("com.oplus.engineermode");
        try {
            getContext().startActivity(intent);
            // The listener is registered only after a successful start. If the activity is
            // missing, nothing is registered and INTERRUPT is reported.
            callbackManager.registerListener(this);
            Log.i("ItemMagneticHallTest", "startMagneticHallTestActivity: start MagneticTestActivity success");
        } catch (ActivityNotFoundException e) {
            Log.e("ItemMagneticHallTest", "startMagneticHallTestActivity: exception = " + e.getMessage());
            reportDiagnosisResult(DiagnosisResult.INTERRUPT);
        }
    }

    @Override
    public void onResult(String testId, String result, String RegisterPhenomenon) {
        Log.i("ItemMagneticHallTest", "onEngineerResult: testId = " + testId + ", result = " + result + ", phenomenon = " + RegisterPhenomenon);
        // Unregisters first, so each launch accepts a single result, whatever it contains.
        callbackManager.unregisterListener(this);
        if ("071101".equals(testId)) {
            // Results are matched case-insensitively. "success" or "SUCCESS" gives NORMAL, "skip"
            // finishes with no verdict, and anything else, including null, falls through to
            // INTERRUPT.
            if ("SUCCESS".equalsIgnoreCase(result)) {
                Log.i("ItemMagneticHallTest", "onEngineerResult: magnetic hall test success, detect back normal");
                reportDiagnosisResult(DiagnosisResult.NORMAL);
                return;
            } else if ("SKIP".equalsIgnoreCase(result)) {
                Log.i("ItemMagneticHallTest", "onEngineerResult: user back pressed, detect skip");
                // Skip ends the check through finishCheck without reporting a diagnosis result.
                finishCheck();
                return;
            } else {
                Log.e("ItemMagneticHallTest", "onEngineerResult: test result fail");
            }
        } else {
            Log.e("ItemMagneticHallTest", "onEngineerResult: testId not match");
        }
        Log.e("ItemMagneticHallTest", "onEngineerResult: interrupt cause by magnetic hall test fail");
        reportDiagnosisResult(DiagnosisResult.INTERRUPT);
    }

    @Override
    public void performCheck() {
        Log.i("ItemMagneticHallTest", "stopDetect");
        // Only unregisters. Nothing here closes the external activity.
        callbackManager.unregisterListener(this);
    }

    @Override
    public void startCheck() {
        Log.i("ItemMagneticHallTest", "startDetect");
        proxy.reset();
        startMagneticHallTestActivity();
    }

    @Override
    public String getKey() {
        Log.i("ItemMagneticHallTest", "getKey");
        // The key is whatever id the proxy carries, not a fixed string.
        return proxy.getId();
    }

    @Override
    public StringWrapper getTitle() {
        Log.i("ItemMagneticHallTest", "getTitleWrapper");
        return new StringWrapper.Builder(getContext(), 0).build();
    }

    @Override
    public int getCheckType() {
        return super.getCheckType();
    }

    @Override
    public void onResult(int result, DiagnosisData diagnosisData) {
        Log.i("ItemMagneticHallTest", "onDetectComplete: result = " + result);
        diagnosisData.setDiagnosisResult(String.valueOf(result));
        // Only INTERRUPT gets an error entry. Other codes carry just the result string.
        if (result == DiagnosisResult.INTERRUPT.getCodeInt()) {
            ErrorData errorData = new ErrorData();
            errorData.setErrorNo("t07110101");
            diagnosisData.addErrorData(errorData);
        }
    }

    @Override
    public boolean isCheckable() {
        // Support is decided by the platform helper, not by whether the engineering activity
        // exists. A missing activity shows up later as INTERRUPT.
        boolean isSupport = OplusMiscHelper.isSupportMagneticHall();
        Log.i("ItemMagneticHallTest", "isSupport = " + isSupport);
        return isSupport;
    }

    @Override
    public void onChangeToForeground() {
        super.onChangeToForeground();
        Log.i("ItemMagneticHallTest", "onChangeToForeground");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("ItemMagneticHallTest", "onChangeToBackground");
    }
}
