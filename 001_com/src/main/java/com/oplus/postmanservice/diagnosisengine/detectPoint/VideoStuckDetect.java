/*
 * Each event's log data is parsed into a string-keyed map, and weak-signal events are those whose
 * Wi-Fi RSSI is below -73 and whose LTE signal is below 3. Both counts accumulate across detect
 * calls.
 */
package com.oplus.postmanservice.diagnosisengine.detectPoint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts the events passed in, and those that report both a weak Wi-Fi signal and a weak LTE
 * signal.
 */
public class VideoStuckDetect {
     /**
      * The number of events that met both weak-signal conditions; it is always at most
      * mBuriedPointCount.
      */
     private int mWifiRssiTotalCount;
    private int mBuriedPointCount;

    public VideoStuckDetect() {
        mWifiRssiTotalCount = 0;
        mBuriedPointCount = 0;
    }

    public void detect(List<StampEvent> stampEvents) {
        for (StampEvent stampEvent : stampEvents) {
            // Counted before parsing, so events that yield no map or lack either key still count
            // here.
            mBuriedPointCount++;
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            Map<String, Object> map = gson.fromJson(stampEvent.getLogMap(), type); // 将JSON数据转换为Map
            if (map == null) {
                continue;
            }

            // Both keys must be present; an event with only one of them is not tested.
            if (map.containsKey("WifiRssi") && map.containsKey("LteSignal")) {
                String wifi = (String) map.get("WifiRssi");
                String lte = (String) map.get("LteSignal");
                // 将字符串转换为整型
                int wifiRssiValue = Integer.parseInt(wifi);
                int lteSignalValue = Integer.parseInt(lte);

                // Both bounds are strict. For example, Wi-Fi -80 with LTE 2 counts, while Wi-Fi
                // -73 or LTE 3 does not.
                if (wifiRssiValue < -73 && lteSignalValue < 3) {
                    mWifiRssiTotalCount++;
                }
            }
        }
    }

    /**
     * 网络弱的次数
     */
    public int getWifiRssiTotalCount() {
        return mWifiRssiTotalCount;
    }

    /**
     * @return int 埋点数
     */
    public int getBuriedPointCount() {
        return mBuriedPointCount;
    }

}
