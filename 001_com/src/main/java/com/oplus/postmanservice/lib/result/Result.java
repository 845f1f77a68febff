/*
 * Holds a response envelope with a code, a message and a single typed payload.
 */
package com.oplus.postmanservice.lib.result;

public class Result<T> {

    public static final String SUCCESS = "000000";

    public String code;
    public String msg;
    public T data;

}
