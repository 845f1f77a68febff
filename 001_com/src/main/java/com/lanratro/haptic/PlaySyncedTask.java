/*
 * Runnable that starts a named, synchronised playback with priority and delay, and hands the
 * player a callback to use for that playback.
 */
package com.lanratro.haptic;

import android.util.Log;

import com.lanratro.haptic.sync.SyncCallback;

class PlaySyncedTask implements Runnable {
    public AACHapticUtils utils;
    public String name;
    public int priority;
    public int delay;
    public SyncCallback callback;

    @Override
    public void run() {
        if (AACHapticUtils.getPlayer(utils) == null) {
            // Logs at debug level, where most of the other tasks log a missing player as a
            // warning.
            Log.d("AACHapticUtils", "mPlayer == null");
            return;
        }
        // The callback is passed on as given, and this task does not call it itself.
        AACHapticUtils.getPlayer(utils).playSynced(name, priority, delay, callback);
    }
}
