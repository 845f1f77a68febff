/*
 * Stand-in for the vendor haptic SDK's player (com.lanratro.haptic.player.HapticPlayer), a device:
 * the stand-in device has no haptic motor, so each call is logged and nothing is played.
 */
package com.lanratro.haptic.player;

import android.util.Log;

import com.lanratro.haptic.sync.SyncCallback;

import java.io.File;

public class HapticPlayer {
    private static final String TAG = "HapticPlayer";

    public void playPattern(String pattern, int loop, int interval, int amplitude, int frequency) {
        Log.d(TAG, "playPattern loop=" + loop + " amplitude=" + amplitude);
    }

    public void playFile(File file, int startMs, int endMs, int loopCount, int priority) {
        Log.d(TAG, "playFile " + file + " " + startMs + "-" + endMs);
    }

    public void playWaveform(int[] amplitudes, int[] timings, int[] repeats, boolean loop, int startIndex) {
        Log.d(TAG, "playWaveform loop=" + loop + " from " + startIndex);
    }

    public void playSynced(String name, int priority, int delay, SyncCallback callback) {
        Log.d(TAG, "playSynced " + name + " delay=" + delay);
    }

    public void seek(int start, int end) {
        Log.d(TAG, "seek " + start + "-" + end);
    }

    public void updateParameters(int first, int second, int third) {
        Log.d(TAG, "updateParameters " + first + "," + second + "," + third);
    }
}
