/*
 * Holds the player reference that the task runnables in this package read through getPlayer, along
 * with a separate single-thread executor.
 */
package com.lanratro.haptic;

import com.lanratro.haptic.base.ApiInfo;
import com.lanratro.haptic.player.HapticPlayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AACHapticUtils extends ApiInfo {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public HapticPlayer mPlayer;

    /**
     * Returns mPlayer as it stands, which may be null; every task here checks for that before it
     * calls the player.
     */
    public static HapticPlayer getPlayer(AACHapticUtils utils) {
        return utils.mPlayer;
    }

}
