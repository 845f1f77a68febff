/*
 * Holds one command exchanged with the client, mapped to JSON by Gson through the SerializedName
 * keys such as command, detecting_num and protocol_version. Repair results form a list keyed by
 * detect item, where addRepairResult replaces an entry with an equal item rather than adding a
 * second one, and clearResult empties the list for reuse.
 */
package com.oplus.postmanservice.connector;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransmitData implements Serializable {
    @SerializedName("command")
    private String mCommand;

    /**
     * Here detecting_num holds an array, while RepairResult uses the same key for a single item.
     */
    @SerializedName("detecting_num")
    private String[] mDetectItems;

    @SerializedName("repair_result_info")
    private List<RepairResult> mRepairResults;

    @SerializedName("protocol_version")
    private String mProtocolVersion;

    @SerializedName("buffer_data")
    private String mBufferData;

    @SerializedName("log_mode")
    private String mLogMode;

    @SerializedName("log_type")
    private String mLogType;

    @SerializedName("intranet")
    private String mIntranet;

    /**
     * Constructor
     *
     * @param command         指令
     * @param protocolVersion 版本号
     */
    public TransmitData(String command, String protocolVersion) {
        mCommand = command;
        mProtocolVersion = protocolVersion;
        // Only the repair list is created here; the other fields stay null until set or read from
        // JSON.
        mRepairResults = new ArrayList<>();
    }

    /**
     * 设置命令参数
     *
     * @param command 命令
     */
    public void setCommand(String command) {
        this.mCommand = command;
    }

    /**
     * 获取检测项数组
     *
     * @return 检测项数组
     */
    public String[] getDetectItems() {
        // A missing array is replaced by an empty one that is stored, so callers need no null
        // check and later calls return the same array.
        if (mDetectItems == null) {
            mDetectItems = new String[0];
        }
        return mDetectItems;
    }

    /**
     * 获取命令
     *
     * @return 命令
     */
    public String getCommand() {
        return mCommand;
    }

    /**
     * 添加修复结果
     *
     * @param result 检测结果
     */
    public void addRepairResult(RepairResult result) {
        // Compares detect items with equals and overwrites the first match in place, keeping its
        // position; adding ("3","pass") then ("3","fail") leaves the single entry ("3","fail").
        boolean sameNumResultExist = false;
        for (int i = 0; i < mRepairResults.size(); i++) {
            RepairResult curResult = mRepairResults.get(i);
            if (result.getDetectItem().equals(curResult.getDetectItem())) {
                sameNumResultExist = true;
                mRepairResults.set(i, result);
                break;
            }
        }

        if (!sameNumResultExist) {
            mRepairResults.add(result);
        }
    }

    /**
     * 清除检测结果集合
     */
    public void clearResult() {
        mRepairResults.clear();
    }

    @Override
    public String toString() {
        return "DetectData{" + "mCommand='" + mCommand + '\'' + ", mDetectItems="
                + Arrays.toString(mDetectItems) + ", mProtocolVersion='" + mProtocolVersion + '\''
                + ", mBufferData='" + mBufferData + '\'' + ", mLogMode='" + mLogMode + '\''
                + ", mLogType='" + mLogType + '\'' + ", mIntranet='" + mIntranet + '\''
                + ", mRepairResults=" + mRepairResults + '}';
    }

    /**
     * 修复结果
     */
    public static class RepairResult implements Serializable {
        /**
         * Pairs one detect item with its outcome under the keys detecting_num and result; with no
         * setters, values come from the constructor or from Gson.
         */
        @SerializedName("detecting_num")
        private String mDetectItem;

        @SerializedName("result")
        private String mResult;

        /**
         * Constructor
         *
         * @param detectItem 监测项
         * @param result     结果
         */
        public RepairResult(String detectItem, String result) {
            mDetectItem = detectItem;
            mResult = result;
        }

        /**
         * 获取检测监测项
         *
         * @return 检测项
         */
        public String getDetectItem() {
            return mDetectItem;
        }

        /**
         * 获取检测结果
         *
         * @return 结果
         */
        public String getResult() {
            return mResult;
        }

        @Override
        public String toString() {
            return "RepairResult{" + "mDetectItem='" + mDetectItem + '\'' + ", mResult='" + mResult
                    + '\'' + '}';
        }

    }
}
