package com.ixsalin.cryptography.exception;

/** Stand-in (vendor crypto SDK): no scene config is registered under the asked name. */
public class SceneNotFoundException extends Exception {
    public SceneNotFoundException(String scene) {
        super("scene not found: " + scene);
    }
}
