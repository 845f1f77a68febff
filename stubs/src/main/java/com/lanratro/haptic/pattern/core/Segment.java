/*
 * Stand-in for the vendor haptic SDK's pattern segment: where it starts and how long it lasts (ms).
 */
package com.lanratro.haptic.pattern.core;

public class Segment {
    public int startTime;
    public int duration;
}
