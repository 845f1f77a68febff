/*
 * Holds a response envelope: a code, a message and a list payload.
 */
package com.oplus.postmanservice.lib.result;

import java.util.List;

public class ListResult<T> {

    public String code;
    public String msg;
    public List<T> data;

}
