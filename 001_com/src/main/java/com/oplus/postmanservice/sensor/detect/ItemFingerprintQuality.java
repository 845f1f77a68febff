/*
 * Runs the fingerprint image-quality check and turns its outcome into diagnosis codes and error
 * entries. startCheck picks one of three IFingerprintQualityTask implementations from the
 * fingerprint version and id, initialises it with this object as the callback, and either starts
 * capture at once or waits for a touch on the view. The task answers through onQualityResult and
 * onCalibrationResult, which store the unlock state and the serial-verify flag. onResult later
 * turns these, together with the broken-check count read at start, into error entries. While the
 * check runs the screen is put into a mode chosen by refresh rate, and performCheck or onDestroy
 * deinitialises the task and leaves that mode.
 */
package com.oplus.postmanservice.sensor.detect;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.FeatureUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.sensor.R;
import com.oplus.postmanservice.sensor.utils.FingerprintHelper;
import com.oplus.postmanservice.sensor.view.FingerprintCustomView;
import com.oplus.wrapper.os.ServiceManager;
import com.oplus.wrapper.os.SystemProperties;

import java.lang.reflect.Method;

public class ItemFingerprintQuality extends RealtimeForegroundDetection implements IFingerprintQualityCallback {

    public static final String[] QUALITY_MODELS = {"b_goodix_5298G", "G_5298_GLASS"};

    // mBrokenResult 达到该值时上报该项异常
    private static final int RELIABALE_RESULT_KEY = 3;

    private static final String TAG = "ItemFingerprintQuality";

    /**
     * Static, so every instance and every enter or exit call share this one token.
     */
    private static final IBinder PS_MODE_TOKEN = new Binder();

    /**
     * Argument last passed to enterPsModeOnRate with enter true; 0 means no mode is active, which
     * lets exitPsMode skip the service call.
     */
    private int psModeRate = 0;

    public IFingerprintQualityTask qualityTask;
    public String fingerprintId;
    /**
     * Starts true so that no serial-verify error is added unless onCalibrationResult reports
     * false.
     */
    public boolean snResult = true;
    /**
     * Read in startCheck from a system property, 0 when the property is unset.
     */
    public int brokenResult = 0;
    /**
     * Set to 1 by onQualityResult when the boot device state is "unlocked", otherwise 0; onResult
     * adds an error entry for 1.
     */
    public int unlockedState = 0;
    /**
     * Events triggered by device touch panel:
     * If manual detection is supported, one mode is to touch the panel to trigger the judgment
     */
    public boolean touchTriggered;

