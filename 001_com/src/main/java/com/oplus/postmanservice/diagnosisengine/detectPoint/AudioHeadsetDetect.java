/*
 * Scans stamp events for two things: switch or plug-in interrupt function names, which it counts,
 * and plug_type values, which it records as bits in a single mask. Each event's log data is parsed
 * into a map, and events yielding no map are skipped. One event may raise the counter and set a
 * bit at the same time. The mask and counter keep growing across detect calls.
 */
package com.oplus.postmanservice.diagnosisengine.detectPoint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioHeadsetDetect {

    /**
     * A bit mask in which each recognised plug_type sets its own bit: "-1" sets 0x01, and "0" to
     * "5" set 0x02 up to 0x40.
     */
    int mHeadsetType; // 耳机类型
    int mBuriedCountForFSA4480; // 埋点数
    private int BuriedPointCount; // 埋点数

    public AudioHeadsetDetect() {
        mHeadsetType = 0;
        mBuriedCountForFSA4480 = 0;
        BuriedPointCount = 0;

    }

    public void detect(List<StampEvent> stampEvents) {
        for (StampEvent stampEvent : stampEvents) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            Map<String, Object> map = gson.fromJson(stampEvent.getLogMap(), type); // 将JSON数据转换为Map
            if (map == null) {
                continue;
            }

            if (map.containsKey("func")) {
                String funcValue = (String) map.get("func");
                // Either function name counts, and an event naming both still adds only one.
                if (funcValue.contains("fsa4480_switch_event") || funcValue.contains("wcd_check_plugin_irq_fn")) {
                    mBuriedCountForFSA4480++;
                }
            }
            // Checked on its own, independently of the func check above, so one event can affect
            // both results.
            if (map.containsKey("plug_type")) {
                String enableValue = (String) map.get("plug_type");

                // 每种插入类型对应一个标志位, 多次检测的结果累加在一起
                switch (enableValue) {
                    case "-1": {
                        // OR-ing keeps earlier bits. For example, seeing "-1" then "2" gives 0x01
                        // | 0x08 = 0x09, and repeating a type leaves the mask unchanged.
                        mHeadsetType = mHeadsetType | 0x01;
                        break;
                    }
                    case "0": {
                        mHeadsetType = mHeadsetType | 0x02;
                        break;
                    }
                    case "1": {
                        mHeadsetType = mHeadsetType | 0x04;
                        break;
                    }
                    case "2": {
                        mHeadsetType = mHeadsetType | 0x08;
                        break;
                    }
                    case "3": {
                        mHeadsetType = mHeadsetType | 0x10;
                        break;
                    }
                    case "4": {
                        mHeadsetType = mHeadsetType | 0x20;
                        break;
                    }
                    case "5": {
                        mHeadsetType = mHeadsetType | 0x40;
                        break;
                    }
                    // Values outside "-1" to "5" set no bit.
                    default: {
                        break;
                    }
                }
            }
        }
    }

    public int getHeadsetType() {
        return mHeadsetType;
    }

    public int getBuriedCountForFSA4480() {
        return mBuriedCountForFSA4480;
    }

    public int getBuriedPointCount() {
        return BuriedPointCount;
    }
}
