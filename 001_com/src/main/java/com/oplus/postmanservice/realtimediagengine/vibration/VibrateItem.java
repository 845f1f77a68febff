/*
 * Foreground vibration check. startDetect picks a vibrator backend and creates the progress
 * handler. A tap in VibrateCustomView arrives in onUpdateCheck with vibrate_action 0, which resets
 * progress, posts the first tick and starts vibrating. Each tick adds 1 to progress and publishes
 * it through CheckCategoryManager.onCheckDataChanged, then reposts itself after 50 ms, so the ring
 * fills in about five seconds. After 100, stopVibration halts the vibration, drops pending ticks
 * and publishes stop_progress; stopDetect and moving to the background call it too.
 */
package com.oplus.postmanservice.realtimediagengine.vibration;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.heytap.addon.c.c_2;
import com.heytap.addon.c.f;
import com.oplus.postmanservice.protocol.result.DiagnosisData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.realtimediagengine.sensor.ResourceIds;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.realtimediagengine.utils.FeatureUtils;
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper;
import com.oplus.postmanservice.realtimediagengine.view.check.ManuCheckData;
import com.oplus.postmanservice.utils.StaticHandler;

import java.util.HashMap;

public class VibrateItem extends RealtimeForegroundDetection {

    private static final String TAG = "VibrateItem";
    /**
     * Pattern for the system vibrator: wait 500 ms, vibrate 1000 ms, wait 500 ms. A repeat index
     * of 0 loops the pattern until it is cancelled.
     */
    private static final long[] VIBRATE_PATTERN = {500, 1000, 500};
    /**
     * These are set only on the linear motor path. A non-null linearMotorVibrator selects that
     * path in startVibration and stopVibration.
     */
    private f effect;
    private c_2 linearMotorVibrator;
    private Vibrator vibrator = null;
    private Handler progressHandler;
    private int progress;

    public VibrateItem(Context context, String checkItem) {
        super(context, checkItem);
    }

    @Override
    public String getKey() {
        return "item_vibrate";
    }

    @Override
    public TitleWrapper getTitleWrapper() {
        return new TitleWrapper.Builder(mContext, ResourceIds.string.cat_vibrate_label).build();
    }

    @Override
    protected void startDetect(String checkItem) {
        initVibrator();
        getResultCallback();

        progressHandler = new ProgressHandler(this);
        progress = 0;
    }

    @Override
    protected void stopDetect(String checkItem) {
        stopVibration();
    }

    @Override
    protected DiagnosisData onDetectComplete(int result) {
        DiagnosisData diagnosisData = mResult;
        if (result == NORMAL) {
            diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        } else if (result == TIMEOUT) {
            diagnosisData.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
        } else {
            diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        }
        return diagnosisData;
    }

    /**
     * The system Vibrator is used when the qcom feature is present, or when neither feature is
     * present. The linear motor is used only when the qcom feature is absent and the lmvibrator
     * feature is present. A true flag selects the system vibrator.
     */
    private void initVibrator() {
        boolean linearMotorVibratorSupport = FeatureUtils.hasFeatureForOplus(mContext, "oplus.software.vibrator_qcom_lmvibrator");
        Log.d(TAG, "Has oplus.software.vibrator_qcom_lmvibrator feature = " + linearMotorVibratorSupport);
        if (!linearMotorVibratorSupport) {
            linearMotorVibratorSupport = !FeatureUtils.hasFeatureForOplus(mContext, "oplus.software.vibrator_lmvibrator");
            Log.d(TAG, "Has oplus.software.vibrator_lmvibrator feature = " + !linearMotorVibratorSupport);
        }
        if (linearMotorVibratorSupport) {
            Log.d(TAG, "init sys Vibrator");
            vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        } else {
            Log.d(TAG, "init sys LinearmotorVibrator");
            linearMotorVibrator = new c_2(mContext);
            effect = new f.a_2().a(f.h).a();
        }
    }

    @Override
    protected void onChangeToBackground() {
        stopVibration();
    }

