/*
 * Holds one shared single-thread executor, so any tasks submitted to it run one at a time in
 * submission order.
 */
package com.lanratro.haptic;

import com.lanratro.haptic.player.PlayerInterface;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AACHapticPlayer implements PlayerInterface {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

}
