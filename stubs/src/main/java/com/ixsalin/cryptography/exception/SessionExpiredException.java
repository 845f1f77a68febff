package com.ixsalin.cryptography.exception;

/** Stand-in (vendor crypto SDK): the session has expired and its keys are gone. */
public class SessionExpiredException extends Exception {
    public SessionExpiredException() {
        super("session expired");
    }
}
