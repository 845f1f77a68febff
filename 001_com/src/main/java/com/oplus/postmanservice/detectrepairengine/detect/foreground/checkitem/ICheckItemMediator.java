/*
 * Link giving a check item its key and parent key, released on stop.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.checkitem;

public interface ICheckItemMediator {
    String getKey();
    String getParentKey();
    void release();
}
