/*
 * Holds the repair number and outcome of one repair event, written by Gson under the names
 * repair_no and result; only the outcome can change after construction.
 */
package com.oplus.thirdkit.sdk.diagnosis.resultBean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The result of one repair event: "SUCCESS" or "FAILED".
 */
public class RepairResult implements Serializable {
    @SerializedName("repair_no")
    private String mRepairNo;
    @SerializedName("result")
    private String mResult;

    public RepairResult(String repairNo, String result) {
        this.mRepairNo = repairNo;
        this.mResult = result;
    }

    public String getRepairNo() {
        return mRepairNo;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }
}
