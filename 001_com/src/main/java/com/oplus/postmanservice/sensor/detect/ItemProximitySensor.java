/*
 * Checks the proximity sensor by turning sensor readings into manual-data messages that carry
 * result 1 (far) or 0 (near). Devices with the ultrasonic feature get a different custom view, and
 * their readings are filtered so that only a near-then-far sequence reports. On foldable devices
 * that are open, startCheck first shows a timeout dialog and starts listening only after the user
 * confirms. firstShowFoldDialog is shared by startCheck, onChangeToForeground and the dialog
 * callbacks, and it decides whether listening may resume and whether the dialog is shown again.
 */
package com.oplus.postmanservice.sensor.detect;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.oplus.postmanservice.common.utils.FeatureUtils;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.realtime.checkitem.ICheckResultCallback;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.sensor.R;
import com.oplus.postmanservice.sensor.utils.SensorCheckHelper;
import com.oplus.postmanservice.sensor.view.ProximitySensorCustomView;
import com.oplus.postmanservice.sensor.view.SensorTimeoutDialog;
import com.oplus.postmanservice.sensor.view.UltrasonicProximityView;

import java.util.HashMap;

public class ItemProximitySensor extends RealtimeForegroundDetection {
    private static final String TAG = "ProximitySensorItem";

    public SensorCheckHelper sensorCheckHelper;

    public SensorTimeoutDialog timeoutDialog;

    /**
     * Set from the device feature in each startCheck. It chooses between filtered dispatch and
     * direct reporting of every reading.
     */
    public boolean isUltrasonic;

    /**
     * Set to true by the first zero reading and not cleared anywhere in this class.
     */
    public boolean wasNear = false;

    /**
     * Stays true until the fold dialog is confirmed or times out; while true the dialog is shown
     * again on onChangeToForeground.
     */
    public boolean firstShowFoldDialog = true;

    @Override
    public String getKey() {
        return "item_sensor_proximitysensor";
    }

