/*
 * Stand-in for the vendor system-API SDK's com.briberen.sysapi.utils.exception
 * .UnSupportedOsVersionException: thrown where the OS lacks the API asked for.
 */
package com.briberen.sysapi.utils.exception;

public class UnSupportedOsVersionException extends Exception {
    public UnSupportedOsVersionException(String message) {
        super(message);
    }
}
