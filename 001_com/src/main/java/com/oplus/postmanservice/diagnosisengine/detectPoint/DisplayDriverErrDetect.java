/*
 * Sorts stamp events by the text of their MSG value into ESD and GPU counts, and also counts every
 * event seen. The ESD share is then derived from these counts. Each event's log data is parsed
 * into a map, and nothing resets between detect calls. Call detect before reading the percentage
 * or any count.
 */
package com.oplus.postmanservice.diagnosisengine.detectPoint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisplayDriverErrDetect {
    private int mESDTotalCount; //ESD
    private int mGPUTotalCount; //gpu
    private int mBuriedPointCount; // 埋点总数


    public DisplayDriverErrDetect() {
        mESDTotalCount = 0;
        mGPUTotalCount = 0;
        mBuriedPointCount = 0;
    }

    public void detect(List<StampEvent> stampEvents) {
        for (StampEvent stampEvent : stampEvents) {
            // Incremented before parsing, so events that yield no map or lack MSG still enlarge
            // the total, and this lowers the ESD share.
            mBuriedPointCount++;

            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            Map<String, Object> map = gson.fromJson(stampEvent.getLogMap(), type); // 将JSON数据转换为Map
            if (map == null) {
                continue;
            }

            if (map.containsKey("MSG")) {
                String msgValue = (String) map.get("MSG");
                // ESD is tested first, so a message containing both "ESD" and "GPU" counts only as
                // ESD.
                if (msgValue.contains("ESD")) {
                    mESDTotalCount++;
                } else if (msgValue.contains("GPU")) {
                    mGPUTotalCount++;
                }
            }
        }
    }

    /**
     * 表征ESD占比
     */
    public float getESDPercent() {
        // For example, 3 ESD events out of 12 total give 0.25. With no events the method returns 0
        // instead of dividing by zero.
        if (mBuriedPointCount != 0) {
            return (float) mESDTotalCount / mBuriedPointCount;
        } else {
            return 0;
        }
    }

    /**
     * @return int ESD 次数
     */
    public int getESDTotalCount() {
        return mESDTotalCount;
    }

    /**
     * @return int GPU次数
     */
    public int getGPUTotalCount() {
        return mGPUTotalCount;
    }

    /**
     * @return int 埋点数
     */
    public int getBuriedPointCount() {
        return mBuriedPointCount;
    }
}
