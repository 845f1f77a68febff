/*
 * Stand-in for the vendor satellite framework's (Evolution) exception, with its error code.
 */
package com.oplus.evolution;

public class EvolutionException extends RuntimeException {
    public final int code;

    public EvolutionException(int code, String message) {
        super(message);
        this.code = code;
    }
}