    @Override
    public String getCustomViewName() {
        return VibrateCustomView.class.getName();
    }

    @Override
    public boolean isSupportByDevice() {
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        return FeatureUtils.hasFeatureForOplus(mContext, "oplus.software.vibrator_qcom_lmvibrator")
                || FeatureUtils.hasFeatureForOplus(mContext, "oplus.software.vibrator_lmvibrator")
                || vibrator.hasVibrator();
    }

    @Override
    protected void onUpdateCheck(ManuCheckData checkData) {
        super.onUpdateCheck(checkData);
        if(checkData.extras == null) {
            return;
        }

        int action = (Integer) checkData.extras.get("vibrate_action");
        if (action == 0) {
            // start vibration
            progress = 0;
            progressHandler.sendEmptyMessage(0);
            startVibration();
        }
    }

    private void startVibration() {
        // On the linear motor path the effect is passed to b and then to a. On the system path,
        // any running vibration is cancelled before the looping pattern starts.
        if (linearMotorVibrator != null) {
            linearMotorVibrator.b(effect);
            linearMotorVibrator.a(effect);
        } else if (vibrator != null) {
            vibrator.cancel();
            vibrator.vibrate(VIBRATE_PATTERN, 0);
        }

        // Publishes start_progress with type 1, which VibrateCustomView.update handles by
        // disabling the button.
        ManuCheckData checkData = new ManuCheckData();
        checkData.type = 1;
        checkData.extras = new HashMap<>();
        checkData.extras.put("start_progress", null);
        CheckCategoryManager.getInstance(mContext.getApplicationContext()).onCheckDataChanged(
                getCategoryKey(), getKey(), checkData);
    }

    /**
     * Runs from stopDetect, from the background callback and from the final tick. The handler null
     * check covers calls made before startDetect.
     */
    private void stopVibration() {
        if (linearMotorVibrator != null) {
            linearMotorVibrator.b(effect);
        } else if (vibrator != null) {
            vibrator.cancel();
        }

        if(progressHandler != null) {
            // Removing message 0 ends the tick chain, so no further progress updates are
            // published.
            progressHandler.removeMessages(0);
        }

        // stop_progress tells the view to re-enable the button and clear the ring.
        ManuCheckData checkData = new ManuCheckData();
        checkData.type = 1;
        checkData.extras = new HashMap<>();
        checkData.extras.put("stop_progress", null);
        CheckCategoryManager.getInstance(mContext.getApplicationContext()).onCheckDataChanged(
                getCategoryKey(), getKey(), checkData);
    }

    /**
     * The VibrateItem is handed in as an argument to handleMessage rather than reached as an outer
     * instance.
     */
    private static class ProgressHandler extends StaticHandler {
        public ProgressHandler(VibrateItem vibrateItem) {
            super(vibrateItem);
        }

        @Override
        public void handleMessage(Message msg, Object vibrateItem) {
            updateProgress(msg, (VibrateItem) vibrateItem);
        }

        public void updateProgress(Message msg, VibrateItem vibrateItem) {
            int what = msg.what;
            if(what == 0) {
                // Progress steps 1..100, one step per 50 ms. The tick that publishes 100 makes the
                // button finish, and the next tick, 50 ms later, finds progress at 100 and stops
                // vibration.
                if(vibrateItem.progress < 100) {
                    vibrateItem.progress++;
                    ManuCheckData checkData = new ManuCheckData();
                    checkData.type = 1;
                    checkData.extras = new HashMap<>();
                    checkData.extras.put("update_progress", vibrateItem.progress);

                    CheckCategoryManager.getInstance(vibrateItem.mContext.getApplicationContext())
                            .onCheckDataChanged(vibrateItem.getCategoryKey(), vibrateItem.getKey(), checkData);

                    vibrateItem.progressHandler.sendEmptyMessageDelayed(0, 50);
                } else {
                    vibrateItem.stopVibration();
                }
            }
        }
    }
}
