/*
 * Shared key names and status codes for protocol messages; "1" means success and the other digits
 * are error or unknown states.
 */
package com.oplus.postmanservice.protocol;

public class ProtocolConstant {
    public static final String KEY_COMMAND = "command";
    public static final String KEY_DETECT_DATA = "diag_data";
    public static final String STATUS_ERROR = "0";
    public static final String STATUS_SUCCEED = "1";
    public static final String STATUS_ERROR_2 = "2";
    public static final String STATUS_ERROR_3 = "3";
    public static final String STATUS_UNKNOWN = "9";
}