    /**
     * Calls enterPSModeOnRateWithToken on the screen mode service via reflection.
     */
    public static void enterPsModeOnRate(boolean enter, int rate) {
        // Failures in the service lookup or the reflection are only logged, so the caller gets no
        // sign that the mode was not entered. Each call passes the same Binder as the token.
        try {
            IBinder binder = ServiceManager.getService("oplusscreenmode");
            Class<?> stub = Class.forName("com.oplus.screenmode.IOplusScreenMode$Stub");
            Method asInterface = stub.getMethod("asInterface", IBinder.class);
            Object service = asInterface.invoke(null, binder);
            Method enterPSMode = service.getClass().getDeclaredMethod("enterPSModeOnRateWithToken",
                    boolean.class, int.class, IBinder.class);
            enterPSMode.invoke(service, enter, rate, PS_MODE_TOKEN);
            Log.v(TAG, "enterPSModeOnRateWithToken enter:" + enter + " rate:" + rate);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Whether the default display supports the given refresh rate.
     */
    public static boolean hasRefreshRate(Context ctx, int rateValue) {
        DisplayManager displayManager = (DisplayManager) ctx.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager == null) {
            return false;
        }
        Display primaryDisplay = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        if (primaryDisplay == null) {
            return false;
        }
        Display.Mode[] supportedModes = primaryDisplay.getSupportedModes();
        if (supportedModes == null) {
            return false;
        }
        for (Display.Mode mode : supportedModes) {
            // Compares within 0.1 Hz, so a mode reported as, for example, 119.98 counts as 120.
            if (Math.abs(mode.getRefreshRate() - rateValue) < 0.1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Because && binds tighter than ||, the "G_" prefix applies only to the _G5, _G6 and _G6_7.0
     * suffixes; an id ending in "_G7" matches with any prefix, so "X_G7" is true while "X_G5" is
     * false. fingerprintId must be non-null, which startCheck checks before calling.
     */
    public final boolean isGoodixG5Series() {
        return fingerprintId.startsWith("G_") && (fingerprintId.endsWith("_G5")
                || fingerprintId.endsWith("_G6") || fingerprintId.endsWith("_G6_7.0")) || fingerprintId.endsWith("_G7");
    }

    public final void vibrate() {
        VibratorManager vb = (VibratorManager) getContext().getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
        Vibrator defaultVibrator = vb.getDefaultVibrator();
        // One 50 ms pulse at the default amplitude, played only when a capture passes.
        VibrationEffect vibrationEffect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
        defaultVibrator.vibrate(vibrationEffect);
    }

    @Override
    public void onCalibrationResult(boolean snVerify) {
        snResult = snVerify;
        Log.d(TAG, "onFingerprintSnVerify mSnResult = " + snResult);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        Log.i(TAG, "onFingerprintIconTouch ");
        // 触摸触发模式下，收到ACTION_DOWN执行指纹采集
        if (event.getAction() == MotionEvent.ACTION_DOWN && touchTriggered) {
            // The null check covers touches that arrive before startCheck has created a task.
            if (qualityTask != null) {
                qualityTask.triggerGetQuality();
            }
        }
    }

    private void exitPsMode() {
        // Resetting to 0 makes a second call a no-op, so performCheck followed by onDestroy asks
        // the service to leave the mode only once.
        if (psModeRate != 0) {
            enterPsModeOnRate(false, psModeRate);
            psModeRate = 0;
        }
    }

    @Override
    public void performCheck() {
        if (qualityTask != null) {
            qualityTask.deinit();
        }
        exitPsMode();
    }

    @Override
    public void startCheck() {
        proxy.reset();
        fingerprintId = FingerprintHelper.getFingerprintId();
        Log.i(TAG, "mFingerprintID = " + fingerprintId);

        brokenResult = SystemProperties.getInt("persist.vendor.fingerprint.side.broken.check",0);
        Log.i(TAG, "fingerprint mBrokenResult = " + brokenResult);

        // Branch order matters: the version check wins over the id check, and only these first two
        // branches set touchTriggered; the legacy branch leaves it unchanged, so on a new instance
        // that task starts capture itself below.
        if (FingerprintHelper.isUffVersion()) {
            Log.v(TAG, "LegacyUffFingerprintQualityTask enter");
            qualityTask = new DetectUffFingerprintQuality(ContextUtils.getContext());
            touchTriggered = true;
        } else if (!TextUtils.isEmpty(fingerprintId) && isGoodixG5Series()) {
            qualityTask = new DetectGoodixG5FingerprintQuality(ContextUtils.getContext());
            touchTriggered = true;
        } else {
            Log.v(TAG, "LegacyFingerprintQualityTask enter");
            qualityTask = new DetectLegacyFingerprintQuality(ContextUtils.getContext());
        }

        // The task is initialised with this callback before any triggerGetQuality; in touch mode
        // the first capture waits for onTouchEvent instead.
        qualityTask.init(this, false);
        if (!touchTriggered) {
            qualityTask.triggerGetQuality();
        }

        // Entered after the task starts, and left again in performCheck and onDestroy through
        // exitPsMode.
        enterPsMode();
    }

    private void enterPsMode() {
        // Prefers 120 Hz over 90 Hz; when neither is supported no mode is entered and psModeRate
        // stays 0. The value passed is stored so exitPsMode leaves with the same argument.
        if (hasRefreshRate(ContextUtils.getContext(), 120)) {
            enterPsModeOnRate(true, 3);
            psModeRate = 3;
        } else if (hasRefreshRate(ContextUtils.getContext(), 90)) {
            enterPsModeOnRate(true, 1);
            psModeRate = 1;
        }
    }

    @Override
    public String getKey() {
        return proxy.getId();
    }

    @Override
    public String getDescription() {
        // Returns the class name of FingerprintCustomView rather than display text.
        return FingerprintCustomView.class.getName();
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.item_fingerprint_quality_label)
                .build();
    }

    @Override
    public void onResult(int result, DiagnosisData diagnosisData) {
        Log.v(TAG, "onDetectComplete : result = " + result);
        diagnosisData.setDiagnosisResult(String.valueOf(result));

        Log.i(TAG, "onDetectComplete : mBrokenResult = " + brokenResult + " mSnResult = " + snResult);
        // Up to three independent error entries can be added; brokenResult 4, snResult true and a
        // locked device give one entry, while brokenResult 0, snResult false and unlockedState 1
        // give two.
        if (brokenResult >= RELIABALE_RESULT_KEY) {
            ErrorData errorData = new ErrorData();
            errorData.setErrorNo("t10010103");
            diagnosisData.addErrorData(errorData);
        }

        if (!snResult) {
            ErrorData errorData = new ErrorData();
            errorData.setErrorNo("t10010104");
            diagnosisData.addErrorData(errorData);
        }

        if (unlockedState == 1) {
            ErrorData errorData = new ErrorData();
            errorData.setErrorNo("t10010102");
            diagnosisData.addErrorData(errorData);
        }
    }

    @Override
    public boolean isCheckable() {
        return FeatureUtils.hasFeature(getContext(), "android.hardware.fingerprint");
    }

    @Override
    public void onQualityResult(boolean result, int quality, int pass) {
        Log.i(TAG, "result = " + result + "，quality = " + quality + "，pass = " + pass);
        // A failed capture reports ABNORMAL and returns before the next capture is triggered and
        // before the device state is read.
        if (!result) {
            reportDiagnosisCode(DiagnosisResult.ABNORMAL.getCode());
            Log.e(TAG, "capture failed");
            return;
        }

        if (!touchTriggered) {
            // 触发判断
            qualityTask.triggerGetQuality();
        }

        // The boot device state is read on each successful callback, so unlockedState holds the
        // latest value when onResult uses it.
        String deviceState = SystemProperties.get("ro.boot.vbmeta.device_state", "");
        if ("unlocked".equals(deviceState)) {
            Log.e(TAG, "device is unlock");
            unlockedState = 1;
        } else {
            Log.e(TAG, "device is lock");
            unlockedState = 0;
        }
        // Only a quality of exactly 0 fails; any other value, negatives included, vibrates and
        // reports NORMAL.
        if (quality == 0) {
            reportDiagnosisCode(DiagnosisResult.ABNORMAL.getCode());
            Log.d(TAG, "quality test fail!  quality = " + 0);
        } else {
            Log.d(TAG, "quality test pass!");
            vibrate();
            reportDiagnosisCode(DiagnosisResult.NORMAL.getCode());
        }

        // On an unlocked device ABNORMAL is reported after the code above, so one callback can
        // report two codes; quality 40 on an unlocked device gives NORMAL, then ABNORMAL.
        if (unlockedState == 1) {
            reportDiagnosisCode(DiagnosisResult.ABNORMAL.getCode());
            Log.d(TAG, "onDetectComplete : errorData = " + deviceState);
        }
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        Log.d(TAG, "onViewAttachedToWindow");
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        Log.d(TAG, "onViewDetachedFromWindow");
    }

    @Override
    public void onChangeToForeground() {
        // Re-inits the existing task instead of creating a new one, restarts capture only in
        // automatic mode, and enters the screen mode again that onDestroy exited.
        if (qualityTask != null) {
            qualityTask.init(this, false);
            if (!touchTriggered) {
                qualityTask.triggerGetQuality();
            }
            enterPsMode();
        }
    }

    @Override
    public void onDestroy() {
        // Same cleanup as performCheck, and because exitPsMode clears psModeRate, running both
        // leaves the screen mode only once.
        if (qualityTask != null) {
            qualityTask.deinit();
        }
        exitPsMode();
    }
}
