/*
 * Empty class holding only an empty nested listener interface.
 */
package com.briberen.sysapi.content;

public class ClipboardManagerNative {

    public interface ClipChangedListenerNative {
    }
}
