package com.oplus.postmanservice.protocol;

/**
 * resource manager
 */
public final class R {
    private R() {
    }
}
