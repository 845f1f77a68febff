/*
 * Runnable that plays a pattern by name with intensity, frequency, duration and interval, provided
 * the utils already holds a player.
 */
package com.lanratro.haptic;

import android.util.Log;

class PlayNamedTask implements Runnable {
    public AACHapticUtils utils;
    public String name;
    public int intensity;
    public int frequency;
    public int duration;
    public int interval;

    @Override
    public void run() {
        if (AACHapticUtils.getPlayer(utils) == null) {
            Log.w("AACHapticUtils", "mPlayer == null");
            return;
        }
        // Unlike PlayEffectTask, the name goes straight to playPattern with no preset lookup, and
        // all four numeric fields are passed through.
        AACHapticUtils.getPlayer(utils).playPattern(name, intensity, frequency, duration, interval);
    }
}
