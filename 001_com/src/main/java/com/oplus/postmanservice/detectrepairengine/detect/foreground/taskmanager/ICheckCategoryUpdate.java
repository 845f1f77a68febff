/*
 * Callback for a change of check category, forwarded by CheckDataHolder.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager;

public interface ICheckCategoryUpdate {
    public void onCategoryChanged();
}
