/*
 * Gson-mapped batch of repair outcomes tied to one cloud record: the record id plus a list of
 * ResultInfo entries, one per detection item. Both classes are Serializable, and each accepts the
 * plain JSON key or its m-prefixed alternate.
 */
package com.oplus.postmanservice.remotediagnosis.transaction.entry;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 手机云检测包含的子类.
 */
public class RepairResultInfo implements Serializable {

    /**
     * 云数据库记录的id
     */
    @SerializedName(value = "phoneInfoId", alternate = {"mPhoneInfoId"})
    private Long id;

    /**
     * 修复结果
     */
    @SerializedName(value = "repairResultInfo", alternate = {"mRepairResultInfo"})
    private ArrayList<ResultInfo> repairResultInfo;

    /**
     * The JSON key for this value is phoneInfoId (or mPhoneInfoId), not id, even though the field
     * and accessors are named id.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns the list itself, so changes made through it alter this object; null when the JSON
     * had no such key.
     */
    public ArrayList<ResultInfo> getRepairResultInfo() {
        return repairResultInfo;
    }

    public void setRepairResultInfo(ArrayList<ResultInfo> repairResultInfo) {
        this.repairResultInfo = repairResultInfo;
    }

    /**
     * One repair outcome. detectingNum identifies the detection item, and result keeps its code as
     * a String, so compare it with "1" rather than the number 1.
     */
    public static class ResultInfo implements Serializable {
        /**
         * 检测详情编号
         */
        @SerializedName(value = "detectingNum", alternate = {"mDetectingNum"})
        private String detectingNum;

        /**
         * 结果：0（手机空间不足）1（成功）2（失败）
         */
        @SerializedName(value = "result", alternate = {"mResult"})
        private String result;

        /**
         * The only declared constructor; it takes both values at once.
         */
        public ResultInfo(String detectingNum, String result) {
            this.detectingNum = detectingNum;
            this.result = result;
        }

        public String getDetectingNum() {
            return detectingNum;
        }

        public void setDetectingNum(String detectingNum) {
            this.detectingNum = detectingNum;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }
}
