/*
 * Holds one repair record as read back from the RepairRecords table: time, id, result text and
 * detect type. It has getters, setters and a toString for logging. RepairRecordsUtils builds it
 * with the four-argument constructor, including a not-found form that carries the sentinel time.
 */
package com.oplus.postmanservice.records.repairbean;

import com.oplus.postmanservice.constants.DetectTypeEnum;

/**
 * Repair result database bean, used for database storage
 */
public class RepairResultFromDb {

    // Maintenance time, in milliseconds
    private Long repairTime;
    // maintenance id
    private String repairId;
    // Maintenance result, success or failure
    private String repairResult;
    // maintenance type
    private DetectTypeEnum repairType;

    public RepairResultFromDb() {
    }

    /**
     * Arguments come in the order time, id, result, type, which differs from the field order; type
     * is the enum rebuilt from the stored name.
     */
    public RepairResultFromDb(Long time, String id, String result, DetectTypeEnum type) {
        this.repairId = id;
        this.repairTime = time;
        this.repairResult = result;
        this.repairType = type;
    }

    public String getRepairId() {
        return repairId;
    }

    public void setRepairId(String repairId) {
        this.repairId = repairId;
    }

    /**
     * The value is a boxed Long, so it is null after the no-argument constructor until
     * setRepairTime is called.
     */
    public Long getRepairTime() {
        return repairTime;
    }

    public void setRepairTime(Long repairTime) {
        this.repairTime = repairTime;
    }

    public String getRepairResult() {
        return repairResult;
    }

    public void setRepairResult(String repairResult) {
        this.repairResult = repairResult;
    }

    public DetectTypeEnum getRepairType() {
        return repairType;
    }

    public void setRepairType(DetectTypeEnum repairType) {
        this.repairType = repairType;
    }

    @Override
    public String toString() {
        return "RepairResultFromDb{" +
                "repairTime=" + repairTime +
                ", repairId='" + repairId + '\'' +
                ", repairResult='" + repairResult + '\'' +
                ", repairType=" + repairType +
                '}';
    }
}
