/*
 * Events a quality task reports back to its owner.
 */
package com.oplus.postmanservice.sensor.detect;

import android.view.MotionEvent;
import android.view.View;

public interface IFingerprintQualityCallback {
    void onTouchEvent(MotionEvent event);

    /**
     * Goodix and Legacy tasks pass noise as extra, -1 when absent; Uff passes 1 or 0.
     */
    void onQualityResult(boolean success, int quality, int extra);

    void onViewAttachedToWindow(View view);

    void onViewDetachedFromWindow(View view);

    void onCalibrationResult(boolean success);

}
