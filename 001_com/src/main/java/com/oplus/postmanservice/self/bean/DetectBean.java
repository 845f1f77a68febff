/*
 * Gson model with a history-detection flag and a detecting-number string. On parsing, each field
 * accepts its snake_case key or the camelCase alternate. On writing, only the snake_case key is
 * used.
 */
package com.oplus.postmanservice.self.bean;

import com.google.gson.annotations.SerializedName;

public class DetectBean {
    @SerializedName(alternate = "isDetectHistory", value = "is_detect_history")
    private boolean mDetectHistory;
    @SerializedName(alternate = "detectingNum", value = "detecting_num")
    private String mDetectingNum;

    public String getDetectingNum() {
        return mDetectingNum;
    }

    public boolean isDetectHistory() {
        return mDetectHistory;
    }

    public void setDetectHistory(boolean detectHistory) {
        mDetectHistory = detectHistory;
    }

    public void setDetectingNum(String detectingNum) {
        mDetectingNum = detectingNum;
    }
}
