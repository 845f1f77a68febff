/*
 * Runs the light sensor check as a foreground item. startDetect starts a SensorChecker, and each
 * of its events is pushed to CheckCategoryManager as a formatted integer under the key that
 * LightSensorCustomView reads. Readings and timeouts decide no result here; the verdict comes from
 * the value passed to onDetectComplete. The sensor is paused and resumed as the item moves between
 * background and foreground.
 */
package com.oplus.postmanservice.realtimediagengine.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.util.Log;

import com.oplus.postmanservice.protocol.result.DiagnosisData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.realtimediagengine.utils.AndroidVersionUtils;
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper;
import com.oplus.postmanservice.realtimediagengine.view.check.ManuCheckData;

import java.util.HashMap;

public class LightSensorItem extends RealtimeForegroundDetection {

    private SensorChecker sensorChecker;
    /**
     * First reading seen, null until an event arrives. It is boxed so null can mark the missing
     * baseline.
     */
    private Float lastValue = null;
    private int valueChanged = 0;

    public LightSensorItem(Context context, String category) {
        super(context, category);
    }

    @Override
    public boolean isSupportByDevice() {
        SensorManager sm = (SensorManager) mContext.getSystemService(
                Context.SENSOR_SERVICE);
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
        android.util.Log.d("LightSensorItem", "Get light sensor is = " + sensor);
        return sensor != null;
    }

    @Override
    public TitleWrapper getTitleWrapper() {
        TitleWrapper title = new TitleWrapper.Builder(mContext, ResourceIds.StringRes.item_lightsensor)
                .build();
        return title;
    }

    @Override
    protected void startDetect(String category) {
        sensorChecker = new SensorChecker(mContext, Sensor.TYPE_LIGHT, new SensorChecker.SensorCallback() {

            @Override
            public void onSensorChanged(SensorEvent event) {
                float cameraLight = event.values[0];
                // Example: 120.4 stores the baseline, a second 120.4 leaves valueChanged at 0, and
                // 35.0 sets it to 1, where it stays.
                if(lastValue == null) {
                    lastValue = cameraLight;
                } else if(cameraLight != lastValue) {
                    valueChanged = 1;
                }
                // The cast truncates, so 120.9 is shown as 120. The item key passed below must
                // match getKey.
                int value = (int) cameraLight;
                Log.d("LightSensorItem", "onSensorCheck: value = " + value);
                ManuCheckData data = new ManuCheckData();
                data.code = 1;
                data.extras = new HashMap<>();
                data.extras.put("light_manu_data_result", AndroidVersionUtils.formatNumber(value));
                CheckCategoryManager.getInstance(mContext)
                        .onCheckDataChanged(getCategoryKey(), "item_sensor_lightsensor", data);
            }

            // Timeouts are ignored, so readings keep streaming until the checker is stopped.
            @Override
            public void onTimeout() {
            }
        });

        // Without a sensor it only logs; no result is reported from here.
        if (!sensorChecker.hasSensor()) {
            Log.d("LightSensorItem", "light sensor is not exist!");
            return;
        }
        sensorChecker.start();
    }

    @Override
    protected void stopDetect(String category) {
        sensorChecker.stop();
    }

    /**
     * Stops the sensor, then maps NORMAL to NORMAL, TIMEOUT to INTERRUPT and anything else to
     * ABNORMAL on mResult.
     */
    @Override
    protected DiagnosisData onDetectComplete(int value) {
        sensorChecker.stop();

        DiagnosisData detectResult = mResult;
        if (value == NORMAL) {
            detectResult.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        } else if (value == TIMEOUT) {
            detectResult.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
        } else {
            detectResult.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        }
        android.util.Log.i("onDetectComplete", "LightSensorItem:" + value);
        return detectResult;
    }

    /**
     * Readings pause while the item is in the background and resume through start when it returns
     * to the foreground.
     */
    @Override
    protected void onChangeToBackground() {
        if (sensorChecker != null) {
            sensorChecker.stop();
        }
    }

    @Override
    protected void onChangeToForeground() {
        if (sensorChecker != null) {
            sensorChecker.start();
        }
    }

    @Override
    public String getCustomViewName() {
        return LightSensorCustomView.class.getName();
    }

    @Override
    public String getKey() {
        return "item_sensor_lightsensor";
    }
}
