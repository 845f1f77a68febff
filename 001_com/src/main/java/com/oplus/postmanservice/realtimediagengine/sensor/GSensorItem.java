/*
 * Checks the accelerometer as a foreground item. startDetect shows a CheckDialog and starts the
 * SensorChecker only after the user confirms. The first reading at least 500 ms after the first
 * event is judged against fixed per-axis windows and reported through the result callback.
 * Cancelling the dialog reports TIMEOUT and sets the shared SensorCheckState interrupted flag,
 * which GyroscopeSensorItem reads. stopDetect tears down both the sensor and the dialog.
 */
package com.oplus.postmanservice.realtimediagengine.sensor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.SystemClock;
import android.util.Log;

import com.oplus.postmanservice.protocol.result.DiagnosisData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItem;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItemResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.realtimediagengine.utils.FeatureUtils;
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper;

public class GSensorItem extends RealtimeForegroundDetection {

    private SensorChecker sensorChecker;

    /**
     * Elapsed-realtime stamp of the first sensor event. 0 means no event yet, and startDetect
     * resets it for each run.
     */
    private long startTime = 0;

    private CheckDialog checkDialog;

    public GSensorItem(Context context, String category) {
        super(context, category);
    }

    @Override
    public boolean isSupportByDevice() {
        boolean support = FeatureUtils.hasFeature(mContext, PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        if (!support){
            Log.d("GSensorItem", "Do not has the PackageManager.FEATURE_SENSOR_ACCELEROMETER feature!");
        }
        return support;
    }

    @Override
    public TitleWrapper getTitleWrapper() {
        TitleWrapper title = new TitleWrapper.Builder(mContext, ResourceIds.StringRes.item_gsensor)
                .build();
        return title;
    }

    @Override
    protected void startDetect(String category) {
        CheckItem checkItem = getResultCallback();
        startTime = 0;
        sensorChecker = new SensorChecker(mContext, Sensor.TYPE_ACCELEROMETER, new SensorChecker.SensorCallback() {

            @Override
            public void onSensorChanged(SensorEvent event) {
                // Example: a first event at 1000 ms sets the stamp. An event at 1400 ms is dropped
                // (400 < 500), and one at 1500 ms is judged.
                if(startTime == 0) {
                    startTime = SystemClock.elapsedRealtime();
                }
                // ignore readings during the first 500 ms
                if(SystemClock.elapsedRealtime() - startTime < 500) {
                    return ;
                }
                float threshold = 2.94f;
                // X and Y must lie within plus or minus 2.94 and Z within 6.86 to 12.74. A reading
                // of (0.5, -1.0, 9.8) is NORMAL, while (0, 0, 5.0) fails the Z window and is
                // ERROR. The checker stops after this one reading, so a single event decides.
                if (event.values[0] >= (-1 * threshold) && event.values[0] <= threshold
                        && event.values[1] >= (-1 * threshold) && event.values[1] <= threshold
                        && event.values[2] >= 6.86f && event.values[2] <= 12.74f) {
                    checkItem.onResult(CheckItemResult.NORMAL);
                } else {
                    checkItem.onResult(CheckItemResult.ERROR);
                }
                sensorChecker.stop();
            }

            @Override
            public void onTimeout() {
                android.util.Log.w("GSensorItem", "check sensor:Gsensor timeout! set Error Result!");
                checkItem.onResult(CheckItemResult.TIMEOUT);
                sensorChecker.stop();
            }
        });

        // Without the sensor the item fails at once with ERROR and no dialog is shown.
        if (!sensorChecker.hasSensor()) {
            checkItem.onResult(ERROR);
            android.util.Log.d("GSensorItem", "gravity sensor is not exist!");
            return;
        }
        checkDialog = new CheckDialog(mContext, new CheckDialog.DialogCallback() {
            @Override
            public void onConfirm() {
                sensorChecker.start();
            }

            @Override
            public void onCancel() {
                checkItem.onResult(CheckItemResult.TIMEOUT);
                SensorCheckState.setInterrupted(true);

            }
        });
        checkDialog.show(ResourceIds.StringRes.sensor_check_dialog_title1,
                0, ResourceIds.StringRes.microphone_headset_dialog_positive_button);
        // Clears the shared interrupted flag for this run; onCancel sets it again.
        SensorCheckState.setInterrupted(false);
    }

    @Override
    protected void stopDetect(String category) {
        // Both members may still be null if startDetect never ran or returned before the dialog
        // was created.
        if(sensorChecker != null) {
            sensorChecker.stop();
        }
        if(checkDialog != null) {

            checkDialog.dismiss();
        }
    }

    /**
     * Stops the sensor first, then maps NORMAL to NORMAL, TIMEOUT to INTERRUPT and every other
     * value to ABNORMAL on mResult.
     */
    @Override
    protected DiagnosisData onDetectComplete(int value) {
        sensorChecker.stop();
        android.util.Log.i("onDetectComplete", "GSensorItem:" + value);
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
        return "item_sensor_gsensor";
    }
}
