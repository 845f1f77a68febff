package com.ixsalin.cryptography.exception;

/** Stand-in (vendor crypto SDK): a scene names an algorithm that the session can't use. */
public class InvalidAlgorithmException extends Exception {
    public InvalidAlgorithmException(String algorithm) {
        super("invalid algorithm: " + algorithm);
    }
}
