/*
 * Counts magnetic-field events whose three axes are all non-zero, and reports NORMAL once three
 * such events have arrived. startCheck builds a SensorCheckHelper whose listener updates
 * mValidDataCount under lock and reports through the proxy's result callback. A helper timeout or
 * a missing sensor reports ABNORMAL instead. onResult then stores the reported code, and
 * isCheckable gates the item on the compass system feature.
 */
package com.oplus.postmanservice.sensor.detect;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.util.Log;

import com.oplus.postmanservice.common.utils.FeatureUtils;
import com.oplus.postmanservice.detect.realtime.checkitem.ICheckResultCallback;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeBackgroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.sensor.R;
import com.oplus.postmanservice.sensor.utils.SensorCheckHelper;

/**
 * 磁力计后台自动检测
 */
public class ItemMSensor extends RealtimeBackgroundDetection {
    public SensorCheckHelper sensorHelper;

    /**
     * Guards mValidDataCount for both the reset path and the increment path.
     */
    public final Object lock = new Object();

    // 记录过程值数量
    public int mValidDataCount = 0;

    private void resetValidDataCount() {
        synchronized (lock) {
            mValidDataCount = 0;
        }
    }

    private void incrementValidDataCount() {
        synchronized (lock) {
            mValidDataCount++;
        }
    }

    @Override
    public void performCheck() {
        // Resets the count before stopping, so a later run starts from zero.
        resetValidDataCount();
        if (sensorHelper != null) {
            sensorHelper.stopListening();
        }
    }

    @Override
    public void startCheck() {
        Log.i("MSensorItem", "startDetect: ");
        resetValidDataCount();
        // The callback is captured once, so the listener reports to the one held at start time.
        ICheckResultCallback callback = proxy.getResultCallback();
        sensorHelper = new SensorCheckHelper(
                getContext(),
                Sensor.TYPE_MAGNETIC_FIELD,
                new SensorCheckHelper.SensorCheckHelperListener() {
                    @Override
                    public void onTimeout() {
                        Log.w("MSensorItem", "check sensor:MSensor timeout! set Error Result!");
                        // On timeout the result is ABNORMAL and the sensor is released.
                        callback.onResult(DiagnosisResult.ABNORMAL.getCodeInt());
                        sensorHelper.stopListening();
                    }

                    @Override
                    public void onSensorEvent(SensorEvent sensorEvent) {
                        Log.i("MSensorItem", "onSensorCheck: ");
                        float[] floats = sensorEvent.values;
                        // 过程值 1e-08f 为误差基准
                        if (floats != null && floats.length >= 3) {
                            // Each axis must exceed the threshold in absolute value. A reading of
                            // (0.0, 25.3, -40.1) is not counted, because one axis is zero.
                            if (Math.abs(floats[0]) > 1e-08f && Math.abs(floats[1]) > 1e-08f && Math.abs(floats[2]) > 1e-08f) {
                                incrementValidDataCount();
                                Log.i("MSensorItem", "mValidDataCount = " + mValidDataCount);
                            }
                        }
                        // This is checked after every event, so NORMAL is reported and listening
                        // stops as soon as the third qualifying event arrives. Events with fewer
                        // than three values, or with any near-zero axis, leave the count as it
                        // was.
                        if (mValidDataCount >= 3) {
                            callback.onResult(DiagnosisResult.NORMAL.getCodeInt());
                            sensorHelper.stopListening();
                        }
                    }
                }
        );
        // Without the sensor the check fails at once with ABNORMAL, and listening never starts.
        if (!sensorHelper.isSensorAvailable()) {
            Log.d("MSensorItem", "compass sensor is not exist!");
            callback.onResult(DiagnosisResult.ABNORMAL.getCodeInt());
            return;
        }

        sensorHelper.startListening();
    }

    @Override
    public String getKey() {
        return "item_sensor_msensor";
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.item_msensor).build();
    }

    @Override
    public void onResult(int result, DiagnosisData diagnosisData) {
        // Stores the code the callback reported, as decimal text.
        diagnosisData.setDiagnosisResult(String.valueOf(result));
        Log.i("onDetectComplete", "MsensorItem:" + result);
    }

    @Override
    public boolean isCheckable() {
        // Availability comes from the declared compass feature. If the feature is declared but the
        // helper finds no sensor, startCheck reports ABNORMAL.
        return FeatureUtils.hasFeature(getContext(), "android.hardware.sensor.compass");
    }
}
