/*
 * Checks the magnetic-field (compass) sensor in the background by watching whether its readings
 * change. startDetect resets the run state and registers a SensorChecker callback that compares
 * each event with the previous one. Once three readings have differed from the reading before
 * them, the callback reports NORMAL and stops the checker; a checker timeout reports ERROR
 * instead. onDetectComplete turns the reported code into a DiagnosisData result, and stopDetect
 * stops the checker if a run has started.
 */
package com.oplus.postmanservice.realtimediagengine.sensor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.util.Log;

import com.oplus.postmanservice.protocol.result.DiagnosisData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItem;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItemResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeBackgroundDetection;
import com.oplus.postmanservice.realtimediagengine.utils.FeatureUtils;
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper;

public class MSensorItem extends RealtimeBackgroundDetection {

    private final static String TAG = "MSensorItem";
    private SensorChecker sensorChecker;
    /**
     * Counts readings that differed from the one before, despite its name; reset on each start so
     * a rerun begins at zero.
     */
    private int stableCount = 0;
    /**
     * Copy of the previous reading; null until the first event of a run arrives.
     */
    private float[] lastValues;

    public MSensorItem(Context context, String key) {
        super(context, key);
    }

    @Override
    public boolean isSupportByDevice() {
        return FeatureUtils.hasFeature(mContext, PackageManager.FEATURE_SENSOR_COMPASS);
    }

    @Override
    public TitleWrapper getTitleWrapper() {
        return (new TitleWrapper.Builder(mContext, ResourceIds.string.item_msensor)).build();
    }

    @Override
    protected void startDetect(String key) {
        final CheckItem resultCallback = getResultCallback();
        stableCount = 0;
        lastValues = null;

        sensorChecker = new SensorChecker(mContext, Sensor.TYPE_MAGNETIC_FIELD, new SensorChecker.SensorCallback() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float[] values = event.values;
                // The first event is stored and then compared with itself, so it never counts:
                // readings A, B, C, D, each different from the last, reach a count of 3 only on D.
                if (lastValues == null) {
                    lastValues = values.clone();
                }
                if (!isSameValues(lastValues, values)) {
                    stableCount++;
                }
                // Cloned so that later changes to the event's array cannot alter the stored
                // comparison values.
                lastValues = values.clone();

                // 数值变化满三次即认为传感器正常
                if (stableCount >= 3) {
                    resultCallback.onResult(CheckItemResult.NORMAL);
                    sensorChecker.stop();
                }
            }

            @Override
            public void onTimeout() {
                Log.w(TAG, "check sensor:MSensor timeout! set Error Result!");
                // Reported as ERROR rather than TIMEOUT, so onDetectComplete turns a sensor
                // timeout into ABNORMAL.
                resultCallback.onResult(CheckItemResult.ERROR);
                sensorChecker.stop();
            }
        });

        if (sensorChecker.hasSensor()) {
            sensorChecker.start();
        } else {
            Log.d(TAG, "compass sensor is not exist!");
            resultCallback.onResult(ERROR);
        }
    }

    @Override
    protected DiagnosisData onDetectComplete(int result) {
        DiagnosisData mResult = this.mResult;
        // NORMAL maps to NORMAL, TIMEOUT to INTERRUPT, and any other code, ERROR included, to
        // ABNORMAL.
        if (result == NORMAL) {
            mResult.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        } else if (result == TIMEOUT) {
            mResult.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
        } else {
            mResult.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        }
        Log.i("onDetectComplete", "MsensorItem:" + result);
        return mResult;
    }

    @Override
    protected void stopDetect(String s) {
        // sensorChecker stays null until startDetect has run, so a stop before any start does
        // nothing.
        if (sensorChecker != null) {
            sensorChecker.stop();
        }
    }

    /**
     * Compares only the first three components, treating differences below 1e-7 as equal; both
     * arrays must hold at least three elements.
     */
    private boolean isSameValues(float[] first, float[] second) {
        return Math.abs(first[0] - second[0]) < 0.0000001f && Math.abs(first[1] - second[1]) < 0.0000001f && Math.abs(first[2] - second[2]) < 0.0000001f;
    }

    @Override
    public String getKey() {
        return "item_sensor_msensor";
    }
}
