package com.oplus.postmanservice.remotediagnosis.soceket;

/**
 * Callback for connect the server.
 */
public interface ConnectCallback {

    /**
     * Connect success.
     */
    void onSuccess();

    /**
     * Connect failure.
     */
    void onFailure(Throwable throwable);
}
