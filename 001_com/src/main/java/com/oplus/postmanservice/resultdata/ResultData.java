/*
 * Top-level diagnosis reply as a Gson-mapped, Serializable bean: the command name, a status and
 * the per-item DiagData results. Status starts as the empty string and the result list starts
 * empty, so a new object serializes both even before anything is set; the command stays null until
 * set.
 */
package com.oplus.postmanservice.resultdata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 诊断项数据
 */
public class ResultData implements Serializable {

    // 命令名称
    @SerializedName(value = "command", alternate = {"Command"})
    private String mCommand;

    // 诊断结果
    @SerializedName(value = "status", alternate = {"Status"})
    private String mStatus = "";

    // 各诊断项结果rsp的集合
    @SerializedName(value = "diag_data", alternate = {"DiagData"})
    private List<DiagData> mDiagData = new ArrayList<>();

    public String getCommand() {
        return mCommand;
    }

    public void setCommand(String command) {
        mCommand = command;
    }


    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    /**
     * Returns the stored list, so callers can append DiagData entries in place.
     */
    public List<DiagData> getDiagData() {
        return mDiagData;
    }

    public void setDiagData(List<DiagData> diagData) {
        mDiagData = diagData;
    }

}
