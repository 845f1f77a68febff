/*
 * Holds a public, fixed array of two directory path prefixes.
 */
package com.quanenix.nfc;

public class NfcAppAccessControl { 
    public static final String[] allowedPaths = new String[]{"/etc/", "/system_ext/etc/"};
}
