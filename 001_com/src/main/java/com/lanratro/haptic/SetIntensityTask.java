/*
 * Runnable that changes the amplitude for one effect id through the player's updateParameters,
 * with a warning log when no player exists.
 */
package com.lanratro.haptic;

import android.util.Log;

class SetIntensityTask implements Runnable {
    public AACHapticUtils utils;
    public int effectId;
    public int amplitude;

    @Override
    public void run() {
        if (AACHapticUtils.getPlayer(utils) == null) {
            Log.w("AACHapticUtils", "mPlayer == null");
            return;
        }
        // This is the same updateParameters call that SetParamTask makes; here effectId and
        // amplitude fill the first two slots and the third is fixed at 0.
        AACHapticUtils.getPlayer(utils).updateParameters(effectId, amplitude, 0);
    }
}
