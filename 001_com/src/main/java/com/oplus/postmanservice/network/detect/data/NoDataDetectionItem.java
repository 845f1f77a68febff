/*
 * Flags a recurring no-data fault from stamped events. diagnose groups the no-data events by day
 * and, for each day, counts how many events carry each of three markers: manual APN, abnormal
 * signal/PHY/MAC, and limit state. It then sorts days into bands by event count and picks a
 * result, an error and a chart. A non-empty crash-event list sets hasModemCrash, which
 * createNetErrorData and createErrorWithRepair read to choose an error type. diagnose clears the
 * flag before returning, so the builders see it only during a run. averageKeyValue and maxKeyValue
 * turn each event's key log into single metric values.
 */
package com.oplus.postmanservice.network.detect.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.ChartData;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.network.detect.DetectionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoDataDetectionItem extends DetectionItem {
    private static final String TAG = "NoDataDetection";
    /**
     * Each group of four keys is reduced by maxKeyValue to one value, the largest non-zero average
     * among its keys.
     */
    public static final String[] lteRsrpKeys = {"lteRsrp0", "lteRsrp1", "lteRsrp2", "lteRsrp3"};
    public static final String[] nrRsrpRxKeys = {"nrRsrpRx0", "nrRsrpRx1", "nrRsrpRx2", "nrRsrpRx3"};
    public static final String[] nrRsrpKeys = {"nrRsrp0", "nrRsrp1", "nrRsrp2", "nrRsrp3"};
    public static final String[] lteSnrKeys = {"lteSnr0", "lteSnr1", "lteSnr2", "lteSnr3"};
    public static final String[] nrSnrRxKeys = {"nrSnrRx0", "nrSnrRx1", "nrSnrRx2", "nrSnrRx3"};
    public static final String[] nrSnrKeys = {"nrSnr0", "nrSnr1", "nrSnr2", "nrSnr3"};
    /**
     * Set at the start of diagnose from the crash list, read by the error builders, and cleared
     * before diagnose returns, so it is true only while a run is in progress.
     */
    public boolean hasModemCrash = false;

    public NoDataDetectionItem() {

        // diagnose reads both ids from eventMap: the first list holds the events it analyses, and
        // for the second only whether it is non-empty matters.
        eventIds.add("053202");
        eventIds.add("053700");
    }

    @Override
    public DiagnosisData diagnose(Map eventMap) {
        DiagnosisData diagnosisData = new DiagnosisData();
        List<DayOccuredTimesInfo> dayOccuredTimesInfoList = new ArrayList<>();
        JSONArray chartDataArray = new JSONArray();
        // Count days with 17 to 30 events and days with more than 30; a day with 16 or fewer
        // events counts toward neither band.
        int totalDayCount16_to_30 = 0;
        int totalDayCount30Above = 0;
        // Count banded days on which a marker reaches the 80% share: Apn uses isAddApnCount, Chip
        // uses abnormalSignalOrPhyOrMacCount and Modem uses isLimitCount.
        int binary3ApnCount = 0;
        int binary3ChipCount = 0;
        int binary3ModemCount = 0;

        List<StampEvent> noDataEventList = (List<StampEvent>)eventMap.get("053202");
        List<StampEvent> modemCrashEventList = (List<StampEvent>)eventMap.get("053700");
        // A single event in the crash list is enough to set the flag, and a missing list counts as
        // none.
        if (modemCrashEventList != null && modemCrashEventList.size() != 0) {
            Log.i(TAG, " Has modem crash");
            hasModemCrash = true;
        }else {
            Log.i(TAG, " No modem crash");
            hasModemCrash = false;
        }
        // An event is skipped when its log map, its content or the start message inside content is
        // missing, and a skipped event adds nothing to any day.
        for (int i = 0; i < noDataEventList.size(); i++) {
            StampEvent noDataEvent = noDataEventList.get(i);
            JSONObject noDataEventObject = JSON.parseObject(noDataEvent.getLogMap());
            if(noDataEventObject == null) {
                continue;
            }
            JSONObject contentObject = noDataEventObject.getJSONObject("content");
            if (contentObject == null) {
                continue;
            }
            JSONObject messageObject = JSON.parseObject(contentObject.toString()).getJSONObject("NO_DATA_FLOW_ERROR_START");
            if(messageObject == null) {
                continue;
            }
            // Only the first comma-separated field of the signal string is used; for example
            // "-118,3" gives -118.
            int signalLevel = Integer
                    .parseInt(noDataEventObject.getString("signal").split(",")[0]);
            JSONArray keyLogArray = JSON.parseArray(noDataEventObject.getString("keylog"));
            // A metric with no data comes back as 0, and 0 meets none of the thresholds below (not
            // at or under -115, not under 0, not over 20 or the byte limits), so a missing metric
            // never marks an event on its own.
            double lteRsrp = maxKeyValue(lteRsrpKeys, keyLogArray);
            double nrRsrpRx = maxKeyValue(nrRsrpRxKeys, keyLogArray);
            double nrRsrp = maxKeyValue(nrRsrpKeys, keyLogArray);
            double lteSnr = maxKeyValue(lteSnrKeys, keyLogArray);
            double nrSnrRx = maxKeyValue(nrSnrRxKeys, keyLogArray);
            double nrSnr = maxKeyValue(nrSnrKeys, keyLogArray);
            double lteUlBler = averageKeyValue(keyLogArray, "lteUlBler");
            double lteDlBler = averageKeyValue(keyLogArray, "lteDlBler");
            double nrPhyTxBler = averageKeyValue(keyLogArray, "nrPhyTxBler");
            double nrPhyRxBler = averageKeyValue(keyLogArray, "nrPhyRxBler");
            double lteBsrByte = averageKeyValue(keyLogArray, "lteBsrByte");
            double nrBsrByte = averageKeyValue(keyLogArray, "nrBsrByte");
            double lteBsrAvg = averageKeyValue(keyLogArray, "lteBsrAvg");
            double nrBsrAvg = averageKeyValue(keyLogArray, "nrBsrAvg");
            // Days are merged by a linear scan on the day number: the first event of a day creates
            // its entry and later events update it.
            boolean isExistInDayOccuredTimesInfoList = false;
            for (DayOccuredTimesInfo dayOccuredTimesInfo : dayOccuredTimesInfoList) {
                if (noDataEvent.getDayNo().equals(dayOccuredTimesInfo.date)) {
                    isExistInDayOccuredTimesInfoList = true;
                    dayOccuredTimesInfo.occurredTimes += 1;
                    if ("1".equals(messageObject.getString("isPerferApnManualAdd"))) {
                        dayOccuredTimesInfo.isAddApnCount += 1;
                    }
                    // An event with rat under 3 counts as abnormal without any metric check.
                    // Otherwise the else-if chain stops at the first threshold hit, so each event
                    // adds at most one and the count never exceeds occurredTimes.
                    if (noDataEventObject.getInteger("rat") < 3) {
                        dayOccuredTimesInfo.abnormalSignalOrPhyOrMacCount += 1;
                    } else {
                        if (signalLevel <= -115) {
                            dayOccuredTimesInfo.abnormalSignalOrPhyOrMacCount += 1;
                        } else if (lteRsrp <= -115 || nrRsrpRx <= -115 || nrRsrp <= -115) {
                            dayOccuredTimesInfo.abnormalSignalOrPhyOrMacCount += 1;
                        } else if (lteSnr < 0 || nrSnrRx < 0 || nrSnr < 0) {
                            dayOccuredTimesInfo.abnormalSignalOrPhyOrMacCount += 1;
                        } else if (lteUlBler > 20 || lteDlBler > 20 || nrPhyTxBler > 20 || nrPhyRxBler > 20) {
                            dayOccuredTimesInfo.abnormalSignalOrPhyOrMacCount += 1;
                        } else if (lteBsrByte > 20000 || nrBsrByte > 40000 || lteBsrAvg > 20000 || nrBsrAvg > 40000) {
                            dayOccuredTimesInfo.abnormalSignalOrPhyOrMacCount += 1;
                        }
                    }
                    // The limit marker is tested on its own, so one event can raise the APN,
                    // abnormal and limit counts together.
                    if ("1".equals(messageObject.getString("limitState"))) {
                        dayOccuredTimesInfo.isLimitCount += 1;
                    }
                    break;
                }
            }
            // This new-day branch repeats the merge branch's three tests, so a change to a test
            // must be made in both places.
            if (!isExistInDayOccuredTimesInfoList) {
                int isAddApnCount = 0;
                int abnormalSignalOrPhyOrMacCount = 0;
                int isLimitCount = 0;
                if ("1".equals(messageObject.getString("isPerferApnManualAdd"))) {
                    isAddApnCount = 1;
                }
                if (noDataEventObject.getInteger("rat") < 3) {
                    abnormalSignalOrPhyOrMacCount = 1;
                } else {
                    if (signalLevel <= -115) {
                        abnormalSignalOrPhyOrMacCount = 1;
                    } else if (lteRsrp <= -115 || nrRsrpRx <= -115 || nrRsrp <= -115) {
                        abnormalSignalOrPhyOrMacCount = 1;
                    } else if (lteSnr < 0 || nrSnrRx < 0 || nrSnr < 0) {
                        abnormalSignalOrPhyOrMacCount = 1;
                    } else if (lteUlBler > 20 || lteDlBler > 20 || nrPhyTxBler > 20 || nrPhyRxBler > 20) {
                        abnormalSignalOrPhyOrMacCount = 1;
                    } else if (lteBsrByte > 20000 || nrBsrByte > 40000 || lteBsrAvg > 20000 || nrBsrAvg > 40000) {
                        abnormalSignalOrPhyOrMacCount = 1;
                    }
                }
                if ("1".equals(messageObject.getString("limitState"))) {
                    isLimitCount = 1;
                }
                dayOccuredTimesInfoList.add(new DayOccuredTimesInfo(noDataEvent.getDayNo(), 1, isAddApnCount, abnormalSignalOrPhyOrMacCount, isLimitCount));
            }

            // Overwritten on every kept event, so the result carries the last kept event's OTA
            // version, and none when all events are skipped.
            diagnosisData.setDiagnosisVersion(noDataEvent.getOtaVersion());

        }
        // A day counts for a cause when at least 80% of that day's events show it
        for (DayOccuredTimesInfo dayOccuredTimesInfo : dayOccuredTimesInfoList) {
            // Every day goes into the chart, including days too quiet to fall in a band.
            JSONObject chartDataObject = new JSONObject();
            chartDataObject.put("date", dayOccuredTimesInfo.date);
            chartDataObject.put("value", dayOccuredTimesInfo.occurredTimes);
            chartDataArray.add(chartDataObject);
            // Example: a day with 20 events needs at least 16 marked events (20 × 0.8) for a cause
            // to count, while a day with exactly 16 events falls in no band.
            if (dayOccuredTimesInfo.occurredTimes > 16 && dayOccuredTimesInfo.occurredTimes <= 30) {
                totalDayCount16_to_30 += 1;
                if (dayOccuredTimesInfo.isAddApnCount >= dayOccuredTimesInfo.occurredTimes * 0.8) {
                    binary3ApnCount++;
                }
                if (dayOccuredTimesInfo.abnormalSignalOrPhyOrMacCount >= dayOccuredTimesInfo.occurredTimes * 0.8) {
                    binary3ChipCount++;
                }
                if (dayOccuredTimesInfo.isLimitCount >= dayOccuredTimesInfo.occurredTimes * 0.8) {
                    binary3ModemCount++;
                }
            } else if (dayOccuredTimesInfo.occurredTimes > 30) {
                totalDayCount30Above += 1;
                if (dayOccuredTimesInfo.isAddApnCount >= dayOccuredTimesInfo.occurredTimes * 0.8) {
                    binary3ApnCount++;
                }
                if (dayOccuredTimesInfo.abnormalSignalOrPhyOrMacCount >= dayOccuredTimesInfo.occurredTimes * 0.8) {
                    binary3ChipCount++;
                }
                if (dayOccuredTimesInfo.isLimitCount >= dayOccuredTimesInfo.occurredTimes * 0.8) {
                    binary3ModemCount++;
                }
            }
        }
        String noDataDiagnosisChartData = chartDataArray.toString();

        // Branches are tested in order. With three or more banded days, three APN days win over
        // three abnormal-signal days, which win over three limit days; for example, 4 banded days
        // with 3 APN days and 3 limit days give t05071201.
        int noDataTotalDayCount = totalDayCount16_to_30 + totalDayCount30Above;
        diagnosisData.setItemNo("050712");
        if (noDataTotalDayCount < 3) {
            setResult(diagnosisData, DiagnosisResult.NORMAL);
            diagnosisData.addErrorData(createPlainErrorData("t0"));
            diagnosisData.addChartData(createChartData("05071201", noDataDiagnosisChartData));
        } else if (noDataTotalDayCount >= 3 && binary3ApnCount >= 3) {
            setResult(diagnosisData, DiagnosisResult.ABNORMAL);
            diagnosisData.addErrorData(createErrorWithRepair("t05071201", "0210"));
            diagnosisData.addChartData(createChartData("05071201", noDataDiagnosisChartData));
        } else if (noDataTotalDayCount >= 3 && binary3ChipCount >= 3) {
            setResult(diagnosisData, DiagnosisResult.ABNORMAL);
            diagnosisData.addErrorData(createNetErrorData("t05071203"));
            diagnosisData.addChartData(createChartData("05071201", noDataDiagnosisChartData));
        } else if (noDataTotalDayCount >= 3 && binary3ModemCount >= 3) {
            setResult(diagnosisData, DiagnosisResult.ABNORMAL);
            diagnosisData.addErrorData(createNetErrorData("t05071202"));
            diagnosisData.addChartData(createChartData("05071201", noDataDiagnosisChartData));
        } else if (noDataTotalDayCount >= 3 && totalDayCount30Above < 3) {
            setResult(diagnosisData, DiagnosisResult.ABNORMAL);
            diagnosisData.addErrorData(createNetErrorData("t05071102"));
            diagnosisData.addChartData(createChartData("05071201", noDataDiagnosisChartData));
        } else if (totalDayCount30Above >= 3) {
            setResult(diagnosisData, DiagnosisResult.ABNORMAL);
            diagnosisData.addErrorData(createErrorWithType("t05071103", "mobile"));
            diagnosisData.addChartData(createChartData("05071201", noDataDiagnosisChartData));
        }
        // Cleared so the builders see false once diagnose has returned.
        hasModemCrash = false;
        return diagnosisData;
    }

    /**
     * Wraps the per-day JSON array string in a chart with a fixed version and type; every outcome
     * uses the same chart id.
     */
    public final ChartData createChartData(String chartId, String chartDataStr) {
        Log.i(TAG, " ChartId:" + chartId + ",chartDataStr: " + chartDataStr);
        ChartData chartData = new ChartData();
        chartData.setChartId(chartId);
        chartData.setChartVersion("V0.1");
        chartData.setChartType("00");
        chartData.setChartData(chartDataStr);
        return chartData;
    }

    /**
     * Builds an error with a number and no type, used for the normal outcome.
     */
    public final ErrorData createPlainErrorData(String errorNo) {
        Log.i(TAG, " errorNo:" + errorNo);
        ErrorData errorData = new ErrorData();
        errorData.setErrorNo(errorNo);
        return errorData;
    }

    /**
     * The type is "mobile" when the crash list was non-empty in the current run, and "net"
     * otherwise.
     */
    public final ErrorData createNetErrorData(String errorNo) {
        Log.i(TAG, " errorNo:" + errorNo);
        ErrorData errorData = new ErrorData();
        if (hasModemCrash){
            errorData.setErrorType("mobile");
        }else {
            errorData.setErrorType("net");
        }
        errorData.setErrorNo(errorNo);
        return errorData;
    }

    /**
     * The type comes from the caller, and hasModemCrash is not consulted.
     */
    public final ErrorData createErrorWithType(String errorNo, String type) {
        Log.i(TAG, " errorNo:" + errorNo);
        ErrorData errorData = new ErrorData();
        errorData.setErrorType(type);
        errorData.setErrorNo(errorNo);
        return errorData;
    }

    /**
     * Sets type "mobile" only on a crash and otherwise leaves the type unset; the repair string is
     * attached in every case.
     */
    public final ErrorData createErrorWithRepair(String errorNo, String repair) {
        Log.i(TAG, " errorNo:" + errorNo);
        ErrorData errorData = new ErrorData();
        if (hasModemCrash){
            errorData.setErrorType("mobile");
        }
        errorData.setErrorNo(errorNo);
        errorData.setRepairList(repair);
        return errorData;
    }

    /**
     * Stores the enum's code on the data, not the enum itself.
     */
    public final void setResult(DiagnosisData diagnosisData, DiagnosisResult result) {
        diagnosisData.setDiagnosisResult(result.getCode());
    }

    // Largest non-zero average among the given keys, 0 if none has a value
    public final double maxKeyValue(String[] keys, JSONArray array) {
        // existFlag lets the first non-zero average replace the starting 0, so negative values
        // survive; for example, averages -120, 0, -105, 0 give -105 rather than 0.
        double maxKey = 0;
        boolean existFlag = false;
        for (int i = 0; i < keys.length; i++) {
            double key = averageKeyValue(array, keys[i]);
            if (key != 0) {
                if (!existFlag) {
                    maxKey = key;
                    existFlag = true;
                } else {
                    maxKey = Math.max(maxKey, key);
                }
            }
        }
        return maxKey;
    }

    // Averages the values of "key:[v1, v2, ...]" in MODEM_DATA_KEY_INFO lines, skipping 0 and Integer.MAX_VALUE
    public final double averageKeyValue(JSONArray array, String key) {
        // A null or empty key log yields 0, the value maxKeyValue treats as no data.
        if (array == null || array.size() == 0) {
            return 0;
        }
        double average = 0;
        int validCount = 0;
        double sum = 0;
        for (int i = 0; i < array.size(); i++) {
            String keyMessage = array.getString(i);
            // Example: for key lteRsrp0 and a line containing "lteRsrp0:[-100, 0, -110],", the
            // text between "lteRsrp0:[" and "]," splits into -100, 0 and -110. The 0 is dropped,
            // giving (-100 + -110) / 2 = -105. Values from all matching lines are pooled into one
            // average.
            if (keyMessage.contains("MODEM_DATA_KEY_INFO") && keyMessage.contains(key + ":") == true) {
                String valueStr = keyMessage.split(key + ":\\[")[1].split("],")[0];
                String[] values = valueStr.split(", ");
                for (int j = 0; j < values.length; j++) {
                    // A value that is not an integer is logged and skipped, so it is not counted.
                    try {
                        int value = Integer.parseInt(values[j]);
                        if (value == 0 || value == Integer.MAX_VALUE) {
                            continue;
                        }
                        sum += value;
                        validCount++;
                    } catch (NumberFormatException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
        // With no valid values the average stays 0, so a key holding only skipped values reads as
        // absent.
        if (validCount > 0) {
            average = sum / validCount;
        }
        return average;
    }

    /**
     * Per-day tallies: occurredTimes is the number of kept events that day, and each other count
     * is how many of those events carried one marker, so no count exceeds occurredTimes.
     */
    public class DayOccuredTimesInfo {
        public String date;
        public int occurredTimes;
        public int isAddApnCount;
        public int abnormalSignalOrPhyOrMacCount;
        public int isLimitCount;

        public DayOccuredTimesInfo(String date, int occurredTimes, int isAddApnCount, int abnormalSignalOrPhyOrMacCount, int isLimitCount) {
            this.date = date;
            this.occurredTimes = occurredTimes;
            this.isAddApnCount = isAddApnCount;
            this.abnormalSignalOrPhyOrMacCount = abnormalSignalOrPhyOrMacCount;
            this.isLimitCount = isLimitCount;
        }
    }

}
