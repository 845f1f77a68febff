/*
 * Stand-in for the vendor UI library's COUICardSupportInterface: a preference that can be drawn as
 * part of a card group.
 */
package com.garberex.appcompat.preference;

public interface COUICardSupportInterface {

    boolean isSupportCardUse();
}
