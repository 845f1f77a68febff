/*
 * Stand-in for the vendor haptic SDK's callback of synced playback (com.lanratro.haptic.sync);
 * PlaySyncedTask hands it to the player and calls no member of it.
 */
package com.lanratro.haptic.sync;

public interface SyncCallback {
}
