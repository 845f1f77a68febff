/*
 * Single-method callback that implementers use to react once a check run has ended.
 */
package com.oplus.postmanservice.detectrepairengine.detect;

public interface ICheckFinished {
    /**
     * Check finish
     */
    void onCheckFinished();
}
