/*
 * Runnable that pushes strength, frequency and duration to the player's updateParameters in that
 * order, and is skipped when no player is set.
 */
package com.lanratro.haptic;

import android.util.Log;

class SetParamTask implements Runnable {
    public AACHapticUtils utils;
    public int strength;
    public int frequency;
    public int duration;

    @Override
    public void run() {
        if (AACHapticUtils.getPlayer(utils) == null) {
            // Logs at debug level, like PlaySyncedTask, rather than as a warning.
            Log.d("AACHapticUtils", "mPlayer == null");
            return;
        }
        AACHapticUtils.getPlayer(utils).updateParameters(strength, frequency, duration);
    }
}
