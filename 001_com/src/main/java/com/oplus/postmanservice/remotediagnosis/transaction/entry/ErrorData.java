/*
 * Holds one error's number, type, parameters, repair list string and repair info list for Gson and
 * Java serialization; the getters and setters pass the stored references through without copying.
 */
package com.oplus.postmanservice.remotediagnosis.transaction.entry;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ErrorData implements Serializable {
    /**
     * Unlike the other fields, this one has no alternate name, so Gson reads and writes it only as
     * repair_info.
     */
    @SerializedName("repair_info")
    private ArrayList<RepairInfo> mRepairInfoList;
    @SerializedName(alternate = {"errorNo"}, value = "error_no")
    private String mErrorNo;
    @SerializedName(alternate = {"mErrorType"}, value = "error_type")
    private String mErrorType;
    @SerializedName(alternate = {"mParams"}, value = "params")
    private String[] mParams;
    /**
     * repair_list is a single string, kept apart from the structured repair_info list.
     */
    @SerializedName(alternate = {"mRepairList"}, value = "repair_list")
    private String mRepairList;

    public String getErrorNo() {
        return this.mErrorNo;
    }

    public String getErrorType() {
        return this.mErrorType;
    }

    public String[] getParams() {
        return this.mParams;
    }

    public ArrayList<RepairInfo> getRepairInfoList() {
        return this.mRepairInfoList;
    }

    public String getRepairList() {
        return this.mRepairList;
    }

    public void setErrorNo(String errorNo) {
        this.mErrorNo = errorNo;
    }

    public void setErrorType(String errorType) {
        this.mErrorType = errorType;
    }

    public void setParams(String[] params) {
        this.mParams = params;
    }

    public void setRepairInfoList(ArrayList<RepairInfo> repairInfoList) {
        this.mRepairInfoList = repairInfoList;
    }

    public void setRepairList(String repairList) {
        this.mRepairList = repairList;
    }
}
