/*
 * Callback that ObserverCenter calls with each status object it delivers.
 */
package com.oplus.postmanservice.observer;

public interface Observer {

    void update(Object status);
}
