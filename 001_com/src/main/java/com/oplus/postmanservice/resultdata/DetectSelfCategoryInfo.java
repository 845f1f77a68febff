/*
 * Describes one detection category as a Gson-mapped, Serializable bean: its key, a custom name and
 * description, whether it ran automatically, how long it took and the list of items checked in it.
 * Items are added one at a time through addCheckItemInfo or read back through the live list. Outer
 * fields accept only their snake_case keys, while the nested CheckItemInfo fields also accept
 * capitalized alternates.
 */
package com.oplus.postmanservice.resultdata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 单条detect类型
 */
public class DetectSelfCategoryInfo implements Serializable {
    // 每个诊断项KEY
    @SerializedName(value = "category_key")
    private String mCategoryKey;

    // 自定义项目名称
    @SerializedName(value = "item_name")
    private String mItemName;

    // 自定义项目描述
    @SerializedName(value = "item_des")
    private String mItemDes;

    // 是否是自动触发的检测
    @SerializedName(value = "is_auto")
    private boolean mIsAuto = true;

    // 检测用时
    @SerializedName(value = "detect_time")
    private int mDetectTime;

    // 诊断项列表
    @SerializedName(value = "check_item_infos")
    private List<CheckItemInfo> mCheckItemInfoList = new ArrayList<>();

    public String getmCategoryKey() {
        return mCategoryKey;
    }

    public void setmCategoryKey(String categoryKey) {
        this.mCategoryKey = categoryKey;
    }

    public String getmItemName() {
        return mItemName;
    }

    public void setmItemName(String itemName) {
        this.mItemName = itemName;
    }

    public String getmItemDes() {
        return mItemDes;
    }

    /**
     * The auto flag starts as true, and Gson keeps that default when the JSON has no is_auto key
     * because it builds the object through the no-arg constructor.
     */
    public void setIsAuto(boolean auto) {
        this.mIsAuto = auto;
    }

    public void setmItemDes(String itemDes) {
        this.mItemDes = itemDes;
    }

    public int getmDetectTime() {
        return mDetectTime;
    }

    public void setmDetectTime(int detectTime) {
        this.mDetectTime = detectTime;
    }

    /**
     * Returns the stored list itself, so changes made by callers show up in this object and in its
     * serialized form.
     */
    public List<CheckItemInfo> getCheckItemInfoList() {
        return mCheckItemInfoList;
    }

    /**
     * 增加一条诊断项数据
     *
     * @param checkItemInfo 诊断项数据
     */
    public void addCheckItemInfo(CheckItemInfo checkItemInfo) {
        // Appends in call order, and duplicates are kept; the list starts empty, so the first call
        // works without any setup.
        this.mCheckItemInfoList.add(checkItemInfo);
    }

    /**
     * 诊断项的构件
     */
    public static class CheckItemInfo implements Serializable {
        /**
         * Nested entries accept both snake_case and capitalized keys, e.g. either "item_name" or
         * "ItemName" fills this field.
         */
        @SerializedName(value = "item_name", alternate = {"ItemName"})
        private String mItemName;

        @SerializedName(value = "is_detect_history", alternate = {"IsDetectHistory"})
        private boolean mIsDetectHistory;

        @SerializedName(value = "detect_no", alternate = {"DetectNo"})
        private String mDetectNo;

        public String getmItemName() {
            return mItemName;
        }

        public void setmItemName(String itemName) {
            this.mItemName = itemName;
        }

        /**
         * The flag is false unless the JSON or a setter sets it.
         */
        public boolean ismIsDetectHistory() {
            return mIsDetectHistory;
        }

        public void setmIsDetectHistory(boolean isDetectHistory) {
            this.mIsDetectHistory = isDetectHistory;
        }

        public String getmDetectNo() {
            return mDetectNo;
        }

        public void setmDetectNo(String detectNo) {
            this.mDetectNo = detectNo;
        }
    }
}
