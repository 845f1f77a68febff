/*
 * Declares two callbacks, each handing the implementer an UpdateDto.
 */
package com.oplus.postmanservice.updater.appcenter;

public interface AppCenterUpdateListener {
    void updateFoundBefore(UpdateDto updateDto);

    void updateFound(UpdateDto updateDto);
}
