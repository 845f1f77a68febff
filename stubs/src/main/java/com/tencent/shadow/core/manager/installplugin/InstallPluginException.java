/*
 * Stand-in for the plug-in runtime's InstallPluginException: a failed install step.
 */
package com.tencent.shadow.core.manager.installplugin;

public class InstallPluginException extends Exception {
    public InstallPluginException(String message) {
        super(message);
    }

    public InstallPluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
