/*
 * Stand-in for the vendor haptic SDK's header of a track sequence: its total duration (ms).
 */
package com.lanratro.haptic.pattern.track;

public class SequenceHeader {
    public int duration;
}
