/*
 * Stand-in for the vendor haptic SDK's base class of its entry points (com.lanratro.haptic.base);
 * AACHapticUtils extends it and calls no member of it.
 */
package com.lanratro.haptic.base;

public class ApiInfo {
}
