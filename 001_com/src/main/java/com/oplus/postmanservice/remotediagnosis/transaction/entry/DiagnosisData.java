/*
 * Carries one diagnosis item's number, version, result and error list for Gson and Java
 * serialization. Gson writes each field under its snake_case name and also reads its camelCase
 * alternate.
 */
package com.oplus.postmanservice.remotediagnosis.transaction.entry;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiagnosisData implements Serializable {
    @SerializedName(alternate = {"diagnosisResult"}, value = "diag_result")
    private String mDiagnosisResult;
    @SerializedName(alternate = {"diagnosisVersion"}, value = "diag_version")
    private String mDiagnosisVersion;
    @SerializedName(alternate = {"mErrors"}, value = "errors")
    private final List<ErrorData> mErrors = new ArrayList<>();
    @SerializedName(alternate = {"itemNo"}, value = "item_no")
    private String mItemNo;

    public void addErrorData(ErrorData errorData) {
        // Null entries are dropped, so the list holds only non-null ErrorData.
        if (errorData != null) {
            this.mErrors.add(errorData);
        }
    }

    public String getDiagnosisResult() {
        return this.mDiagnosisResult;
    }

    public String getDiagnosisVersion() {
        return this.mDiagnosisVersion;
    }

    public List<ErrorData> getErrors() {
        return this.mErrors;
    }

    public String getItemNo() {
        return this.mItemNo;
    }

    public void setDiagnosisResult(String diagnosisResult) {
        this.mDiagnosisResult = diagnosisResult;
    }

    public void setDiagnosisVersion(String diagnosisVersion) {
        this.mDiagnosisVersion = diagnosisVersion;
    }

    /**
     * Appends each non-null entry to the existing errors instead of replacing them, so calling it
     * twice keeps both sets.
     */
    public void setErrors(List<ErrorData> list) {
        for (ErrorData errorData : list) {
            addErrorData(errorData);
        }
    }

    public void setItemNo(String itemNo) {
        this.mItemNo = itemNo;
    }
}
