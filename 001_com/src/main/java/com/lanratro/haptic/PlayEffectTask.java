/*
 * Runnable that plays a preset pattern chosen by effect id at the given intensity, and does
 * nothing but log a warning when no player is set.
 */
package com.lanratro.haptic;

import android.util.Log;

import com.lanratro.haptic.base.HapticPresets;

class PlayEffectTask implements Runnable {
    public AACHapticUtils utils;
    public int effect;
    public int intensity;

    @Override
    public void run() {
        if (AACHapticUtils.getPlayer(utils) == null) {
            Log.w("AACHapticUtils", "mPlayer == null");
            return;
        }
        // The effect id is turned into a pattern through HapticPresets; the other playPattern
        // arguments are fixed at 1, 0 and 0.
        AACHapticUtils.getPlayer(utils).playPattern(HapticPresets.getPattern(effect), 1, 0, intensity, 0);
    }
}
