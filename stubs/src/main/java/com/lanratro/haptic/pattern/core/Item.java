/*
 * Stand-in for the vendor haptic SDK's pattern item: the segment it plays.
 */
package com.lanratro.haptic.pattern.core;

public class Item {
    public Segment segment;
}
