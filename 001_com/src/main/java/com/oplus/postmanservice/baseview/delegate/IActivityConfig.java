package com.oplus.postmanservice.baseview.delegate;

/**
 * What a screen tells its ActivityDelegate about its bars.
 */
public interface IActivityConfig {

    /** The status bar style of the screen (1: the default one). */
    int getStatusType();

    /** Whether the action bar shows the up arrow, which goes back. */
    boolean isHomeAsUpEnabled();

    /** Whether the action bar shows the screen's title. */
    boolean isTitleNeedUpdate();
}
