/*
 * Maps restart reasons to category codes by a lowercase substring search over the WordType
 * keywords, and adds the counts into a map supplied by the caller. For each event,
 * countRestartReasons takes the field named by reasonKey from the event's JSON detail and asks
 * matchReasonCode for a code. Events without JSON, without that field or without any matching
 * keyword are totalled separately and credited to OTHER_CODE. That is the same code
 * AllResetOrShutdown uses for unmatched reasons.
 */
package com.oplus.postmanservice.stability.background.detect;

import com.oplus.postmanservice.common.stampdata.StampEvent;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SystemRestartDetect {

    /**
     * Declaration order is the match order, and several keywords share one code. Example:
     * "fingerprint sensor" contains both fingerprint and sensor, but FINGERPRINT comes first, so
     * the result is 01010204.
     */
    private enum WordType {
        BATTERY("battery", "01010203"),
        CHARGE("charge", "01010203"),
        POWER("power", "01010203"),
        SURFACEFLINGER("surfaceflinger", "01010215"),
        HWCOMPOSER("hwcomposer", "01010215"),
        GRAPHICS("graphics", "01010215"),
        LIGHT("light", "01010215"),
        BIOMETRICS("biometrics", "01010204"),
        FINGERPRINT("fingerprint", "01010204"),
        FACE("face", "01010204"),
        GATEKEEPER("gatekeeper", "01010205"),
        KEYMASTER("keymaster", "01010205"),
        SENSOR("sensor", "01010206"),
        VIBRATOR("vibrator", "01010207"),
        TOUCHPANEL("touchpanel", "01010208"),
        INPUT("input", "01010208"),
        WIFI("wifi", "01010209"),
        WLAN("wlan", "01010209"),
        BLUETOOTH("bluetooth", "01010210"),
        GPS("gps", "01010211"),
        GNSS("gnss", "01010211"),
        NFC("nfc", "01010212"),
        MODEM("modem", "01010213"),
        RADIO("radio", "01010213"),
        AUDIO("audio", "01010214"),
        CAMERA("camera", "01010216"),
        UFS("ufs", "01010217"),
        EMMC("emmc", "01010217"),
        FLASH("flash", "01010217");
        private final String keyword;
        private final String code;

        WordType(String keyword, String code) {
            this.keyword = keyword;
            this.code = code;
        }

        public static String getCode(WordType type) {
            return type.code;
        }


        public static String getKeyword(WordType type) {
            return type.keyword;
        }
    }

    private static final String OTHER_CODE = "01010325";

    /**
     * 根据 reason 字段判断是哪类原因，并累计统计数量到 reasonCountMap 中（id -> count）。
     * 未匹配的事件计入 OTHER_CODE。
     */
    public static void countRestartReasons(Map<String, Integer> reasonCountMap,
                List<StampEvent> listEvent, String reasonKey) {
        if (listEvent == null || listEvent.isEmpty()) {
            return;
        }

        int otherCount = 0;

        for (StampEvent event : listEvent) {
            JSONObject detail = event.getLogMapJson();
            if (detail == null) {
                otherCount++;
                continue;
            }
            // optString returns an empty string for a missing key, which matchReasonCode treats as
            // unmatched.
            String reason = detail.optString(reasonKey);
            String matchedId = matchReasonCode(reason);
            if (matchedId != null) {
                // Counts accumulate onto existing map values, so calling this repeatedly with the
                // same map sums across lists.
                reasonCountMap.put(matchedId, reasonCountMap.getOrDefault(matchedId, 0) + 1);
            } else {
                otherCount++;
            }
        }

        // OTHER_CODE is added in one step and only when nonzero, so no zero entry is created.
        if (otherCount > 0) {
            reasonCountMap.put(OTHER_CODE, reasonCountMap.getOrDefault(OTHER_CODE, 0) + otherCount);
        }
    }

    /**
     * 匹配关键字对应的 code
     */
    private static String matchReasonCode(String reason) {
        if (reason == null || reason.isEmpty()) {
            return null;
        }

        String lowerReason = reason.toLowerCase();
        for (WordType type : WordType.values()) {
            if (lowerReason.contains(WordType.getKeyword(type))) {
                return WordType.getCode(type);
            }
        }
        return null;
    }


}
