package com.ixsalin.cryptography;

/**
 * Stand-in for the vendor crypto SDK's checked exception: wraps whatever failed in an encrypt or
 * decrypt call of Session.
 */
public class EncryptException extends Exception {
    public EncryptException(Throwable cause) {
        super(cause);
    }
}
