/*
 * Runs the pressure-key check in stages, driven by a custom view and an external demo activity.
 * startCheck only resets state, and the view then sends a dialog choice through onManualData. The
 * positive choice reads ch1 and ch2 from a JSON calibration file, parses them to floats and writes
 * them through PressureKeyFwDataHelper; the negative choice skips calibration. Both paths then
 * require the hardware test to have passed and, unless performCheck set detectStopped, launch the
 * demo activity and register for its engineering result. A failure at any step reports INTERRUPT,
 * which onResult(int, DiagnosisData) records with an error entry.
 */
package com.oplus.postmanservice.sensor.detect;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.oplus.postmanservice.android.api.OplusMiscHelper;
import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.engineer.EngineerCallbackManager;
import com.oplus.postmanservice.engineer.IEngineerResultListener;
import com.oplus.postmanservice.sensor.R;
import com.oplus.postmanservice.sensor.utils.PressureKeyFwDataHelper;
import com.oplus.postmanservice.sensor.view.PressureKeyAfterCustomView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class ItemPressureKeyAfter extends RealtimeForegroundDetection implements IEngineerResultListener {
    public final EngineerCallbackManager callbackManager = EngineerCallbackManager.getInstance();
    /**
     * Resolved once, when the class loads, from the product directory.
     */
    public static final String caliConfigPath = CommonUtils.getOplusProductDirectory().getPath() + "/res/engineermode/sidekey_cali_config.json";
    /**
     * Set by performCheck and cleared by startCheck. It keeps a dialog choice that arrives after a
     * stop from launching the demo activity.
     */
    public boolean detectStopped;

    public final void checkHwTestResult() {
        // A failed hardware test interrupts the check even after a stop. Only a passed test
        // consults detectStopped.
        boolean isPassHwTest = PressureKeyFwDataHelper.getInstance().isPassHwTest();
        Log.i("ItemPressureKeyAfter", "hwTest: isPassHwTest = " + isPassHwTest);
        if (isPassHwTest) {
            if (!detectStopped) {
                startPressureDemoActivity();
            } else {
                Log.w("ItemPressureKeyAfter", "hwTest: detect already stopped");
            }
        } else {
            Log.e("ItemPressureKeyAfter", "hwTest: interrupt cause by hw test fail");
            reportDiagnosisResult(DiagnosisResult.INTERRUPT);
        }
    }

    public final void handleNegativeClick() {
        Log.i("ItemPressureKeyAfter", "onClickNegative");
        // Declining calibration goes straight to the hardware-test gate and writes no
        // coefficients.
        checkHwTestResult();
    }

    public final void handlePositiveClick() {
        Log.i("ItemPressureKeyAfter", "onClickPositive");
        byte[] sideKeyCaliConfigBytes = null;
        File sideKeyCaliConfigFile = new File(caliConfigPath);
        // Any IOException, including a missing file, leaves the bytes null, and the check below
        // turns that into INTERRUPT.
        try(FileInputStream sideKeyCaliConfigFis = new FileInputStream(sideKeyCaliConfigFile)) {
            sideKeyCaliConfigBytes = sideKeyCaliConfigFis.readAllBytes();
        } catch (IOException e) {
            Log.e("ItemPressureKeyAfter", "sidekey_cali_config file is not exists " + CommonUtils.getOplusProductDirectory().getPath());
        }
        if (sideKeyCaliConfigBytes == null) {
            Log.e("ItemPressureKeyAfter", "onClickPositive: interrupt cause by read sidekey_cali_config file is null");
            reportDiagnosisResult(DiagnosisResult.INTERRUPT);
            return;
        }
        // The bytes are decoded as UTF-8 and trimmed before parsing, so surrounding whitespace or
        // a trailing newline does not matter.
        String jsonContent = new String(sideKeyCaliConfigBytes, StandardCharsets.UTF_8);
        Log.i("ItemPressureKeyAfter", "onClickPositive: readVendorFile sideKeyCaliConfig = " + jsonContent);
        float[] caliCoef = null;
        try {
            Gson gson = new Gson();
            SideKeyCaliConfig sideKeyCaliConfig = gson.fromJson(jsonContent.trim(), SideKeyCaliConfig.class);
            Log.i("ItemPressureKeyAfter", "onClickPositive: sideKeyCaliConfigEntity = " + sideKeyCaliConfig.toString());
            // Both channel values are JSON strings parsed as floats, so {"ch1":"1.25","ch2":"0.8"}
            // gives {1.25f, 0.8f}. A missing key leaves its field null and Float.parseFloat
            // throws. Non-numeric text throws too, and so does an empty file, which Gson maps to a
            // null object. Each of these ends in INTERRUPT through the catch.
            caliCoef = new float[]{Float.parseFloat(sideKeyCaliConfig.mCh1), Float.parseFloat(sideKeyCaliConfig.mCh2)};
        } catch (Exception e) {
            Log.e("ItemPressureKeyAfter", "onClickPositive: interrupt cause by exception = " + e.getMessage());
            reportDiagnosisResult(DiagnosisResult.INTERRUPT);
            return;
        }
        // Only a successful write leads on to the hardware-test gate. A failed write interrupts
        // before the demo activity is reached.
        boolean isWriteSuccess = PressureKeyFwDataHelper.getInstance().writeCaliCoefs(caliCoef);
        Log.i("ItemPressureKeyAfter", "onClickPositive: isWriteSuccess = " + isWriteSuccess);
        if (!isWriteSuccess) {
            Log.e("ItemPressureKeyAfter", "onClickPositive: interrupt cause by write cali coefs fail");
            reportDiagnosisResult(DiagnosisResult.INTERRUPT);
            return;
        }
        checkHwTestResult();
    }

    public final void startPressureDemoActivity() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.oplus.engineermode",
                "com.ndt.sidekey.sidekeydemo.DemoActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // onResult matches this id, and any other id counts as a failure.
        intent.putExtra("diagnostic_id", "070102");
        CommonUtils.addLaunchedApp("com.oplus.engineermode");
        try {
            getContext().startActivity(intent);
            // The listener is registered only after a successful start. If the activity is
            // missing, INTERRUPT is reported.
            callbackManager.registerListener(this);
            Log.i("ItemPressureKeyAfter", "startPressureDemoActivity: start PressureDemoActivity success");
        } catch (ActivityNotFoundException e) {
            Log.e("ItemPressureKeyAfter", "startPressureDemoActivity: exception = " + e.getMessage());
            reportDiagnosisResult(DiagnosisResult.INTERRUPT);
        }
    }

    @Override
    public void onResult(String testId, String result, String RegisterPhenomenon) {
        Log.i("ItemPressureKeyAfter", "onEngineerResult: testId = " + testId + ", result = " + result + ", phenomenon = " + RegisterPhenomenon);
        // Unregisters before looking at the result, so one launch yields at most one verdict.
        callbackManager.unregisterListener(this);
        if ("070102".equals(testId)) {
            if ("SUCCESS".equalsIgnoreCase(result)) {
                Log.i("ItemPressureKeyAfter", "onEngineerResult: test pressure demo success, detect back normal");
                reportDiagnosisResult(DiagnosisResult.NORMAL);
                return;
            } else if ("SKIP".equalsIgnoreCase(result)) {
                Log.i("ItemPressureKeyAfter", "onEngineerResult: user back pressed, detect skip");
                finishCheck();
                return;
            } else {
                Log.e("ItemPressureKeyAfter", "onEngineerResult: test result fail");
            }
        } else {
            Log.e("ItemPressureKeyAfter", "onEngineerResult: testId not match");
        }
        Log.e("ItemPressureKeyAfter", "onEngineerResult: interrupt cause by test pressure demo fail");
        reportDiagnosisResult(DiagnosisResult.INTERRUPT);
    }

    @Override
    public void performCheck() {
        Log.i("ItemPressureKeyAfter", "stopDetect");
        // Marks the run stopped, so a later dialog click cannot open the demo activity, and drops
        // any pending registration.
        detectStopped = true;
        callbackManager.unregisterListener(this);
    }

    @Override
    public void startCheck() {
        Log.i("ItemPressureKeyAfter", "startDetect");
        // Unlike the hall item, nothing is launched here. The flow starts only when the view
        // reports a dialog choice.
        proxy.reset();
        detectStopped = false;
    }

    @Override
    public String getKey() {
        Log.i("ItemPressureKeyAfter", "getKey");
        return proxy.getId();
    }

    @Override
    public String getDescription() {
        Log.i("ItemPressureKeyAfter", "getCustomViewName");
        // Names the view whose dialog choice comes back through onManualData.
        return PressureKeyAfterCustomView.class.getName();
    }

    @Override
    public StringWrapper getTitle() {
        Log.i("ItemPressureKeyAfter", "getTitleWrapper");
        return new StringWrapper.Builder(getContext(), R.string.item_pressure_key).build();
    }

    @Override
    public int getCheckType() {
        return super.getCheckType();
    }

    @Override
    public void onResult(int result, DiagnosisData diagnosisData) {
        Log.i("ItemPressureKeyAfter", "onDetectComplete: result = " + result);
        diagnosisData.setDiagnosisResult(String.valueOf(result));
        // Only INTERRUPT adds the error entry. NORMAL carries just the result string.
        if (result == DiagnosisResult.INTERRUPT.getCodeInt()) {
            ErrorData errorData = new ErrorData();
            errorData.setErrorNo("t07010201");
            diagnosisData.addErrorData(errorData);
        }
    }

    @Override
    public boolean isCheckable() {
        boolean isSupport = OplusMiscHelper.isSupportPressureKey();
        Log.i("ItemPressureKeyAfter", "isSupport = " + isSupport);
        return isSupport;
    }

    @Override
    public void onManualData(ManuCheckData manuCheckData) {
        super.onManualData(manuCheckData);
        HashMap<String, Object> data = manuCheckData.data;
        if (data != null) {
            // The value is cast to int, so it must arrive as an Integer. It is compared with the
            // platform button constants, where BUTTON_POSITIVE is -1 and BUTTON_NEGATIVE is -2.
            Object onClickResult = data.get("on_click_dialog_options");
            if (onClickResult != null && (int) onClickResult == DialogInterface.BUTTON_POSITIVE) {
                Log.i("ItemPressureKeyAfter", "onUpdateCheck: onClick positive");
                handlePositiveClick();
            } else if (onClickResult != null && (int) onClickResult == DialogInterface.BUTTON_NEGATIVE) {
                Log.i("ItemPressureKeyAfter", "onUpdateCheck: onClick negative");
                handleNegativeClick();
            } else {
                // A missing key or any other button, such as neutral, is only logged and changes
                // nothing.
                Log.w("ItemPressureKeyAfter", "onUpdateCheck: enter else branch");
            }
        }
    }

    @Override
    public void onChangeToForeground() {
        super.onChangeToForeground();
        Log.i("ItemPressureKeyAfter", "onChangeToForeground");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("ItemPressureKeyAfter", "onChangeToBackground");
    }

    /**
     * Gson target for the calibration file. The JSON keys ch1 and ch2 map to string fields, and
     * handlePositiveClick parses them itself.
     */
    public static class SideKeyCaliConfig {
        @SerializedName("ch1")
        public String mCh1;
        @SerializedName("ch2")
        public String mCh2;

        @Override
        public String toString() {
            return "SideKeyCaliConfig{" +
                    "mCh1=" + mCh1 +
                    ", mCh2=" + mCh2 +
                    '}';
        }
    }
}
