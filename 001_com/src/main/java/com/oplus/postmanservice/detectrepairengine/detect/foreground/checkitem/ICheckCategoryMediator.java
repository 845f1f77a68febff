/*
 * Callback told when a check category changes; it has one method.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.checkitem;

public interface ICheckCategoryMediator {

    void onCategoryChanged();
}
