/*
 * Marker interface; ObserverCenter registers only classes that implement it.
 */
package com.oplus.postmanservice.observer;

public interface Observable {
}
