/*
 * String constants for command outcomes: step values such as FINISH and SKIP, status codes written
 * as digit strings, and result words; the private constructor stops instantiation.
 */
package com.oplus.postmanservice.common.constant;

public class Command {
    public static final String VALUE_FINISH = "FINISH";
    public static final String VALUE_NA = "NA";
    public static final String VALUE_SKIP = "SKIP";
    public static final String VALUE_FAIL = "FAIL";
    public static final String VALUE_REBOOT = "REBOOT";
    public static final String STATUS_ERROR = "0";
    public static final String STATUS_ERROR_2 = "2";
    public static final String STATUS_ERROR_3 = "3";
    public static final String STATUS_SUCCEED = "1";
    public static final String STATUS_UNKNOWN = "9";

    /**
     * RepairHistory keeps its own SUCCESS string with the same text when it looks up the last
     * successful repair.
     */
    public static final String VALUE_RESULT_SUCCESS = "SUCCESS";
    public static final String VALUE_RESULT_FAILED = "FAILED";
    public static final String VALUE_RESULT_UNSUPPORTED = "UNSUPPORTED";
    public static final String VALUE_RESULT_ERROR = "ERROR";


    private Command() {
    }

}
