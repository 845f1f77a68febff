/*
 * Describes one error found by a diagnosis: number, description, type, repair list text, string
 * parameters and a growing list of RepairInfo entries. JSON names are given for Gson, and some
 * fields also accept a camelCase alternate on input.
 */
package com.oplus.postmanservice.protocol.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 错误数据
 */
public class ErrorData implements Serializable {

    @SerializedName(value = "error_no", alternate = "errorNo")
    private String mErrorNo;
    @SerializedName(value = "error_des", alternate = "errorDes")
    private String mErrorDes;
    @SerializedName(value = "error_type")
    private String mErrorType;
    @SerializedName(value = "repair_list")
    private String mRepairList;
    /**
     * The array is stored and returned by reference, so later changes to the caller's array appear
     * here.
     */
    @SerializedName(value = "params", alternate = "mParams")
    private String[] mParams;
    /**
     * Final and initialised at construction, so an instance built with new always starts with an
     * empty list.
     */
    @SerializedName(value = "repair_info")
    private final List<RepairInfo> mRepairInfoList = new ArrayList<>();

    public String getErrorNo() {
        return mErrorNo;
    }

    public void setErrorNo(String mErrorNo) {
        this.mErrorNo = mErrorNo;
    }

    public String getErrorDes() {
        return mErrorDes;
    }

    public void setErrorDes(String mErrorDes) {
        this.mErrorDes = mErrorDes;
    }

    public String[] getParams() {
        return mParams;
    }

    public void setParams(String[] mParams) {
        this.mParams = mParams;
    }

    public String getErrorType() {
        return mErrorType;
    }

    public void setErrorType(String mErrorType) {
        this.mErrorType = mErrorType;
    }

    public String getRepairList() {
        return mRepairList;
    }

    public void setRepairList(String mRepairList) {
        this.mRepairList = mRepairList;
    }

    public List <RepairInfo> getRepairInfoList() {
        return mRepairInfoList;
    }

    /**
     * Appends without a null check, unlike DiagnosisData's add methods, so a null argument ends up
     * in the list.
     */
    public void addRepairInfo(RepairInfo repairInfo) {
        this.mRepairInfoList.add(repairInfo);
    }
}
