/*
 * Checks the gyroscope as a background item with no dialog. startDetect starts a SensorChecker at
 * once, skips readings for 500 ms after the first event, and judges the next one against a window
 * of plus or minus 0.7 on every axis. An out-of-window reading is reported as TIMEOUT when the
 * shared SensorCheckState interrupted flag is set, and as ERROR otherwise. GSensorItem sets that
 * flag when its dialog is cancelled.
 */
package com.oplus.postmanservice.realtimediagengine.sensor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.Log;

import com.oplus.postmanservice.protocol.result.DiagnosisData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItem;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItemResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeBackgroundDetection;
import com.oplus.postmanservice.realtimediagengine.utils.FeatureUtils;
import com.oplus.postmanservice.realtimediagengine.utils.SystemPropUtil;
import com.oplus.postmanservice.realtimediagengine.utils.VersionUtils;
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper;

public class GyroscopeSensorItem  extends RealtimeBackgroundDetection {

    private SensorChecker sensorChecker;
    /**
     * Stamp of the first event in elapsed realtime. 0 means none yet, and each startDetect resets
     * it.
     */
    private long startTime = 0;
    public GyroscopeSensorItem(Context context, String category) {
        super(context, category);
    }

    @Override
    public boolean isSupportByDevice() {
        // When VersionUtils.isAboveR holds, support needs a default gyroscope whose name is not
        // oem-pseudo-gyro. Otherwise it needs the physical-gyroscope system property, read with
        // default true, and the gyroscope package feature.
        if (VersionUtils.isAboveR()) {
            SensorManager sm = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if (sensor == null || "oem-pseudo-gyro".equals(sensor.getName())) {
                return false;
            }
            return true;
        }
        if (!SystemPropUtil.getBoolean("sys.oppo.hasPhysicalGyroscope", true)) {
            Log.d("GyroscopeSensorItem", "device get sys.oppo.hasPhysicalGyroscope is false!");
            return false;
        }

        boolean support = FeatureUtils.hasFeature(mContext, PackageManager.FEATURE_SENSOR_GYROSCOPE);
        if (!support){
            Log.d("GyroscopeSensorItem", "device do not has gyroscope feature!");
        }

        return support;
    }

    @Override
    public TitleWrapper getTitleWrapper() {
        TitleWrapper title = new TitleWrapper.Builder(mContext, ResourceIds.StringRes.item_gyroscopesensor)
                .build();
        return title;
    }

    @Override
    protected void startDetect(String category) {
        startTime = 0;
        CheckItem checkItem = getResultCallback();
        sensorChecker = new SensorChecker(mContext, Sensor.TYPE_GYROSCOPE, new SensorChecker.SensorCallback() {

            @Override
            public void onSensorChanged(SensorEvent event) {
                // Example: with a first event at 2000 ms, one at 2300 ms is ignored and one at
                // 2500 ms is judged.
                if(startTime == 0) {
                    startTime = SystemClock.elapsedRealtime();
                }
                // ignore readings during the first 500 ms
                if(SystemClock.elapsedRealtime() - startTime < 500) {
                    return ;
                }
                float threshold = 0.7f;
                // (0.1, -0.3, 0.6) is NORMAL. An X of 0.8 leaves the window and gives TIMEOUT if
                // the interrupted flag is set, else ERROR. The checker stops after this single
                // decision.
                if (event.values[0] >= (-1 * threshold) && event.values[0] <= threshold
                    && event.values[1] >= (-1 * threshold) && event.values[1] <= threshold
                    && event.values[2] >= (-1 * threshold) && event.values[2] <= threshold) {
                    checkItem.onResult(CheckItemResult.NORMAL);
                } else if(SensorCheckState.isInterrupted()) {
                    checkItem.onResult(CheckItemResult.TIMEOUT);
                } else {
                    checkItem.onResult(CheckItemResult.ERROR);
                }
                sensorChecker.stop();
            }

            // A timeout counts as ERROR here, unlike the accelerometer item, which reports
            // TIMEOUT.
            @Override
            public void onTimeout() {
                checkItem.onResult(CheckItemResult.ERROR);
                sensorChecker.stop();
            }
        });

        // A missing sensor reports ERROR before the checker is started.
        if (!sensorChecker.hasSensor()) {
            checkItem.onResult(ERROR);
            return;
        }

        sensorChecker.start();
    }

    @Override
    protected void stopDetect(String category) {
        if(sensorChecker != null) {
            sensorChecker.stop();
        }
    }

    /**
     * Maps NORMAL to NORMAL, TIMEOUT to INTERRUPT and anything else to ABNORMAL, writing into
     * mResult and returning it.
     */
    @Override
    protected DiagnosisData onDetectComplete(int value) {
        android.util.Log.i("onDetectComplete", "GyroscopeSensorItem:" + value);
        DiagnosisData detectResult = mResult;
        if (value == NORMAL) {
            detectResult.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        } else if (value == TIMEOUT) {
            detectResult.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
        } else {
            detectResult.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        }
        return detectResult;
    }

    @Override
    public String getKey() {
        return "item_sensor_gyroscopesensor";
    }
}
