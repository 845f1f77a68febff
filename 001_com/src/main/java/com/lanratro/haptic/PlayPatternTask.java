/*
 * Runnable that plays a raw waveform built from amplitude, timing and repeat arrays, with a loop
 * flag and start index, once a player exists.
 */
package com.lanratro.haptic;

import android.util.Log;

class PlayPatternTask implements Runnable {
    public AACHapticUtils utils;
    public boolean loop;
    public int[] amplitudes;
    public int[] timings ;
    public int[] repeats;
    public int startIndex;

    @Override
    public void run() {
        if (AACHapticUtils.getPlayer(utils) == null) {
            Log.w("AACHapticUtils", "mPlayer == null");
            return;
        }
        // The argument order differs from the field order: the three arrays come first, then loop,
        // then startIndex.
        AACHapticUtils.getPlayer(utils).playWaveform(amplitudes, timings, repeats, loop, startIndex);
    }
}
