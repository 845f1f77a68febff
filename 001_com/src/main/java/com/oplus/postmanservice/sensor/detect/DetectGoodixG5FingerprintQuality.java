/*
 * Runs a fingerprint image-quality check by showing a touch icon and asking
 * OplusFingerprintManager for engineering info. init stores the callback and shows the icon, and
 * touches on the icon are passed to the callback. triggerGetQuality requests engineering info, and
 * the reply arrives in extraInfoCallback, which turns the returned map into a validity flag, a
 * quality value and a noise value. deinit cancels any pending request and removes the icon, so it
 * belongs after init once the check ends. The callback field is shared by the icon listeners, the
 * touch handler and the info callback, and each reads it when its event arrives.
 */
package com.oplus.postmanservice.sensor.detect;

import android.content.Context;
import android.hardware.fingerprint.EngineeringInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.view.MotionEvent;
import android.view.View;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.sensor.utils.FingerprintHelper;
import com.oplus.postmanservice.sensor.utils.G5FingerprintIconManager;

import java.util.HashMap;

public class DetectGoodixG5FingerprintQuality implements IFingerprintQualityTask {
    private static final String TAG = "GoodixG5FingerprintQualityTask";
    public final Context context;
    public final FingerprintManager fingerprintManager;
    public final OplusFingerprintManager oplusFingerprintManager;
    /**
     * Set by init and read at event time by every listener, so while it is null all results and
     * touches are silently dropped.
     */
    public IFingerprintQualityCallback callback;
    public G5FingerprintIconManager iconManager;

    public DetectGoodixG5FingerprintQuality(Context context) {
        this.context = context;
        this.fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        this.oplusFingerprintManager = new OplusFingerprintManager(context);
    }

    /**
     * Turns one engineering info map into a single onQualityResult call, reading keys 0, 1 and the
     * optional key 9 as decimal strings.
     */
    public final OplusFingerprintManager.FingerprintExtraInfoCallback extraInfoCallback =
            new OplusFingerprintManager.FingerprintExtraInfoCallback() {
                @Override
                public void onError(int status, CharSequence sequence) {
                    Log.w(TAG, "onError " + sequence);
                }

                @Override
                public void onFingerprintEngineeringInfoUpdated(EngineeringInfo engineeringInfo) {
                    HashMap<Integer, String> engineeringInfoMap = engineeringInfo.getEngineeringInfoMap();
                    // Defaults reported when the map is null or parsing stops early: invalid,
                    // quality 0, noise -1.
                    int validity = 0;
                    int quality = 0;
                    int noise = -1;
                    if (engineeringInfoMap != null) {
                        // Integer.parseInt throws NumberFormatException on a missing key (null) or
                        // non-numeric text, and values parsed before the failure are kept.
                        // Example: {0:"1", 1:"58"} without key 9 yields onQualityResult(true, 58,
                        // -1).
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
                        // Validity counts as success only when it equals exactly 1; any other
                        // number, including 2, is a failure.
                        callback.onQualityResult(validity == 1, quality, noise);
                    }
                }
            };

    @Override
    public void deinit() {
        Log.i(TAG, "deinit");
        // Stops any pending engineering info request before the icon goes away, so no reply
        // arrives for a check that has ended.
        cancel();

        if (iconManager != null) {
            iconManager.removeIcon();
        }
    }

    @Override
    public void init(IFingerprintQualityCallback callback, boolean isFullScreen) {
        Log.i(TAG, "init, fullScreen = " + isFullScreen);
        this.callback = callback;
        // Without a fingerprint service no icon is shown, but the callback has already been stored
        // and still receives engineering info replies.
        if (fingerprintManager == null) {
            return;
        }
        if (context == null) {
            return;
        }
        iconManager = new G5FingerprintIconManager(context, false, new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Log.i(TAG, "onViewAttachedToWindow");

                if (DetectGoodixG5FingerprintQuality.this.callback != null) {
                    DetectGoodixG5FingerprintQuality.this.callback.onViewAttachedToWindow(v);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Log.i(TAG, "onViewDetachedFromWindow");

                if (DetectGoodixG5FingerprintQuality.this.callback != null) {
                    DetectGoodixG5FingerprintQuality.this.callback.onViewDetachedFromWindow(v);
                }
            }
        });
        iconManager.setTouchListener(this::onTouch);
        iconManager.showIcon();
    }

    @Override
    public void triggerGetQuality() {
        Log.i(TAG, "triggerGetQuality");
        if (oplusFingerprintManager != null) {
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

    /**
     * Returns false so the touch is not consumed and the icon view still gets it; performClick is
     * called as Android expects from touch listeners.
     */
    public final boolean onTouch(View v, MotionEvent event) {
        Log.i(TAG, "onTouch, event = " + event.toString());
        if (callback != null) {
            callback.onTouchEvent(event);
        }
        v.performClick();
        return false;
    }
}
