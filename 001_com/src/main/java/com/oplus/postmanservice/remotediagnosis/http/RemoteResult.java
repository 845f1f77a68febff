/*
 * Generic response envelope that Gson fills with a status code, a message and a payload of type T.
 * Each field also accepts an alternate JSON key.
 */
package com.oplus.postmanservice.remotediagnosis.http;

import com.google.gson.annotations.SerializedName;

/**
 * A class encapsulating the request result.
 *
 */
public class RemoteResult<T> {
    /**
     * Stays 0 when neither key is present.
     */
    @SerializedName(value = "code", alternate = {"mCode"})
    private int mCode;

    @SerializedName(value = "message", alternate = {"msg"})
    private String mMessage;

    /**
     * The payload type comes from the Observable's declared type, such as String for authorize or
     * ConnectInfo for verify.
     */
    @SerializedName(value = "data", alternate = {"mDate"})
    private T mData;

    public int getCode() {
        return mCode;
    }

    public T getData() {
        return mData;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public void setData(T data) {
        mData = data;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return "{" +
            "code=" + mCode +
            ", msg='" + mMessage + '\'' +
            ", data=" + mData +
            '}';
    }
}
