/*
 * Describes one repair action attached to a diagnostic error; Gson reads and writes it, and it is
 * Serializable together with its parent beans. String fields stay null, and the boolean and int
 * fields stay false and 0, when their JSON keys are absent.
 */
package com.oplus.postmanservice.self.bean;

import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RepairInfo implements Serializable {

    private static final long serialVersionUID = 5927555757200438356L;

    @SerializedName(value = "action_label", alternate = "actionLabel")
    private String mActionLabel;
    @SerializedName(value = "is_auto", alternate = "isAuto")
    private boolean mIsAuto;
    /**
     * Written as is_repaired but read from either is_repaired or isRepair; exposed through
     * isRepair and setRepair.
     */
    @SerializedName(value = "is_repaired", alternate = "isRepair")
    private boolean mIsRepair;
    @SerializedName(value = "repair_des", alternate = "repairDes")
    private String mRepairDes;
    @SerializedName(value = "repair_name", alternate = "repairName")
    private String mRepairName;
    @SerializedName(value = "repair_no", alternate = "repairNo")
    private String mRepairNo;
    /**
     * A plain int, so a missing repair_type reads as 0 and cannot be told apart from an explicit
     * 0.
     */
    @SerializedName(value = "repair_type", alternate = "repairType")
    private int mRepairType;
    /**
     * Marked as a Room primary key. It has no SerializedName, so Gson reads and writes it under
     * the field name mId.
     */
    @PrimaryKey
    private int mId;


    public String getActionLabel() {
        return mActionLabel;
    }

    public String getRepairDes() {
        return mRepairDes;
    }

    public String getRepairName() {
        return mRepairName;
    }

    public String getRepairNo() {
        return mRepairNo;
    }

    public int getRepairType() {
        return mRepairType;
    }

    public boolean isAuto() {
        return mIsAuto;
    }

    public boolean isRepair() {
        return mIsRepair;
    }

    public void setActionLabel(String actionLabel) {
        this.mActionLabel = actionLabel;
    }

    public void setAuto(boolean auto) {
        this.mIsAuto = auto;
    }

    public void setRepair(boolean repair) {
        this.mIsRepair = repair;
    }

    public void setRepairDes(String repairDes) {
        this.mRepairDes = repairDes;
    }

    public void setRepairName(String repairName) {
        this.mRepairName = repairName;
    }

    public void setRepairNo(String repairNo) {
        this.mRepairNo = repairNo;
    }

    public void setRepairType(int repairType) {
        this.mRepairType = repairType;
    }


}
