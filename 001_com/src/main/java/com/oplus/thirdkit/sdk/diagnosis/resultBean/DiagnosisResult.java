package com.oplus.thirdkit.sdk.diagnosis.resultBean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The result of one detect event. Its JSON names are those of the app's DiagnosisData, which
 * callers read the SDK's JSON array into.
 */
public class DiagnosisResult implements Serializable {
    @SerializedName("item_no")
    private String mItemNo;
    @SerializedName("diag_result")
    private String mDiagResult;
    @SerializedName("errors")
    private List<ErrorData> mErrors;

    public DiagnosisResult(String itemNo) {
        this.mItemNo = itemNo;
    }

    public String getItemNo() {
        return mItemNo;
    }

    public String getDiagResult() {
        return mDiagResult;
    }

    public void setDiagResult(String diagResult) {
        this.mDiagResult = diagResult;
    }

    public List<ErrorData> getErrors() {
        return mErrors;
    }

    public void setErrors(List<ErrorData> errors) {
        this.mErrors = errors;
    }
}
