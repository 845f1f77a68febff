/*
 * Holds one error's number, type, parameter array and repair list for a diagnosis result, and
 * every accessor stores or returns the field unchanged.
 */
package com.oplus.postmanservice.diagnosisengine.resultdata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ErrorData implements Serializable {

    @SerializedName(value = "error_no", alternate = "errorNo")
    private String mErrorNo;

    /**
     * No alternate name, so only the error_type key fills this field, unlike errorNo and mParams.
     */
    @SerializedName(value = "error_type")
    private String mErrorType;

    @SerializedName(value = "params", alternate = "mParams")
    private String[] mParams;

    @SerializedName(value = "repair_list")
    private String mRepairList;

    public String getErrorNo() {
        return mErrorNo;
    }

    public void setErrorNo(String errorNo) {
        this.mErrorNo = errorNo;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this object.
     */
    public String[] getParams() {
        return mParams;
    }

    public void setParams(String[] params) {
        this.mParams = params;
    }

    public String getErrorType() {
        return mErrorType;
    }

    public void setErrorType(String errorType) {
        this.mErrorType = errorType;
    }

    public String getRepairList() {
        return mRepairList;
    }

    public void setRepairList(String repairList) {
        this.mRepairList = repairList;
    }
}
