/*
 * Holds one repair item's name and outcome as a Serializable bean; Gson writes the fields as
 * repair_item and result, and when reading also accepts mRepairItem and mResult.
 */
package com.oplus.postmanservice.remotediagnosis.repair;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 修复项修复结果
 */
public class RepairResult implements Serializable {
    @SerializedName(value = "repair_item", alternate = {"mRepairItem"})
    private String mRepairItem;
    @SerializedName(value = "result", alternate = {"mResult"})
    private String mResult;

    public String getmRepairItem() {
        return mRepairItem;
    }

    public void setmRepairItem(String mRepairItem) {
        this.mRepairItem = mRepairItem;
    }

    public String getmResult() {
        return mResult;
    }

    public void setmResult(String mResult) {
        this.mResult = mResult;
    }
}
