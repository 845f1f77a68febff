/*
 * Gson model for a repair report: a command, a version and a list of per-item results. Each result
 * pairs a repair item with its result string. All keys are snake_case.
 */
package com.oplus.postmanservice.self.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DetectListRepairBean {

    @SerializedName("command")
    private String mCommand;
    @SerializedName("version")
    private String mVersion;
    @SerializedName("result_info")
    private List<ResultRepairInfo> mResultInfo;

    public String getCommand() {
        return mCommand;
    }

    public List<ResultRepairInfo> getResultInfo() {
        return mResultInfo;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setCommand(String command) {
        mCommand = command;
    }

    public void setResultInfo(List<ResultRepairInfo> resultInfo) {
        mResultInfo = resultInfo;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    /**
     * A non-static inner class, so creating one with new needs an enclosing DetectListRepairBean
     * instance.
     */
    public class ResultRepairInfo {
        @SerializedName("repair_item")
        private String mRepairItem;
        @SerializedName("result")
        private String mResult;

        public String getRepairItem() {
            return mRepairItem;
        }

        public void setRepairItem(String repairItem) {
            mRepairItem = repairItem;
        }

        public String getResult() {
            return mResult;
        }

        public void setResult(String result) {
            mResult = result;
        }
    }

}
