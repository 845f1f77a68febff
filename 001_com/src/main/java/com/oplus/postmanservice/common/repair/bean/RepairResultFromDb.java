/*
 * Holds one repair record: time, id, result and detect type. queryLastRepairFromResult builds it
 * with time -1 and then fills in time and type from the newest matching row.
 */
package com.oplus.postmanservice.common.repair.bean;

import com.oplus.postmanservice.common.utils.DetectTypeEnum;

public class RepairResultFromDb {
    /**
     * the repair time of the repair record
     */
    private Long mRepairTime;

    /**
     * the repair id
     */
    private String mRepairId;

    /**
     * the result of the repair record
     */
    private String mRepairResult;

    /**
     * the type of the repair
     */
    private DetectTypeEnum mRepairType;

    /**
     * Leaves every field null.
     */
    public RepairResultFromDb() {

    }

    public RepairResultFromDb(Long repairTime, String repairId, String repairResult, DetectTypeEnum detectType) {
        mRepairId = repairId;
        mRepairTime = repairTime;
        mRepairResult = repairResult;
        mRepairType = detectType;
    }

    public String getRepairId() {
        return mRepairId;
    }

    public String getRepairResult() {
        return mRepairResult;
    }

    /**
     * Boxed; RepairHistory unboxes it to long. Objects from queryLastRepairFromResult always carry
     * a value, -1 when no row matched.
     */
    public Long getRepairTime() {
        return mRepairTime;
    }

    public DetectTypeEnum getRepairType() {
        return mRepairType;
    }

    public void setRepairId(String repairId) {
        this.mRepairId = repairId;
    }

    public void setRepairResult(String repairResult) {
        this.mRepairResult = repairResult;
    }

    /**
     * Called by the query with the stored millisecond time, replacing the -1 default.
     */
    public void setRepairTime(Long repairTime) {
        this.mRepairTime = repairTime;
    }

    public void setRepairType(DetectTypeEnum repairType) {
        this.mRepairType = repairType;
    }

    /**
     * Quotes the two string fields; time and type are printed bare.
     */
    @Override
    public String toString() {
        return "RepairResultFromDb{" +
                "repairTime=" + mRepairTime +
                ", repairId='" + mRepairId + '\'' +
                ", repairResult='" + mRepairResult + '\'' +
                ", repairType=" + mRepairType +
                '}';
    }
}
