/*
 * Stand-in for the vendor framework wrapper com.oplus.wrapper.media.AudioManager: hands on to the
 * platform's (hidden) android.media.AudioManager.
 */
package com.oplus.wrapper.media;

public class AudioManager {
    private final android.media.AudioManager manager;

    public AudioManager(android.media.AudioManager manager) {
        this.manager = manager;
    }

    public int getRingerModeInternal() {
        return manager.getRingerModeInternal();
    }
}
