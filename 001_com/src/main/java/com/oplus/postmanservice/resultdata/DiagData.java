/*
 * Holds the result of one diagnosis item as a Gson-mapped, Serializable bean: a result status, a
 * version, an item number, its charts and its error codes. ResultData keeps a list of these
 * objects, and each one nests Charts and Errors lists, which start empty so a fresh object
 * serializes them as [] rather than leaving them out.
 */
package com.oplus.postmanservice.resultdata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * MobileDiagResult-DiagData
 */
public class DiagData implements Serializable {

    // 诊断项数据结果状态
    @SerializedName(value = "diag_result", alternate = {"DiagResult"})
    private String mDiagResult;

    // 诊断项数据版本
    @SerializedName(value = "diag_version", alternate = {"DiagVersion"})
    private String mDiagVersion;

    // 诊断项编号
    @SerializedName(value = "item_no", alternate = {"ItemNo"})
    private String mItemNo;

    // 诊断项图表集合
    @SerializedName(value = "charts", alternate = {"Charts"})
    private List<Charts> mCharts = new ArrayList<>();

    // 诊断异常码
    @SerializedName(value = "errors", alternate = {"Errors"})
    private List<Errors> mErrors = new ArrayList<>();

    /**
     * Returns the live list, so callers can add charts directly instead of building a new list.
     */
    public List<Charts> getCharts() {
        return mCharts;
    }


    /**
     * Replaces the list outright; passing null leaves the field null, and Gson then leaves the key
     * out of its output.
     */
    public void setCharts(List<Charts> charts) {
        mCharts = charts;
    }

    public String getDiagResult() {
        return mDiagResult;
    }

    public void setDiagResult(String diagResult) {
        mDiagResult = diagResult;
    }

    public String getDiagVersion() {
        return mDiagVersion;
    }

    public void setDiagVersion(String diagVersion) {
        mDiagVersion = diagVersion;
    }

    /**
     * Like getCharts, this returns the stored list rather than a copy.
     */
    public List<Errors> getErrors() {
        return mErrors;
    }

    public void setErrors(List<Errors> errors) {
        mErrors = errors;
    }

    public String getItemNo() {
        return mItemNo;
    }

    public void setItemNo(String itemNo) {
        mItemNo = itemNo;
    }

}
