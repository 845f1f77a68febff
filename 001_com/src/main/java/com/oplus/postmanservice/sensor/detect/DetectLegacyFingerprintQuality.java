/*
 * Runs the fingerprint quality check on the legacy icon path, using OplusFingerprintManager
 * engineering info. On optical or ultrasonic sensors, init shows a LegacyFingerprintIconManager
 * icon, and touches on that icon send fingerprint command 13 on press and 14 on release or cancel;
 * other sensor types get no icon. triggerGetQuality requests engineering info, and
 * extraInfoCallback parses the reply map into validity, quality and noise for the stored callback.
 * deinit cancels the request and removes the icon views under the same sensor check that created
 * them.
 */
package com.oplus.postmanservice.sensor.detect;

import android.content.Context;
import android.hardware.fingerprint.EngineeringInfo;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.view.MotionEvent;
import android.view.View;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.sensor.utils.FingerprintHelper;
import com.oplus.postmanservice.sensor.utils.LegacyFingerprintIconManager;
import com.oplus.postmanservice.sensor.utils.SensorUtils;

import java.util.HashMap;

public class DetectLegacyFingerprintQuality implements IFingerprintQualityTask {
    private static final String TAG = "LegacyFingerprintQualityTask";
    public final Context context;
    public final OplusFingerprintManager oplusFingerprintManager;
    /**
     * Stored by init and read when each event arrives; while it is null, quality results and view
     * events are dropped.
     */
    public IFingerprintQualityCallback callback;
    public LegacyFingerprintIconManager iconManager;

    public DetectLegacyFingerprintQuality(Context context) {
        this.context = context;
        this.oplusFingerprintManager = new OplusFingerprintManager(context);
    }

    public final OplusFingerprintManager.FingerprintExtraInfoCallback extraInfoCallback =
            new OplusFingerprintManager.FingerprintExtraInfoCallback() {
                @Override
                public void onError(int status, CharSequence sequence) {
                    Log.w(TAG, "onError " + sequence);
                }

                @Override
                public void onFingerprintEngineeringInfoUpdated(EngineeringInfo engineeringInfo) {
                    HashMap<Integer, String> engineeringInfoMap = engineeringInfo.getEngineeringInfoMap();
                    if (engineeringInfoMap != null) {
                        // The raw map is logged before parsing, so malformed values can be seen
                        // next to the defaults they fall back to.
                        Log.i(TAG, engineeringInfoMap.toString());
                    }
                    // Defaults used when the map is null or a parse fails: invalid, quality 0,
                    // noise -1.
                    int validity = 0;
                    int quality = 0;
                    int noise = -1;
                    if (engineeringInfoMap != null) {
                        // Example: {0:"0", 1:"40", 9:"7"} yields onQualityResult(false, 40, 7). A
                        // missing or non-numeric key 0 or 1 throws NumberFormatException, which
                        // leaves that value and every later value at their defaults.
                        try {
                            validity =
                                    Integer.parseInt(engineeringInfoMap.get(0));
                            quality =
                                    Integer.parseInt(engineeringInfoMap.get(1));
                            if (engineeringInfoMap.containsKey(9)) {
                                noise =
                                        Integer.parseInt(engineeringInfoMap.get(9));
                            }
                        } catch (NumberFormatException e) {
                            Log.i(TAG, e.getMessage());
                        }
                    }
                    if (callback != null) {
                        callback.onQualityResult(validity == 1, quality, noise);
                    }
                }
            };

    @Override
    public void deinit() {
        Log.i(TAG, "deinit");
        cancel();

        // Uses the same sensor check as init, the only place iconManager is assigned.
        if (iconManager != null
                && (SensorUtils.isOpticalSensor() || SensorUtils.isUltrasonicSensor())) {
            iconManager.removeIconViews();
        }
    }

    @Override
    public void init(IFingerprintQualityCallback callback, boolean isFullScreen) {
        Log.i(TAG, "init fullScreen = " + isFullScreen);
        this.callback = callback;
        // The callback is stored even when init returns early here, so engineering info replies
        // still reach it.
        if (context == null) {
            Log.w(TAG, "context is null");
            return;
        }

        if (SensorUtils.isOpticalSensor() || SensorUtils.isUltrasonicSensor()) {
            iconManager = new LegacyFingerprintIconManager(context, new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    Log.i(TAG, "onViewAttachedToWindow");

                    if (DetectLegacyFingerprintQuality.this.callback != null) {
                        DetectLegacyFingerprintQuality.this.callback.onViewAttachedToWindow(v);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Log.i(TAG, "onViewDetachedFromWindow");

                    if (DetectLegacyFingerprintQuality.this.callback != null) {
                        DetectLegacyFingerprintQuality.this.callback.onViewDetachedFromWindow(v);
                    }
                }
            });
            iconManager.setTouchListener(this::onTouch);
            iconManager.showIcon();
        }
    }

    @Override
    public void triggerGetQuality() {
        Log.i(TAG, "triggerGetQuality");
        if (oplusFingerprintManager != null) {
            // Passes 1 to FingerprintHelper.getEngineeringInfo; the answer arrives later in
            // extraInfoCallback, not as a return value.
            FingerprintHelper.getEngineeringInfo(
                    oplusFingerprintManager,
                    1,
                    extraInfoCallback);
        }
    }

    public void cancel() {
        Log.i(TAG, "cancel");
        if (oplusFingerprintManager != null) {
            FingerprintHelper.cancelGetEngineeringInfo(oplusFingerprintManager);
        }
    }

    private boolean onTouch(View v, MotionEvent event) {
        Log.i(TAG, "onTouch event = " + event.toString());
        // Press and release are bracketed by commands 13 and 14 to the fingerprint service, and
        // move events send nothing. Commands go out only while an icon exists.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (iconManager != null) {
                    oplusFingerprintManager.sendFingerprintCmd(
                            -1,
                            13,
                            new byte[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (iconManager != null) {
                    oplusFingerprintManager.sendFingerprintCmd(
                            -1,
                            14,
                            new byte[1]);
                }
                break;
            default:
                break;
        }
        // Returning false leaves the touch unconsumed; performClick keeps click reporting as
        // Android expects from touch listeners.
        v.performClick();
        return false;
    }
}
