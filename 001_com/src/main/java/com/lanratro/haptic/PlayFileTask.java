/*
 * Runnable that plays a haptic file from startMs to endMs with a loop count and priority,
 * forwarding the fields to the player unchanged.
 */
package com.lanratro.haptic;

import android.util.Log;

import java.io.File;

class PlayFileTask implements Runnable {
    public AACHapticUtils utils;
    public File file;
    public int startMs;
    public int endMs;
    public int loopCount;
    public int priority;

    @Override
    public void run() {
        // Without a player the task logs a warning and returns rather than failing, so a run
        // before the player is set is dropped.
        if (AACHapticUtils.getPlayer(utils) == null) {
            Log.w("AACHapticUtils", "mPlayer == null");
            return;
        }
        AACHapticUtils.getPlayer(utils).playFile(file, startMs, endMs, loopCount, priority);
    }
}
