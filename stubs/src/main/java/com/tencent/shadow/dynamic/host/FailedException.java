/*
 * Stand-in for the plug-in runtime's FailedException: a failed step of loading the plug-in.
 */
package com.tencent.shadow.dynamic.host;

public class FailedException extends Exception {
    public FailedException(String message) {
        super(message);
    }

    public FailedException(Throwable cause) {
        super(cause);
    }
}