    @Override
    public String getDescription() {
        return FeatureUtils.hasFeature(getContext(), "oplus.hardware.sensor.ultrasonic.proximity")
                ? UltrasonicProximityView.class.getName() : ProximitySensorCustomView.class.getName();
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.item_proximitysensor).build();
    }

    @Override
    public void onResult(int resultCode, DiagnosisData diagnosisData) {
        diagnosisData.setDiagnosisResult(String.valueOf(resultCode));
    }

    @Override
    public boolean isCheckable() {
        boolean isSupportProximity = true;
        // The touch-panel proximity feature makes the item uncheckable, whatever hardware sensor
        // exists.
        if (FeatureUtils.hasFeature(getContext(), "oppo.proximity.tp.support")) {
            Log.d(TAG, "the phone has the oppo.proximity.tp.support so proximity sensor is not support!");
            isSupportProximity = false;
        } else {
            SensorManager sensorManager =
                    (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = (Sensor) sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            Log.d(TAG, "Get proximity sensor is = " + sensor);
            if (null == sensor) {
                isSupportProximity = false;
            }
        }

        return isSupportProximity;
    }

    @Override
    public void performCheck() {
        Log.d(TAG, "onStopCheck");
        // The null checks cover performCheck being called before startCheck has created the helper
        // or the dialog.
        if (sensorCheckHelper != null) {
            sensorCheckHelper.stopListening();
        }
        if (timeoutDialog != null) {
            timeoutDialog.dismissTimeoutDialog();
        }
    }

    @Override
    public void startCheck() {
        proxy.reset();
        isUltrasonic = FeatureUtils.hasFeature(getContext(), "oplus.hardware.sensor.ultrasonic.proximity");
        // Captured once here so the dialog's timeout callback can report without going back to the
        // proxy.
        final ICheckResultCallback resultCallback = proxy.getResultCallback();
        sensorCheckHelper = new SensorCheckHelper(getContext(), Sensor.TYPE_PROXIMITY, new SensorCheckHelper.SensorCheckHelperListener() {
            @Override
            public void onSensorEvent(SensorEvent event) {
                float value = event.values[0];
                Log.d(TAG, "onSensorCheck value = " + value);
                // Non-ultrasonic devices report every reading as it arrives, while ultrasonic ones
                // go through the near-then-far filter.
                if (isUltrasonic) {
                    dispatchProximity(value);
                } else {
                    sendProximityResult(value);
                }
            }

            @Override
            public void onTimeout() {

            }
        });
        // When the sensor is unavailable, the check returns without listening and without
        // reporting any result.
        if (!sensorCheckHelper.isSensorAvailable()) {
            Log.d(TAG, "proximity sensor is not exist");
            return;
        }
        // The dialog is built only on a foldable device that is open and has not yet confirmed or
        // timed out. In every other case listening starts at once.
        if (FoldScreenUtil.isFoldScreen(getContext())
                && FoldScreenUtil.isFoldOpen(getContext())
                && firstShowFoldDialog) {
            timeoutDialog = new SensorTimeoutDialog(getContext(), new SensorTimeoutDialog.ISensorTimeoutDialogListener() {
                @Override
                public void onTimeout() {
                    firstShowFoldDialog = false;
                    if (resultCallback != null) {
                        resultCallback.onResult(DiagnosisResult.INTERRUPT.getCodeInt());
                    }
                }

                @Override
                public void onConfirm() {
                    firstShowFoldDialog = false;
                    // On the fold path, listening starts only here, after the user confirms.
                    sensorCheckHelper.startListening();
                }
            });
            showFoldScreenNotificationDialog();
        } else {
            sensorCheckHelper.startListening();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onChangeToBackground");
        if (sensorCheckHelper != null) {
            sensorCheckHelper.stopListening();
        }
        if (timeoutDialog != null) {
            timeoutDialog.dismissTimeoutDialog();
        }
    }

    @Override
    public void onChangeToForeground() {
        Log.d(TAG, "onChangeToForeground");
        // Listening resumes only if no dialog was ever built or the dialog was already confirmed
        // or timed out. While the dialog is pending, listening waits for onConfirm.
        if (sensorCheckHelper != null && (timeoutDialog == null || !firstShowFoldDialog)) {
            sensorCheckHelper.startListening();
        }
        showFoldScreenNotificationDialog();
    }

    public final void showFoldScreenNotificationDialog() {
        Log.d(TAG, "showFoldScreenNotificationDialog");
        if (!firstShowFoldDialog) {
            Log.d(TAG, "showFoldScreenNotificationDialog, mIsFirstShowFoldScreenDialog=false");
            return;
        }
        Log.d(TAG, "showFoldScreenNotificationDialog, dismiss FirstManuItemDialog");
        proxy.cancel();
        // On devices where no dialog was built, firstShowFoldDialog stays true, so every call
        // still reaches proxy.cancel but shows nothing.
        if (timeoutDialog != null) {
            timeoutDialog.showTimeoutDialog(
                    R.string.sensor_check_dialog_title_fold_screen,
                    R.string.check_timeout_dialog_confirm_button);
        }
    }

    // Reports only once the value rises above 0 after a 0 (near) reading was seen
    public final void dispatchProximity(float value) {
        // Tracing the readings 5, 0, 5: the 5 is ignored, the 0 sets wasNear, and the final 5
        // sends a result of 0. Readings of 5 alone send nothing.
        if (value == 0.0F) {
            wasNear = true;
        }
        if (wasNear && value > 0.0F){
            sendProximityResult(0.0F);
        }
    }

    public final void sendProximityResult(float value) {
        ManuCheckData manuCheckData = new ManuCheckData();
        manuCheckData.code = 1;
        manuCheckData.data = new HashMap<>();
        // Any positive value maps to 1, and zero or negative values map to 0.
        int result = value > 0 ? 1 : 0;
        manuCheckData.data.put("proximity_manu_data_result", result);
        proxy.sendManualData(proxy.getId(), "item_sensor_proximitysensor", manuCheckData);
    }
}
