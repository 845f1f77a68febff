/*
 * Sequence made of a header and an untyped item list, whose duration is the one stored in its
 * header.
 */
package com.lanratro.haptic.pattern.simple;

import com.lanratro.haptic.pattern.core.Timed;

import java.util.ArrayList;

public class SimpleSequence implements Timed {
    public SimpleHeader header;
    public ArrayList items;

    @Override
    public int getDuration() {
        // Throws NullPointerException if header has not been set.
        return header.duration;
    }
}
