/*
 * Stand-in for the vendor haptic SDK's player interface (com.lanratro.haptic.player): the type
 * that AACHapticPlayer implements; its callers call no member of it.
 */
package com.lanratro.haptic.player;

public interface PlayerInterface {
}
