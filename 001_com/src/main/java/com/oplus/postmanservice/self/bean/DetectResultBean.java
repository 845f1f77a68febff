/*
 * Serializable Gson model for a diagnosis result: command, status and a list of DiagDataBean
 * entries. Each field parses from a snake_case key or an alternate name, and is written with the
 * snake_case key.
 */
package com.oplus.postmanservice.self.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DetectResultBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps Java-serialized copies readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -7622267180487254898L;

    @SerializedName(alternate = "mCommand", value = "command")
    private String mCommand;
    @SerializedName(alternate = "diagData", value = "diag_data")
    private List<DiagDataBean> mDiagData;
    @SerializedName(alternate = "mStatus", value = "status")
    private String mStatus;

    public String getCommand() {
        return mCommand;
    }

    public List<DiagDataBean> getDiagData() {
        return mDiagData;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setCommand(String command) {
        mCommand = command;
    }

    public void setDiagData(List<DiagDataBean> diagData) {
        mDiagData = diagData;
    }

    public void setStatus(String status) {
        mStatus = status;
    }
}
