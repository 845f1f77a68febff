/*
 * Holds one self-diagnosis category for Gson and Java serialization: its name, description, detect
 * time, category key, an auto flag and a list of CheckItemInfo entries, each with a category id,
 * detect number, item name and history flag. Callers fill it through setters and addCheckItemInfo,
 * and Gson maps each field to the snake_case key in its annotation.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.checkcategory;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DetectSelfCategoryInfo implements Serializable {
    private static final long serialVersionUID = 1076624274495115671L;
    @SerializedName("item_des")
    private String mItemDes;

    @SerializedName("item_name")
    private String mItemName;

    @SerializedName("detect_time")
    private int mDetectTime;

    @SerializedName("category_key")
    private String mCategoryKey;

    /**
     * Defaults to true; there is a setter but no getter, so the value is exposed through the
     * serialized "is_auto" key.
     */
    @SerializedName("is_auto")
    private boolean mIsAuto = true;

    /**
     * Starts empty so addCheckItemInfo needs no null check. The getter returns this same list, so
     * changes that callers make to it show up in this object.
     */
    @SerializedName("check_item_infos")
    private List<CheckItemInfo> mCheckItemInfoList = new ArrayList<>();

    public void addCheckItemInfo(CheckItemInfo checkItemInfo) {
        mCheckItemInfoList.add(checkItemInfo);
    }

    public List<CheckItemInfo> getCheckItemInfoList() {
        return mCheckItemInfoList;
    }

    public String getmCategoryKey() {
        return mCategoryKey;
    }

    public int getmDetectTime() {
        return mDetectTime;
    }

    public String getmItemDes() {
        return mItemDes;
    }

    public String getmItemName() {
        return mItemName;
    }

    public void setIsAuto(boolean isAuto) {
        this.mIsAuto = isAuto;
    }

    public void setmCategoryKey(String mCategoryKey) {
        this.mCategoryKey = mCategoryKey;
    }

    public void setmDetectTime(int mDetectTime) {
        this.mDetectTime = mDetectTime;
    }

    public void setmItemDes(String mItemDes) {
        this.mItemDes = mItemDes;
    }

    public void setmItemName(String mItemName) {
        this.mItemName = mItemName;
    }

    /**
     * When Gson reads JSON it accepts either the snake_case key or the alternate name for each
     * field, while writing always uses the snake_case key.
     */
    public static class CheckItemInfo implements Serializable {
        @SerializedName(value = "category_id", alternate = {"mCategoryId"})
        private String mCategoryId;

        @SerializedName(value = "detect_no", alternate = {"DetectNo"})
        private String mDetectNo;

        @SerializedName(value = "item_name", alternate = {"ItemName"})
        private String mItemName;

        @SerializedName(value = "is_detect_history", alternate = {"IsDetectHistory"})
        private boolean mIsDetectHistory;

        public String getmCategoryId() {
            return mCategoryId;
        }

        public String getmDetectNo() {
            return mDetectNo;
        }

        public String getmItemName() {
            return mItemName;
        }

        public boolean ismIsDetectHistory() {
            return mIsDetectHistory;
        }

        public void setmCategoryId(String mCategoryId) {
            this.mCategoryId = mCategoryId;
        }

        public void setmDetectNo(String mDetectNo) {
            this.mDetectNo = mDetectNo;
        }

        public void setmIsDetectHistory(boolean mIsDetectHistory) {
            this.mIsDetectHistory = mIsDetectHistory;
        }

        public void setmItemName(String mItemName) {
            this.mItemName = mItemName;
        }
    }
}
