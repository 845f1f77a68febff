/*
 * Carries one diagnosis item's number, result and version plus its lists of ErrorData and
 * ChartData, mapped by Gson under snake_case names with camelCase alternates. This class never
 * reassigns the two lists; setErrors and setCharts append through addErrorData and addChartData,
 * which skip null entries.
 */
package com.oplus.postmanservice.diagnosisengine.resultdata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiagnosisData implements Serializable {

    @SerializedName(value = "item_no", alternate = "itemNo")
    private String mItemNo;

    @SerializedName(value = "diag_result", alternate = "diagnosisResult")
    private String mDiagnosisResult;

    @SerializedName(value = "diag_version", alternate = "diagnosisVersion")
    private String mDiagnosisVersion;

    /**
     * Final and created empty, so a fresh object returns an empty list rather than null.
     */
    @SerializedName(value = "errors", alternate = "mErrors")
    private final List<ErrorData> mErrors = new ArrayList<>();

    @SerializedName(value = "charts", alternate = "mCharts")
    private final List<ChartData> mCharts = new ArrayList<>();

    public String getItemNo() {
        return mItemNo;
    }

    public void setItemNo(String itemNo) {
        this.mItemNo = itemNo;
    }

    public String getDiagnosisResult() {
        return mDiagnosisResult;
    }

    public void setDiagnosisResult(String diagnosisResult) {
        this.mDiagnosisResult = diagnosisResult;
    }

    public String getDiagnosisVersion() {
        return mDiagnosisVersion;
    }

    public void setDiagnosisVersion(String diagnosisVersion) {
        this.mDiagnosisVersion = diagnosisVersion;
    }

    /**
     * Returns the live list, so additions made through it skip the null check in addErrorData.
     */
    public List<ErrorData> getErrors() {
        return mErrors;
    }

    public List<ChartData> getCharts() {
        return mCharts;
    }

    /**
     * Appends rather than replaces: calling it with [a] and then [b, null] leaves [a, b]. A null
     * list throws when the loop starts.
     */
    public void setErrors(final List<ErrorData> errors) {
        for (ErrorData errorData : errors) {
            addErrorData(errorData);
        }
    }

    public void setCharts(final List<ChartData> charts) {
        for (ChartData chartData : charts) {
            addChartData(chartData);
        }
    }

    /**
     * Null entries are dropped here, which keeps the lists free of nulls when filled through these
     * methods.
     */
    public void addErrorData(final ErrorData errorData) {
        if (errorData != null) {
            mErrors.add(errorData);
        }
    }

    public void addChartData(final ChartData chartData) {
        if (chartData != null) {
            mCharts.add(chartData);
        }
    }
}
