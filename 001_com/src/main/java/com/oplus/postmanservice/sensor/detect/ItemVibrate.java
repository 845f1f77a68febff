/*
 * Runs the vibration check. startCheck picks a backend (the system Vibrator or a linear motor with
 * a waveform effect) and creates a handler. A manual-data message with vibrate_action 0 then
 * restarts a 100-step progress ticker and starts vibrating. Each tick sends update_progress to the
 * proxy, and after the last step cancelVibrate stops the motor and sends stop_progress.
 * performCheck and onDestroy take the same cancel path. onResult adds an error entry only on
 * linear-motor builds that are not V4.
 */
package com.oplus.postmanservice.sensor.detect;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.oplus.os.LinearmotorVibrator;
import com.oplus.os.WaveformEffect;
import com.oplus.postmanservice.android.api.DevicesFeatureOptions;
import com.oplus.postmanservice.common.utils.FeatureUtils;
import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.sensor.R;
import com.oplus.postmanservice.sensor.view.VibrateCustomView;

import java.util.HashMap;

public class ItemVibrate extends RealtimeForegroundDetection {
    private static final String TAG = "VibrateItem";
    public Vibrator vibrator = null;
    /**
     * In the Vibrator pattern API, values alternate between wait and on durations: wait 500 ms,
     * vibrate 1000 ms, wait 500 ms. With repeat index 0 the cycle loops until it is cancelled.
     */
    public static final long[] vibratePattern = {500, 1000, 500};
    public WaveformEffect waveformEffect;
    public LinearmotorVibrator linearMotorVibrator;
    public Handler handler;
    /**
     * Counts ticker steps from 0 to 100 and is reset on each start request.
     */
    public int progress;
    private static final int ACTION_VIBRATE_MSG = 0;

    @Override
    public String getKey() {
        return "item_vibrate";
    }

