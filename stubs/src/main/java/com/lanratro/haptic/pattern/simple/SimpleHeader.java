/*
 * Stand-in for the vendor haptic SDK's header of a simple pattern: its total duration (ms).
 */
package com.lanratro.haptic.pattern.simple;

public class SimpleHeader {
    public int duration;
}
