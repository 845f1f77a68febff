/*
 * Contract for pattern objects that can report their total duration.
 */
package com.lanratro.haptic.pattern.core;

public interface Timed {

    public int getDuration();

}
