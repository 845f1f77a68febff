/*
 * One diagnosis item together with its repair state. Each field parses from a snake_case JSON key
 * or a camelCase alternate. AppDatabase registers only DetectResultInfo as an entity, so in that
 * database these beans live as JSON inside a detectResult row. The itemNo and repairInfo lists
 * name their own Room converters, StringInfoConvert and RepairInfoConvert.
 */
package com.oplus.postmanservice.self.bean;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Entity
public class DetectTypeBean implements Serializable {

    /**
     * Repair-state codes stored in mRepairType, taking distinct values 0 to 5. The numbers are not
     * in step order: the in-progress state is 3, above fail at 1 and success at 2.
     */
    public static final int REPAIR_TYPE_ING = 3;
    public static final int REPAIR_TYPE_NOT = 0;
    public static final int REPAIR_TYPE_FAIL = 1;
    public static final int REPAIR_TYPE_SUCCESS = 2;
    public static final int REPAIR_TYPE_END_FAIL = 4;
    public static final int REPAIR_TYPE_END_INCOMPLETE = 5;
    private static final long serialVersionUID = 417443385775112580L;
    /**
     * Neither constructor sets id, so it stays 0 unless assigned directly.
     */
    @PrimaryKey
    public int id;
    @SerializedName(alternate = "itemDes", value = "item_des")
    private String mItemDes;
    @SerializedName(alternate = "itemName", value = "item_name")
    private String mItemName;
    @SerializedName(alternate = "itemNo", value = "item_no")
    @TypeConverters({StringInfoConvert.class})
    private List<String> mItemNo;
    @SerializedName(alternate = "parentKey", value = "parent_key")
    private String mParentKey;
    @SerializedName(alternate = "parentName", value = "parent_name")
    private String mParentName;
    @SerializedName(alternate = "repairInfo", value = "repair_info")
    @TypeConverters({RepairInfoConvert.class})
    private List<RepairInfo> mRepairInfo;
    @SerializedName(alternate = "repairNum", value = "repair_num")
    private int mRepairNum;
    /**
     * Starts at REPAIR_TYPE_NOT (0) until a setter or parsed JSON changes it.
     */
    @SerializedName(alternate = "repairType", value = "repair_type")
    private int mRepairType = 0;
    /**
     * Written under the key diag_result; on parsing, digResult is also accepted.
     */
    @SerializedName(alternate = "digResult", value = "diag_result")
    private String mDigResult;

    public DetectTypeBean() {

    }

    /**
     * Fills only the descriptive fields. mRepairNum stays 0, mRepairType stays REPAIR_TYPE_NOT and
     * id stays 0.
     */
    public DetectTypeBean(String itemName, String itemDes, List<RepairInfo> repairInfo, List<String> itemNo, String parentName, String parentKey, String diagResult) {
        mItemName = itemName;
        mItemDes = itemDes;
        mRepairInfo = repairInfo;
        mItemNo = itemNo;
        mParentName = parentName;
        mParentKey = parentKey;
        mDigResult = diagResult;
    }

    public String getDigResult() {
        return mDigResult;
    }

    public String getItemDes() {
        return mItemDes;
    }

    public String getItemName() {
        return mItemName;
    }

    public List<String> getItemNo() {
        return mItemNo;
    }

    public String getParentKey() {
        return mParentKey;
    }

    public String getParentName() {
        return mParentName;
    }

    public List<RepairInfo> getRepairInfo() {
        return mRepairInfo;
    }

    public int getRepairNum() {
        return mRepairNum;
    }

    public int getRepairType() {
        return mRepairType;
    }

    public void setDigResult(String digResult) {
        mDigResult = digResult;
    }

    public void setItemDes(String itemDes) {
        mItemDes = itemDes;
    }

    public void setItemName(String itemName) {
        mItemName = itemName;
    }

    public void setItemNo(List<String> itemNo) {
        mItemNo = itemNo;
    }

    public void setParentKey(String parentKey) {
        mParentKey = parentKey;
    }

    public void setParentName(String parentName) {
        mParentName = parentName;
    }

    public void setRepairInfo(List<RepairInfo> repairInfo) {
        mRepairInfo = repairInfo;
    }

    public void setRepairNum(int repairNum) {
        mRepairNum = repairNum;
    }

    public void setRepairType(int repairType) {
        mRepairType = repairType;
    }
}
