package com.cloud.sdk.cloudstorage.internal;

import java.io.IOException;

/** Stand-in (cloud storage SDK): polled while a body streams; a cancel aborts the request. */
public interface ICancelHandler {
    boolean isCancelled();

    class CancellationException extends IOException {
        public CancellationException() {
            super("upload cancelled");
        }
    }
}
