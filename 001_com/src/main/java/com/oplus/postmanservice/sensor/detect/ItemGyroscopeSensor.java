/*
 * Checks the gyroscope in the background by counting samples that carry at least three values once
 * 500 ms have passed since the first event. Five such samples report NORMAL and stop the sensor; a
 * timeout or a missing sensor reports ABNORMAL. While fewer than five are counted, each event
 * reports INTERRUPT with "t5" if the flag read through SensorUtils.getFlag is set. isCheckable
 * accepts only a default gyroscope that is not the pseudo sensor, and onResult turns ABNORMAL into
 * one error entry.
 */
package com.oplus.postmanservice.sensor.detect;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.Log;

import com.oplus.postmanservice.detect.realtime.checkitem.ICheckResultCallback;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeBackgroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.sensor.R;
import com.oplus.postmanservice.sensor.utils.SensorCheckHelper;
import com.oplus.postmanservice.sensor.utils.SensorUtils;

import java.util.ArrayList;

public class ItemGyroscopeSensor extends RealtimeBackgroundDetection {

    public SensorCheckHelper sensorHelper;
    public final Object countLock = new Object();
    public int validDataCount = 0;
    public long firstSampleTime = 0;

    public final void incrementValidCount() {
        synchronized (countLock) {
            validDataCount++;
        }
    }

    public final void resetValidCount() {
        synchronized (countLock) {
            validDataCount = 0;
        }
    }

    @Override
    public synchronized void performCheck() {
        resetValidCount();
        if (sensorHelper != null) {
            sensorHelper.stopListening();
        }
    }

    @Override
    public void startCheck() {
        Log.i("GyroscopeSensor", "startDetect: ");
        // Cleared so the 500 ms warm-up starts again from the first event of this run.
        firstSampleTime = 0;
        ICheckResultCallback callback = proxy.getResultCallback();
        sensorHelper = new SensorCheckHelper(getContext(), Sensor.TYPE_GYROSCOPE, new SensorCheckHelper.SensorCheckHelperListener() {
            @Override
            public void onSensorEvent(SensorEvent event) {
                firstSampleTime = 0 == firstSampleTime ? SystemClock.elapsedRealtime() : firstSampleTime;
                if ((SystemClock.elapsedRealtime() - firstSampleTime) < 500) { //500ms前不要数据
                    return;
                }
                float[] values = event.values;
                if (values == null || values.length < 3) {
                    Log.i("GyroscopeSensor", "onSensorCheck: values is null / length != 3 ");
                } else {
                    // Unlike the accelerometer check, zero readings count here, so a device lying
                    // still still accumulates samples.
                    incrementValidCount();
                    Log.i("GyroscopeSensor", "mValidDataCount = " + validDataCount);
                }
                if (validDataCount >= 5) {
                    callback.onResult(DiagnosisResult.NORMAL.getCodeInt());
                    sensorHelper.stopListening();
                } else {
                    // ItemGSensor.startCheck sets this flag false; when it is true the error is
                    // sent on every event below the count, without stopping the sensor.
                    if (SensorUtils.getFlag()) {
                        callback.onError(DiagnosisResult.INTERRUPT.getCodeInt(), "t5");
                    }
                }
            }

            @Override
            public void onTimeout() {
                // A timeout reports ABNORMAL here, whereas the accelerometer check reports
                // INTERRUPT.
                callback.onResult(DiagnosisResult.ABNORMAL.getCodeInt());
                sensorHelper.stopListening();
            }
        });

        if (!sensorHelper.isSensorAvailable()) {
            callback.onResult(DiagnosisResult.ABNORMAL.getCodeInt());
            return;
        } else {
            sensorHelper.startListening();
        }
    }

    @Override
    public void onChangeToForeground() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public String getKey() {
        return "item_sensor_gyroscopesensor";
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.item_gyroscopesensor).build();
    }

    @Override
    public void onResult(int result, final DiagnosisData data) {
        // 1.1 记录检测结果
        data.setDiagnosisResult(String.valueOf(result));
        // 1.2 处理失败项
        if (result == DiagnosisResult.ABNORMAL.getCodeInt()) {//失败
            ErrorData errorData = new ErrorData();
            errorData.setRepairList("1006");
            errorData.setErrorNo("t10060102");
            ArrayList<ErrorData> list = new ArrayList<>();
            list.add(errorData);
            // setErrors replaces any existing list with this single entry.
            data.setErrors(list);
        }
    }

    @Override
    public boolean isCheckable() {
        SensorManager sm = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscopeSensor = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // A default sensor named "oem-pseudo-gyro" is treated like no sensor, so the item is not
        // offered.
        return gyroscopeSensor != null && !("oem-pseudo-gyro".equals(gyroscopeSensor.getName()));
    }
}
