/*
 * One-method callback interface with no arguments and no return value.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager;

public interface ICheckDataInitFinished {
    void onDataInitFinished();
}
