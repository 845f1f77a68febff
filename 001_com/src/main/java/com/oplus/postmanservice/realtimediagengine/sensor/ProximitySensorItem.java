/*
 * Runs the proximity sensor check as a foreground, manual test. startDetect registers a
 * SensorChecker whose readings are turned into 0 or 1 and sent through CheckCategoryManager under
 * the proximity_manu_data_result key that ProximitySensorCustomView.update reads. On an unfolded
 * fold-screen device the sensor starts only after a CheckDialog is confirmed, and cancelling that
 * dialog reports TIMEOUT. The background and foreground hooks stop and restart the checker and
 * show the dialog again while it is unanswered. onDetectComplete maps the final code to a
 * diagnosis result.
 */
package com.oplus.postmanservice.realtimediagengine.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.oplus.postmanservice.protocol.result.DiagnosisData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItem;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItemResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.realtimediagengine.utils.FeatureUtils;
import com.oplus.postmanservice.realtimediagengine.utils.FoldScreenUtil;
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper;
import com.oplus.postmanservice.realtimediagengine.view.check.ManuCheckData;
import com.oplus.postmanservice.common.utils.Log;

import java.util.HashMap;

public class ProximitySensorItem extends RealtimeForegroundDetection {

    /**
     * The first reading of a run; later events never overwrite it, so every new value is compared
     * with that first one.
     */
    private Float lastValue = null;
    private int changeDetected = 0;
    private CheckDialog foldScreenDialog;
    private SensorChecker sensorChecker;
    /**
     * Stays true until the fold dialog is confirmed or cancelled; once false,
     * showFoldScreenNotificationDialog does nothing and onChangeToForeground may restart the
     * sensor.
     */
    private boolean isFirstFoldDialog = true;

    public ProximitySensorItem(Context context, String key) {
        super(context, key);
    }

    @Override
    public boolean isSupportByDevice() {
        // Devices that declare this feature count as unsupported even when a proximity sensor
        // exists; otherwise support depends on a default proximity sensor being present.
        if (FeatureUtils.hasFeature(mContext,
                "oppo.proximity.tp.support")) {
            Log.d("ProximitySensorItem", "the phone has the oppo.proximity.tp.support so proximity sensor is not support!");
            return false;
        }

        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        Log.d("ProximitySensorItem", "Get proximity sensor is = " + sensor);
        return sensor != null;

    }

    @Override
    public TitleWrapper getTitleWrapper() {
        return new TitleWrapper.Builder(mContext, ResourceIds.string.item_proximitysensor).build();
    }

    @Override
    protected void startDetect(String s) {
        final CheckItem resultCallback = getResultCallback();
        sensorChecker = new SensorChecker(mContext, Sensor.TYPE_PROXIMITY, new SensorChecker.SensorCallback() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float value = event.values[0];
                Log.d("ProximitySensorItem", "onSensorCheck value = " + value);
                // For readings 5, 5, 0: the first stores 5, the second matches it, and the third
                // differs and sets changeDetected to 1.
                if (lastValue == null) {
                    lastValue = value;
                } else {
                    if (value != lastValue) {
                        changeDetected = 1;
                    }
                }
                ManuCheckData data = new ManuCheckData();
                data.code = 1;
                data.extras = new HashMap<>();
                // A positive reading gives 1, which the view shows as idle, and 0 or below gives
                // 0, shown as changed; for example 5.0 gives 1 and 0.0 gives 0.
                if (value > 0) {
                    data.extras.put("proximity_manu_data_result", 1);
                } else {
                    data.extras.put("proximity_manu_data_result", 0);
                }
                // Sent on every event, not only when the value changes, so the view always follows
                // the latest reading.
                CheckCategoryManager.getInstance(mContext)
                        .onCheckDataChanged(getCategoryKey(), "item_sensor_proximitysensor", data);
            }

            @Override
            public void onTimeout() {
            }
        });
        // With no sensor the method returns without reporting a result and without setting the
        // INTERRUPT code below.
        if (!sensorChecker.hasSensor()) {
            Log.d("ProximitySensorItem", "proximity sensor is not exist");
            return;
        }
        // Only an unfolded fold-screen device waits for the dialog; every other device starts the
        // sensor at once.
        if (FoldScreenUtil.isFoldScreen(mContext) && FoldScreenUtil.isFoldOpen(mContext)) {
            foldScreenDialog = new CheckDialog(mContext, new CheckDialog.DialogCallback() {
                @Override
                public void onConfirm() {
                    isFirstFoldDialog = false;
                    sensorChecker.start();
                }

                @Override
                public void onCancel() {
                    isFirstFoldDialog = false;
                    if (resultCallback != null) {
                        // onDetectComplete maps this TIMEOUT to INTERRUPT.
                        resultCallback.onResult(CheckItemResult.TIMEOUT);
                    }
                }
            });
            showFoldScreenNotificationDialog();
        } else {
            sensorChecker.start();
        }
        // Runs right after the sensor starts or the dialog is shown, so INTERRUPT is set before
        // any reading arrives.
        getCheckResult().setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
    }

    private void showFoldScreenNotificationDialog() {
        Log.d("ProximitySensorItem", "showFoldScreenNotificationDialog");
        // Returns once the dialog has been answered, so later foreground changes do not show it
        // again.
        if (!isFirstFoldDialog) {
            Log.d("ProximitySensorItem", "showFoldScreenNotificationDialog, mIsFirstShowFoldScreenDialog=false");
            return;
        }
        // Closes the item's first manual dialog, when one is set, before the fold dialog is shown.
        if (mFirstManuItemDialog != null) {
            Log.d("ProximitySensorItem", "showFoldScreenNotificationDialog, dismiss FirstManuItemDialog");
            mFirstManuItemDialog.dismissDialog();
        }
        if (foldScreenDialog != null) {
            foldScreenDialog.show(
                    ResourceIds.string.sensor_check_dialog_title_fold_screen,
                    0,
                    ResourceIds.string.gps_connect_dialog_positive_button);
        }
    }

    @Override
    protected void stopDetect(String s) {
        Log.d("ProximitySensorItem", "onStopCheck");
        if (null != sensorChecker) {
            sensorChecker.stop();
        }
        if (foldScreenDialog != null) {
            foldScreenDialog.dismiss();
        }
    }

    @Override
    protected void onChangeToBackground() {
        Log.d("ProximitySensorItem", "onChangeToBackground");
        if (null != sensorChecker) {
            sensorChecker.stop();
        }
        if (foldScreenDialog != null) {
            foldScreenDialog.dismiss();
        }
    }

    @Override
    protected void onChangeToForeground() {
        Log.d("ProximitySensorItem", "onChangeToForeground");
        if (sensorChecker != null && (foldScreenDialog == null || !isFirstFoldDialog)) {
            // Restarts the sensor unless the fold dialog is still waiting for an answer.
            sensorChecker.start();
        }
        // Called on every return to foreground; it dismisses mFirstManuItemDialog when set, but
        // shows the fold dialog only if one exists and is still unanswered.
        showFoldScreenNotificationDialog();
    }

    @Override
    protected DiagnosisData onDetectComplete(int result) {
        // NORMAL maps to NORMAL, TIMEOUT to INTERRUPT, and every other code to ABNORMAL.
        if (result == NORMAL) {
            mResult.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        } else if (result == TIMEOUT) {
            mResult.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
        } else {
            mResult.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        }
        return mResult;
    }

    @Override
    public String getCustomViewName() {
        return ProximitySensorCustomView.class.getName();
    }

    @Override
    public String getKey() {
        return "item_sensor_proximitysensor";
    }
}
