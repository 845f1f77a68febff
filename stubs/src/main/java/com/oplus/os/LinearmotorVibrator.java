/*
 * Stand-in for the vendor framework's linear-motor vibrator (system service "linearmotor", a device
 * HAL): plays a waveform effect on the platform vibrator and cancels it.
 */
package com.oplus.os;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class LinearmotorVibrator {
    private final Vibrator mVibrator;

    public LinearmotorVibrator(Context context) {
        mVibrator = context.getSystemService(Vibrator.class);
    }

    public void vibrate(WaveformEffect effect) {
        mVibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK));
    }

    public void cancelVibrate(WaveformEffect effect) {
        mVibrator.cancel();
    }
}
