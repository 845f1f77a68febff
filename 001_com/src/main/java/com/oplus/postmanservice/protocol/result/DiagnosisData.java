/*
 * Carries one diagnosis item's result: descriptive strings plus lists of ErrorData and ChartData.
 * Gson maps it to JSON, writing snake_case names and also accepting camelCase alternates on input.
 * The two lists are created once and only grow: the list setters pass each element through the add
 * methods, which drop nulls, so callers merge entries rather than replace them. Each instance also
 * gets its own ResultPresenter, which is kept out of serialised output.
 */
package com.oplus.postmanservice.protocol.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 诊断结果
 */
public class DiagnosisData implements Serializable {

    @SerializedName(value = "item_no", alternate = "itemNo")
    private String mItemNo;
    /**
     * Written and read only as item_name; unlike the identifier fields it has no alternate name.
     */
    @SerializedName(value = "item_name")
    private String mItemName;
    @SerializedName(value = "parent_name")
    private String mParentName;
    @SerializedName(value = "item_des")
    private String mItemDes;
    @SerializedName(value = "diag_result", alternate = "diagnosisResult")
    private String mDiagnosisResult;
    @SerializedName(value = "diag_version", alternate = "diagnosisVersion")
    private String mDiagnosisVersion;
    @SerializedName(value = "errors", alternate = "mErrors")
    private final List<ErrorData> mErrors = new ArrayList<>();
    @SerializedName(value = "charts", alternate = "mCharts")
    private final List<ChartData> mCharts = new ArrayList<>();
    /**
     * transient excludes it from both Gson output and Java serialisation.
     */
    private final transient ResultPresenter mResultPresenter = new ResultPresenter();

    public String getItemNo() {
        return mItemNo;
    }

    public void setItemNo(String mItemNo) {
        this.mItemNo = mItemNo;
    }

    public String getItemName() {
        return mItemName;
    }

    public void setItemName(String mItemName) {
        this.mItemName = mItemName;
    }

    public String getParentName() {
        return mParentName;
    }

    public void setParentName(String mParentName) {
        this.mParentName = mParentName;
    }

    public String getItemDes() {
        return mItemDes;
    }

    public void setItemDes(String mItemDes) {
        this.mItemDes = mItemDes;
    }

    public String getDiagnosisResult() {
        return mDiagnosisResult;
    }

    public void setDiagnosisResult(String mDiagnosisResult) {
        this.mDiagnosisResult = mDiagnosisResult;
    }

    public String getDiagnosisVersion() {
        return mDiagnosisVersion;
    }

    public void setDiagnosisVersion(String mDiagnosisVersion) {
        this.mDiagnosisVersion = mDiagnosisVersion;
    }

    /**
     * Returns the live list, not a copy, so changes made through it show up in this object.
     */
    public List <ErrorData> getErrors() {
        return mErrors;
    }

    public List <ChartData> getCharts() {
        return mCharts;
    }

    /**
     * Appends rather than replaces: calling it with [a] and then with [b] leaves [a, b]. Null
     * elements are skipped, but a null list throws NullPointerException.
     */
    public void setErrors(List <ErrorData> errorData) {
        for (ErrorData data : errorData) {
            addErrorData(data);
        }
    }

    public void setCharts(List <ChartData> chartData) {
        for (ChartData data : chartData) {
            addChartData(data);
        }
    }

    public void addErrorData(ErrorData errorData) {
        if (errorData != null) {
            this.mErrors.add(errorData);
        }
    }

    public void addChartData(ChartData chartData) {
        if (chartData != null) {
            this.mCharts.add(chartData);
        }
    }

    public ResultPresenter getResultPresenter() {
        return mResultPresenter;
    }
}
