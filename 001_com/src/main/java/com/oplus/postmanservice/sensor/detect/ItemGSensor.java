/*
 * Checks the accelerometer by counting live samples. startCheck builds a SensorCheckHelper whose
 * listener ignores the first 500 ms after the first event, counts samples whose three axes are all
 * non-zero, and reports NORMAL and stops once five are counted. A timeout reports INTERRUPT with
 * "t5", and a missing sensor reports ABNORMAL without listening. onResult turns ABNORMAL into one
 * error entry, and performCheck resets the count and stops the sensor.
 */
package com.oplus.postmanservice.sensor.detect;

import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.SystemClock;
import android.util.Log;

import com.oplus.postmanservice.common.utils.FeatureUtils;
import com.oplus.postmanservice.detect.realtime.checkitem.ICheckResultCallback;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.sensor.R;
import com.oplus.postmanservice.sensor.utils.SensorCheckHelper;
import com.oplus.postmanservice.sensor.utils.SensorUtils;

import java.util.ArrayList;

public class ItemGSensor extends RealtimeForegroundDetection {

    private static final String TAG = "GSensorItem";

    public SensorCheckHelper sensorHelper;
    /**
     * Guards validDataCount, which the sensor listener increments and reads and performCheck
     * resets.
     */
    public final Object countLock = new Object();
    public int validDataCount = 0;
    /**
     * Time of the first delivered event in elapsedRealtime milliseconds, 0 until one arrives.
     */
    public long firstSampleTime = 0;

    private void incrementValidCount() {
        synchronized (countLock) {
            validDataCount++;
        }
    }

    private void resetValidCount() {
        synchronized (countLock) {
            validDataCount = 0;
        }
    }

    @Override
    public void performCheck() {
        resetValidCount();
        if (sensorHelper != null) {
            sensorHelper.stopListening();
        }
    }

    @Override
    public void startCheck() {
        ICheckResultCallback callback = proxy.getResultCallback();
        // Cleared so each run starts its own warm-up window.
        firstSampleTime = 0;
        sensorHelper = new SensorCheckHelper(getContext(), Sensor.TYPE_ACCELEROMETER, new SensorCheckHelper.SensorCheckHelperListener() {
            @Override
            public void onSensorEvent(SensorEvent event) {
                // A first event at 1000 ms sets this to 1000, and events up to 1499 ms are then
                // dropped.
                firstSampleTime = 0 == firstSampleTime ? SystemClock.elapsedRealtime() : firstSampleTime;
                if ((SystemClock.elapsedRealtime() - firstSampleTime) < 500) { //500ms前不要数据
                    return;
                }
                float[] values = event.values;
                if (values == null || values.length < 3) {
                    Log.i(TAG, "onSensorCheck: values is null / length != 3 ");
                } else {
                    // A sample with any axis within 1e-8 of zero is not counted: (0.0, 9.8, 0.2)
                    // is skipped while (0.1, 9.8, 0.2) counts.
                    if (Math.abs(values[0]) > 1e-8 &&
                            Math.abs(values[1]) > 1e-8 &&
                            Math.abs(values[2]) > 1e-8) {
                        incrementValidCount();
                        Log.i(TAG, "mValidDataCount = " + validDataCount);
                    } else {
                        Log.i(TAG, "onSensorCheck: values is null / length != 3 ");
                    }
                }
                int dataCount = 0;
                // The count is copied under the lock so the comparison below uses one consistent
                // value.
                synchronized (countLock) {
                    dataCount = validDataCount;
                }
                // Five valid samples after the warm-up pass the check.
                if (dataCount >= 5) {
                    callback.onResult(DiagnosisResult.NORMAL.getCodeInt());
                    sensorHelper.stopListening();
                }
            }

            @Override
            public void onTimeout() {
                Log.w(TAG, "check sensor:GSensor timeout! set Error Result!");
                // 超时
                callback.onError(DiagnosisResult.INTERRUPT.getCodeInt(), "t5");
                sensorHelper.stopListening();
            }
        });

        if (!sensorHelper.isSensorAvailable()) {
            callback.onResult(DiagnosisResult.ABNORMAL.getCodeInt());
            Log.d(TAG, "gravity sensor is not exist!");
            return;
        }

        // Clears, before listening starts, the flag that ItemGyroscopeSensor's listener reads
        // through SensorUtils.getFlag.
        SensorUtils.setFlag(false);
        sensorHelper.startListening();
    }

    @Override
    public void onChangeToForeground() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public String getKey() {
        return "item_sensor_gsensor";
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.item_gsensor).build();
    }

    @Override
    public void onResult(int result, final DiagnosisData diagnosisData) {
        // Assumes startCheck has run, since sensorHelper is used here without a null check.
        sensorHelper.stopListening();
        diagnosisData.setDiagnosisResult(String.valueOf(result));
        if (result == DiagnosisResult.ABNORMAL.getCodeInt()) {//失败
            ErrorData data = new ErrorData();
            data.setRepairList("1004");
            data.setErrorNo("t10040102");
            ArrayList<ErrorData> list = new ArrayList<>();
            list.add(data);
            // setErrors replaces any existing list with this single entry.
            diagnosisData.setErrors(list);
        }
    }

    @Override
    public boolean isCheckable() {
        boolean isCheckable = FeatureUtils.hasFeature(getContext(), PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        if (!isCheckable) {
            Log.d(TAG, "Do not has the PackageManager.FEATURE_SENSOR_ACCELEROMETER feature!");
        }
        return isCheckable;
    }
}
