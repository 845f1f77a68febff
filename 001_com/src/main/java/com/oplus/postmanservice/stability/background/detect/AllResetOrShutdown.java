/*
 * Classifies reset or shutdown events by searching each event's reason text for keywords, then
 * tallies the resulting codes into a JSON array. collectResetCounts walks the events and asks
 * getResetCode for one code per event. It counts the codes in a map and then writes one
 * {"id","count"} object per distinct code. Along the way it adds each event's day number and OTA
 * version to the caller's sets. getResetCode scans the RESET_INFOS table in order and returns the
 * first hit, so table order decides which code wins.
 */
package com.oplus.postmanservice.stability.background.detect;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AllResetOrShutdown {
    private static final String TAG = AllResetOrShutdown.class.getSimpleName();
    private static final String CODE_OTHER_REASON = "01010325"; // 其他原因

    // 预定义：关键词列表 + 对应错误码
    private static final ResetInfo[] RESET_INFOS = {
            new ResetInfo(List.of("VDD"), "01010309"),
            new ResetInfo(List.of("FAULT"), "01010312"),
            new ResetInfo(Arrays.asList("crash", "panic"), "01010310"),
            new ResetInfo(List.of("watchdog"), "01010322"),
            new ResetInfo(List.of("shell"), "01010314"),
            new ResetInfo(List.of("edl"), "01010318"),
            new ResetInfo(List.of("bootloader"), "01010323"),
            new ResetInfo(List.of("fastboot"), "01010324"),
            new ResetInfo(List.of("recovery"), "01010311"),
            new ResetInfo(List.of("thermal"), "01010321"),

            new ResetInfo(List.of("battery"), "01010302"),
            new ResetInfo(List.of("SpeechAssist"), "01010308"),
            new ResetInfo(List.of("logkit"), "01010316"),
            new ResetInfo(Arrays.asList("novib", "silence"), "01010301"),
            new ResetInfo(List.of("sale"), "01010319"),
            new ResetInfo(List.of("GuidePage"), "01010317"),
            new ResetInfo(List.of("factory_reset"), "01010313"),
            new ResetInfo(List.of("KERNEL_SHD"), "01010320"),

            new ResetInfo(List.of("rtc"), true, "01010305"),
            new ResetInfo(List.of("usb"), true, "01010307"),
            new ResetInfo(Arrays.asList("powerkey", "kpdpwr_n"), true, "01010303"),
            new ResetInfo(List.of("warm"), true, "01010315"),

            new ResetInfo(List.of("userrequested"), "01010304"),
            new ResetInfo(List.of("hard"), "01010306")
    };

    /**
     * One table row: if any keyword is a substring of the reason, code is returned, and ignoreCase
     * makes the reason lowercase before this row is tested.
     */
    private static class ResetInfo {
        private final List<String> keywords;
        private final String code;
        private final boolean ignoreCase;

        ResetInfo(List<String> keywords, String code) {
            this(keywords, false, code);
        }

        ResetInfo(List<String> keywords, boolean ignoreCase, String code) {
            this.keywords = keywords;
            this.ignoreCase = ignoreCase;
            this.code = code;
        }
    }

    /**
     * 统计每个 StampEvent 中 reason 命中的项，并归类总数
     *
     * @param listEvent 事件列表
     * @param resetItems 统计结果输出，如 [{"id": "01010201", "count": 3}]
     * @param dayNoPercentLog 收集事件的 dayNo
     * @param otaSwVersion 收集事件的 OTA 版本
     */
    public static void collectResetCounts(List<StampEvent> listEvent, JsonArray resetItems,
                    HashSet<String> dayNoPercentLog, HashSet<String> otaSwVersion) {
        // With no events, the output array and both sets are left untouched.
        if (listEvent == null || listEvent.isEmpty()) {
            Log.w(TAG, "listEvent is empty!");
            return;
        }

        Map<String, Integer> trackerMap = new HashMap<>();

        for (StampEvent event : listEvent) {
            String reason = event.getLogMap();
            String errorCode = getResetCode(reason);
            trackerMap.put(errorCode, trackerMap.getOrDefault(errorCode, 0) + 1);
            dayNoPercentLog.add(event.getDayNo());
            otaSwVersion.add(event.getOtaVersion());
        }

        // Results are appended to whatever resetItems already holds, and HashMap iteration gives
        // the objects no fixed order.
        for (Map.Entry<String, Integer> entry : trackerMap.entrySet()) {
            JsonObject result = new JsonObject();
            resetItems.add(result);
            result.addProperty("id", entry.getKey());
            result.addProperty("count", entry.getValue());
        }
    }

    /**
     * Example: "Hard reset" misses every case-sensitive row and becomes "hard reset" at the rtc
     * row. It then misses rtc, usb, powerkey, warm and userrequested, matches "hard" and yields
     * 01010306.
     */
    private static String getResetCode(String reason) {
        for (ResetInfo info : RESET_INFOS) {
            // 一旦转为小写，后续项也按小写匹配
            if (info.ignoreCase) {
                reason = reason.toLowerCase();
            }

            for (String keyword : info.keywords) {
                if (reason.contains(keyword)) {
                    return info.code;
                }
            }
        }
        // Reached when no keyword matched in any row.
        return CODE_OTHER_REASON;
    }

}
