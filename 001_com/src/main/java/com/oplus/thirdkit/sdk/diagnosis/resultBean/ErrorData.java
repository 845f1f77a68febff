/*
 * Holds one diagnosis error record: an error number, its string params, an error type and a repair
 * list. Gson maps each field to the snake_case JSON key in its annotation, and Serializable lets
 * the whole record be passed as one object.
 */
package com.oplus.thirdkit.sdk.diagnosis.resultBean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class ErrorData implements Serializable {

    /**
     * The annotation strings, not the field names, are the JSON keys, so fields can be renamed
     * freely but changing a key breaks existing payloads.
     */
    @SerializedName("error_no")
    private String mErrorNo;
    @SerializedName("params")
    private String[] mParams;
    @SerializedName("error_type")
    private String mErrorType;
    @SerializedName("repair_list")
    private String mRepairList;

    public ErrorData() {
    }

    /**
     * Params, type and repair list stay null until set.
     */
    public ErrorData(String errorNo) {
        this.mErrorNo = errorNo;
    }

    public String getErrorNo() {
        return mErrorNo;
    }

    public void setErrorNo(String mErrorNo) {
        this.mErrorNo = mErrorNo;
    }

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

    public void setRepairList(String mRepairList) {
        this.mRepairList = mRepairList;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the params contents, or "null" when unset, instead of the array
        // reference.
        return "ErrorData{" + "mErrorNo='" + mErrorNo + '\'' + ", mParams=" + Arrays.toString(mParams)
                + ", mErrorType='" + mErrorType + '\'' + ", mRepairList='" + mRepairList + '\'' + '}';
    }
}
