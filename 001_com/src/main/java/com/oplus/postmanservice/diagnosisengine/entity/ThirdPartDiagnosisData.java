/*
 * Gathers one item's result for Gson: the setters fill the item number, verdict, errors and
 * charts, and Gson writes them under the diag_data entry keys.
 */
package com.oplus.postmanservice.diagnosisengine.entity;

import com.google.gson.annotations.SerializedName;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;

import java.util.List;

/**
 * A third-party item's result (diag_data entry) with charts of install and crash events.
 */
public class ThirdPartDiagnosisData {
    @SerializedName("item_no")
    private String mItemNo;
    @SerializedName("diag_result")
    private String mDiagResult;
    /**
     * A null list is left out of the JSON by a default Gson, while an empty list is written as [].
     */
    @SerializedName("errors")
    private List<ErrorData> mErrors;
    @SerializedName("charts")
    private List<ChartsBean> mCharts;

    public void setItemNo(String itemNo) {
        mItemNo = itemNo;
    }

    public void setDiagResult(String diagResult) {
        mDiagResult = diagResult;
    }

    public void setErrors(List<ErrorData> errors) {
        mErrors = errors;
    }

    public void setCharts(List<ChartsBean> charts) {
        mCharts = charts;
    }
}
