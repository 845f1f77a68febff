package com.oplus.stdid.bean;

/**
 * Stand-in for the device id SDK's answer. The request flags (g, i) and the result fields (a, d)
 * carry the SDK's shrunk names: a holds the GUID, d the DUID.
 */
public class StdIDInfo {
    /** Ask for the GUID. */
    public static final int g = 1;
    /** Ask for the DUID. */
    public static final int i = 4;

    public String a = "";
    public String d = "";
}
