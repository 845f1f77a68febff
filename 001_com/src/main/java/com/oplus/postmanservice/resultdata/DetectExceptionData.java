/*
 * Carries one detection error as a Gson-mapped, Serializable bean of three strings (code, item,
 * info). Each field is read from its snake_case key or its camelCase alternate, and Gson writes
 * only the snake_case key.
 */
package com.oplus.postmanservice.resultdata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DetectExceptionData implements Serializable {

    /**
     * All three fields default to null when the JSON lacks their keys.
     */
    @SerializedName(value = "error_code", alternate = {"errorCode"})
    private String mErrorCode;

    @SerializedName(value = "error_item", alternate = {"errorItem"})
    private String mErrorItem;

    @SerializedName(value = "error_info", alternate = {"errorInfo"})
    private String mErrorInfo;

    public String getmErrorCode() {
        return mErrorCode;
    }

    public String getmErrorItem() {
        return mErrorItem;
    }

    public String getmErrorInfo() {
        return mErrorInfo;
    }

    public void setmErrorCode(String errorCode) {
        mErrorCode = errorCode;
    }

    public void setmErrorItem(String errorItem) {
        mErrorItem = errorItem;
    }

    public void setmErrorInfo(String errorInfo) {
        mErrorInfo = errorInfo;
    }
}
