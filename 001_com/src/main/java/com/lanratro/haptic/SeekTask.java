/*
 * Runnable that moves the player's playback to the range from start to end, and is skipped when no
 * player is set.
 */
package com.lanratro.haptic;

import android.util.Log;

class SeekTask implements Runnable {
    public AACHapticUtils utils;
    public int start;
    public int end;

    @Override
    public void run() {
        if (AACHapticUtils.getPlayer(utils) == null) {
            Log.w("AACHapticUtils", "mPlayer == null");
            return;
        }
        AACHapticUtils.getPlayer(utils).seek(start, end);
    }
}
