/*
 * Holds one error code of a diagnosis item together with its string parameters, mapped by Gson
 * from snake_case or capitalized keys. The parameter list starts empty, so a new object has no
 * null list.
 */
package com.oplus.postmanservice.resultdata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 诊断结果的Errors
 */
public class Errors implements Serializable {
    @SerializedName(value = "error_no", alternate = {"ErrorNo"})
    private String mErrorNo;

    @SerializedName(value = "params", alternate = {"Params"})
    private List<String> mParams = new ArrayList<>();

    public String getErrorNo() {
        return mErrorNo;
    }

    public List<String> getParams() {
        return mParams;
    }

    public void setErrorNo(String errorNo) {
        mErrorNo = errorNo;
    }

    /**
     * Replaces the list itself, so a later change to the caller's list also changes this object.
     */
    public void setParams(List<String> params) {
        mParams = params;
    }

}