    @Override
    public String getDescription() {
        return VibrateCustomView.class.getName();
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.cat_vibrate_label).build();
    }

    @Override
    public void onResult(int resultCode, DiagnosisData diagnosisData) {
        diagnosisData.setDiagnosisResult(String.valueOf(resultCode));
        boolean isQcomVibrator = FeatureUtils.hasFeatureForOplus(
                "oplus.software.vibrator_qcom_lmvibrator")
                || FeatureUtils.hasFeatureForOplus("oplus.software.vibrator_lmvibrator");
        boolean isLmVibratorV4 = DevicesFeatureOptions.isLinearVibratorV4();
        if (resultCode == DiagnosisResult.ABNORMAL.getCodeInt()) {
            // Error data is added only when the result is ABNORMAL, at least one linear-motor
            // feature is present and the device is not V4. All other abnormal cases just log.
            if (!isQcomVibrator || isLmVibratorV4) {
                Log.d(TAG, "Detect Vibrator Abnormal");
            } else {
                Log.d(TAG, "Detect LmVibrator Abnormal");
                ErrorData errorData = new ErrorData();
                errorData.setErrorNo("t12020105");
                errorData.setRepairList("1202");
                diagnosisData.addErrorData(errorData);
            }
        }
    }

    @Override
    public boolean isCheckable() {
        // This call also assigns the vibrator field as a side effect. Either feature flag makes
        // the item checkable even if hasVibrator returns false.
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        boolean isFeature = FeatureUtils.hasFeatureForOplus(
                "oplus.software.vibrator_qcom_lmvibrator") ||
                FeatureUtils.hasFeatureForOplus("oplus.software.vibrator_lmvibrator");
        return  isFeature || vibrator.hasVibrator();
    }

    @Override
    public void startCheck() {
        proxy.reset();
        initVibrator();
        handler = new MyHandler(this);
        progress = 0;
    }

    public final void initVibrator() {
        boolean isQcom = FeatureUtils.hasFeatureForOplus(
                "oplus.software.vibrator_qcom_lmvibrator");
        Log.d(TAG, "Has oplus.software.vibrator_qcom_lmvibrator feature = " + isQcom);
        if (!isQcom) {
            boolean isFeature = FeatureUtils.hasFeatureForOplus(
                    "oplus.software.vibrator_lmvibrator");
            Log.d(TAG, "Has oplus.software.vibrator_lmvibrator feature = " + isFeature);
            // After this step isQcom is true unless the lmvibrator feature exists without the qcom
            // feature. Only that combination takes the linear-motor branch.
            isQcom = !isFeature;
        }
        if (isQcom) {
            Log.d(TAG, "init sys Vibrator");
            vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        } else {
            Log.d(TAG, "init sys LinearmotorVibrator");
            linearMotorVibrator = (LinearmotorVibrator) getContext().getSystemService("linearmotor");
            // Built once per initVibrator and reused so that cancelVibrate can cancel the same
            // effect.
            waveformEffect = new WaveformEffect.Builder()
                    .setEffectType(7).
                            setStrengthSettingEnabled(false).
                            setEffectStrength(2400).
                            setUsageHint(11).build();
        }
    }

    @Override
    public void performCheck() {
        cancelVibrate();
    }


    @Override
    public void onChangeToForeground() {

    }

    @Override
    public void onDestroy() {
        cancelVibrate();
    }

    @Override
    public void onManualData(ManuCheckData data) {
        super.onManualData(data);
        // Only action 0 starts the sequence. Clearing pending messages before sending a new one
        // keeps a repeated request from running two tickers at once.
        if (data.data != null && (int)data.data.get("vibrate_action") == 0) {
            progress = 0;
            handler.removeMessages(ACTION_VIBRATE_MSG);
            handler.sendEmptyMessage(ACTION_VIBRATE_MSG);
            startVibrate();
        }
    }

    public final void startVibrate() {
        Log.d(TAG, "start Vibrate");
        // The linear motor is tried first because isCheckable may already have set vibrator even
        // on builds that use the linear motor.
        if (linearMotorVibrator != null) {
            linearMotorVibrator.cancelVibrate(waveformEffect);
            linearMotorVibrator.vibrate(waveformEffect);
        } else if (vibrator != null) {
            vibrator.cancel();
            vibrator.vibrate(vibratePattern, 0);
        }

        ManuCheckData manuCheckData = new ManuCheckData();
        manuCheckData.code = 1;
        manuCheckData.data = new HashMap<>();
        // The key is sent with a null value, and its presence alone is the start signal.
        manuCheckData.data.put("start_progress", null);
        proxy.sendManualData(proxy.getId(), getKey(), manuCheckData);
    }

    public final void cancelVibrate() {
        Log.d(TAG, "cancel Vibrate");
        if (linearMotorVibrator != null) {
            linearMotorVibrator.cancelVibrate(waveformEffect);
        } else if (vibrator != null){
            vibrator.cancel();
        }
        // The handler is null if cancel runs before startCheck.
        if (handler != null) {
            handler.removeMessages(ACTION_VIBRATE_MSG);
        }

        ManuCheckData manuCheckData = new ManuCheckData();
        manuCheckData.code = 1;
        manuCheckData.data = new HashMap<>();
        manuCheckData.data.put("stop_progress", null);
        proxy.sendManualData(proxy.getId(), getKey(), manuCheckData);
    }

    public static class MyHandler extends StaticHandler<ItemVibrate> {
        public MyHandler(ItemVibrate host) {
            super(host);
        }

        @Override
        public void handleMessage(Message msg, ItemVibrate host) {
            switch (msg.what) {
                case ACTION_VIBRATE_MSG:
                    // Each message adds one step and reschedules itself 50 ms later. After 100
                    // ticks (about 5000 ms) the next message finds progress at 100 and cancels the
                    // vibration.
                    if (host.progress < 100) {
                        host.progress ++;
                        ManuCheckData manuCheckData = new ManuCheckData();
                        manuCheckData.code = 1;
                        manuCheckData.data = new HashMap<>();
                        manuCheckData.data.put("update_progress", host.progress);
                        host.proxy.sendManualData(host.proxy.getId(), host.getKey(), manuCheckData);
                        host.handler.sendEmptyMessageDelayed(ACTION_VIBRATE_MSG, 50);
                    } else {
                        host.cancelVibrate();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
