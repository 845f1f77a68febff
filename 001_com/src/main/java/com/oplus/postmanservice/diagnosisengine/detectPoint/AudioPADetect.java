/*
 * Counts stamp events whose payload text reports a power-amplifier condition matching any of four
 * keywords. Each event's log data is parsed into a map, and events yielding no map or without a
 * payload key are ignored. The count builds up across detect calls, and both getters return it.
 */
package com.oplus.postmanservice.diagnosisengine.detectPoint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioPADetect {

    private int mBuriedPointCount = 0;

    public void detect(List<StampEvent> stampEvents) {
        for (StampEvent stampEvent : stampEvents) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            Map<String, Object> map = gson.fromJson(stampEvent.getLogMap(), type); // 将JSON数据转换为Map
            if (map == null) {
                continue;
            }

            if (map.containsKey("payload")) {
                String payloadValue = (String) map.get("payload");
                // Any one keyword is enough; a payload with several keywords still adds only one.
                // For example, "VbatLow;OverTemperature" adds one.
                if (payloadValue.contains("NoClock") || payloadValue.contains("VbatLow") ||
                        payloadValue.contains("CurrentHigh") || payloadValue.contains("OverTemperature")) {
                    mBuriedPointCount++;
                }
            }
        }
    }

    public int getTotalCount() {
        return mBuriedPointCount;
    }

    /**
     * @return int 埋点数
     */
    public int getBuriedPointCount() {
        return mBuriedPointCount;
    }
}
