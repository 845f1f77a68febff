/*
 * Runs a foreground light-sensor check. startCheck builds a SensorCheckHelper for TYPE_LIGHT, and
 * its listener sends every reading through the proxy as ManuCheckData under the item key, for
 * LightSensorCustomView to show. A result code given to onResult stops the helper and is stored in
 * the DiagnosisData. performCheck, onDestroy and onChangeToForeground stop or restart that same
 * helper, so they do nothing until startCheck has created it.
 */
package com.oplus.postmanservice.sensor.detect;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.util.Log;

import com.oplus.postmanservice.common.utils.ResUtils;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.realtime.checkitem.proxy.ICheckItemProxy;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.sensor.R;
import com.oplus.postmanservice.sensor.utils.SensorCheckHelper;
import com.oplus.postmanservice.sensor.view.LightSensorCustomView;

import java.util.HashMap;

/**
 * Foreground item that streams each light reading to the custom view as manual data; the pass or
 * fail code comes in through onResult, not from the readings.
 */
public class ItemLightSensor extends RealtimeForegroundDetection {
    private static final String LOG_TAG = "LightSensorItem";
    /**
     * Replaced on each startCheck and null before the first one, which is why the lifecycle
     * methods test for null.
     */
    public SensorCheckHelper sensorHelper;
    /**
     * Keeps the first reading seen since this item was built. Later events leave it as it is, and
     * startCheck does not clear it.
     */
    public Float lightValue = null;

    @Override
    public void performCheck() {
        if (sensorHelper != null) {
            sensorHelper.stopListening();
        }
    }

    @Override
    public void startCheck() {
        // Clears the proxy before the new run. A fresh helper then replaces any earlier one.
        proxy.reset();
        sensorHelper = new SensorCheckHelper(getContext(), Sensor.TYPE_LIGHT, new SensorCheckHelper.SensorCheckHelperListener() {
            @Override
            public void onTimeout() {
                // A timeout is only logged. No result is reported from here.
                Log.d(LOG_TAG, "onSensorCheckTimeout!");
            }

            @Override
            public void onSensorEvent(SensorEvent sensorEvent) {
                float f = sensorEvent.values[0];
                if (lightValue == null) {
                    lightValue = f;
                }
                // The reading (in lux for TYPE_LIGHT) is truncated toward zero before display, so
                // 12.9 shows as 12 and 0.4 as 0. The map then holds it formatted for the current
                // locale.
                int value = (int) f;
                Log.d(LOG_TAG, "onSensorCheck: value = " + value);
                ManuCheckData data = new ManuCheckData();
                // Every event sends code 1, whatever the reading.
                data.code = 1;
                HashMap<String, Object> map = new HashMap<>();
                map.put("light_manu_data_result", ResUtils.formatNumberWithLocale(value));
                data.data = map;
                ICheckItemProxy itemProxy = proxy;
                // The data is labelled with the same key string that getKey returns.
                itemProxy.sendManualData(itemProxy.getId(), "item_sensor_lightsensor", data);
            }
        });
        // With no light sensor the helper is kept but never started, and no result is reported
        // here, unlike the magnetometer item.
        if (!sensorHelper.isSensorAvailable()) {
            Log.d(LOG_TAG, "light sensor is not exist!");
            return;
        }

        sensorHelper.startListening();
    }

    @Override
    public String getKey() {
        return "item_sensor_lightsensor";
    }

    @Override
    public String getDescription() {
        // Returns the class name of the view that shows the streamed readings, not readable text.
        return LightSensorCustomView.class.getName();
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.item_lightsensor).build();
    }

    @Override
    public void onResult(int resultCode, DiagnosisData diagnosisData) {
        // Expects startCheck to have run first, since sensorHelper is used here without the null
        // check found in the lifecycle methods.
        sensorHelper.stopListening();
        diagnosisData.setDiagnosisResult(String.valueOf(resultCode));
        Log.i("onDetectComplete", "LightSensorItem:" + resultCode);
    }

    @Override
    public boolean isCheckable() {
        // Asks SensorManager directly instead of the helper, so this works before startCheck has
        // created one.
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        Log.d(LOG_TAG, "Get light sensor is = " + lightSensor);
        return lightSensor != null;
    }

    @Override
    public void onChangeToForeground() {
        // Resumes listening on the existing helper when the item comes back to the foreground.
        // performCheck and onDestroy stop it.
        if (sensorHelper != null) {
            sensorHelper.startListening();
        }
    }

    @Override
    public void onDestroy() {
        if (sensorHelper != null) {
            sensorHelper.stopListening();
        }
    }
}
