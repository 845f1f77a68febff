package com.oplus.postmanservice.detectrepair.api;

/**
 * Helper classes for using resources
 */
public final class R {
    private R() {
        // Empty constructor
    }
}
