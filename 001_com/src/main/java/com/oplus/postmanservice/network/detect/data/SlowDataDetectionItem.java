/*
 * Judges slow mobile data from slow-data events of group 053203, grouped by day, and notes modem
 * crashes from group 053700. diagnose parses each event's log map, condenses its modem key-log
 * figures through averageModemValue and maxModemValue, and tallies per-day counts in
 * DayOccuredTimesInfo records. It then puts each day in a yellow or red band and, for each cause,
 * counts the banded days where that cause covers at least 80% of events. From those counts it
 * picks one result with one error and a per-day chart. hasModemCrash is set at the start of
 * diagnose and read by the error factories, so the error type they produce depends on the current
 * call.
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

public class SlowDataDetectionItem extends DetectionItem {
    private static final String TAG = "SlowDataDetection";
    /**
     * Each group lists four keys. maxModemValue averages every key on its own and keeps the
     * largest non-zero average, so each array yields one figure per event.
     */
    public static final String[] lteRsrpKeys = {"lteRsrp0", "lteRsrp1", "lteRsrp2", "lteRsrp3"};
    public static final String[] nrRsrpRxKeys = {"nrRsrpRx0", "nrRsrpRx1", "nrRsrpRx2", "nrRsrpRx3"};
    public static final String[] nrRsrpKeys = {"nrRsrp0", "nrRsrp1", "nrRsrp2", "nrRsrp3"};
    public static final String[] lteSnrKeys = {"lteSnr0", "lteSnr1", "lteSnr2", "lteSnr3"};
    public static final String[] nrSnrRxKeys = {"nrSnrRx0", "nrSnrRx1", "nrSnrRx2", "nrSnrRx3"};
    public static final String[] nrSnrKeys = {"nrSnr0", "nrSnr1", "nrSnr2", "nrSnr3"};
    /**
     * Set from the 053700 list at the start of each diagnose call. newNetError, newModemError and
     * newRepairError read it to choose the error type, and it is cleared again before diagnose
     * returns.
     */
    public boolean hasModemCrash = false;

    /**
     * There is one record per distinct dayNo, kept in the order days first appear. occurredCount
     * counts every kept event of that day, and each other counter counts the subset that met its
     * condition, so none exceeds occurredCount.
     */
    public class DayOccuredTimesInfo {
        public String dayNo;
        public int occurredCount;
        public int preferApnCount;
        public int badSignalCount;
        public int limitStateCount;
        public int dataSaveCount;

        public DayOccuredTimesInfo(String dayNo, int occurredCount, int preferApnCount, int badSignalCount, int limitStateCount, int dataSaveCount) {
            this.dayNo = dayNo;
            this.occurredCount = occurredCount;
            this.preferApnCount = preferApnCount;
            this.badSignalCount = badSignalCount;
            this.limitStateCount = limitStateCount;
            this.dataSaveCount = dataSaveCount;
        }
    }

    /**
     * Registers the two event groups whose lists diagnose looks up in its map by these same keys.
     */
    public SlowDataDetectionItem() {
        eventIds.add("053203");
        eventIds.add("053700");
    }

    /**
     * Expects the map to hold lists of StampEvent under the registered ids. A missing slow-data
     * list is treated as empty.
     */
    @Override
    public DiagnosisData diagnose(Map events) {
        DiagnosisData diagnosisData = new DiagnosisData();
        ArrayList<DayOccuredTimesInfo> dayOccuredTimesInfoList = new ArrayList<>();
        JSONArray dayArray = new JSONArray();

        // With no slow-data events the day list stays empty and every total stays 0, so the result
        // is NORMAL with error t0.
        List<StampEvent> recordEvents = (List<StampEvent>) events.get("053203");
        if (recordEvents == null) {
            recordEvents = new ArrayList<>();
        }
        // Any non-empty crash list, whatever it contains, sets the flag for this call.
        List<StampEvent> modemCrashEvents = (List<StampEvent>) events.get("053700");
        if (modemCrashEvents == null || modemCrashEvents.size() == 0) {
            Log.i(TAG, " No modem crash");
            this.hasModemCrash = false;
        } else {
            Log.i(TAG, " Has modem crash");
            this.hasModemCrash = true;
        }

        Log.i(TAG, " recordEvents is " + recordEvents);
        // An event is skipped unless its log map parses and holds
        // content.SLOW_DATA_FLOW_ERROR_START. Skipped events count toward no day.
        for (StampEvent event : recordEvents) {
            JSONObject logMapObject = JSON.parseObject(event.getLogMap());
            if (logMapObject == null) {
                continue;
            }

            JSONObject contentObject = logMapObject.getJSONObject("content");
            if (contentObject == null) {
                continue;
            }

            JSONObject slowDataFlowErrStartObject = JSON.parseObject(contentObject.toString()).getJSONObject("SLOW_DATA_FLOW_ERROR_START");
            if (slowDataFlowErrStartObject == null) {
                continue;
            }

            // Expects signal to be a comma-separated string whose first field is an integer. Only
            // that first field is used as rssi.
            String signalStrength = logMapObject.getString("signal").split(",")[0];
            int rssi = Integer.parseInt(signalStrength);
            String keylogStr = logMapObject.getString("keylog");
            // averageModemValue returns 0 for a null or empty key-log array. An event without
            // key-log data therefore gets every figure at 0 and can be marked bad signal only by
            // rat or rssi.
            JSONArray keylogJSONArray = JSON.parseArray(keylogStr);
            // Example: if lteRsrp0 to lteRsrp3 average -120, 0, -110 and 0, the result is -110,
            // because zero averages are treated as absent.
            double max_lte_rsrp = maxModemValue(lteRsrpKeys, keylogJSONArray);
            double max_nr_rsrp_rx = maxModemValue(nrRsrpRxKeys, keylogJSONArray);
            double max_nr_rsrp = maxModemValue(nrRsrpKeys, keylogJSONArray);
            double max_lte_snr = maxModemValue(lteSnrKeys, keylogJSONArray);
            double max_nr_snr_rx = maxModemValue(nrSnrRxKeys, keylogJSONArray);
            double max_nr_snr = maxModemValue(nrSnrKeys, keylogJSONArray);
            double avg_lte_ul_bler = averageModemValue(keylogJSONArray, "lteUlBler");
            double avg_lte_dl_bler = averageModemValue(keylogJSONArray, "lteDlBler");
            double avg_nr_phy_tx_bler = averageModemValue(keylogJSONArray, "nrPhyTxBler");
            double avg_nr_phy_rx_bler = averageModemValue(keylogJSONArray, "nrPhyRxBler");
            double avg_lte_bsr_byte = averageModemValue(keylogJSONArray, "lteBsrByte");
            double avg_nr_bsr_byte = averageModemValue(keylogJSONArray, "nrBsrByte");
            double avg_lte_bsr_avg = averageModemValue(keylogJSONArray, "lteBsrAvg");
            double avg_nr_bsr_avg = averageModemValue(keylogJSONArray, "nrBsrAvg");

            // Linear search for an existing record with the same dayNo. The first match is updated
            // and the loop breaks; otherwise a new record is added below.
            boolean updated = false;
            for (DayOccuredTimesInfo occuredTimesInfo : dayOccuredTimesInfoList) {
                if (event.getDayNo().equals(occuredTimesInfo.dayNo)) {
                    occuredTimesInfo.occurredCount++;
                    if ("1".equals(slowDataFlowErrStartObject.getString("isPerferApnManualAdd"))) {
                        occuredTimesInfo.preferApnCount++;
                    }

                    // An event counts as bad signal if any of four tiers holds, checked in order:
                    // rat below 3; rssi or any RSRP maximum at or below -115, or any SNR maximum
                    // below 0; any average BLER above 20; any average BSR above 20000 for LTE or
                    // 40000 for NR. Example: rat 3, rssi -100, all maxima within limits and
                    // lteDlBler averaging 25 is bad signal by the third tier.
                    boolean badSignalCondition = false;
                    if (logMapObject.getInteger("rat") < 3) {
                        badSignalCondition = true;
                    } else if (rssi <= -115
                            || max_lte_rsrp <= -115
                            || max_nr_rsrp_rx <= -115
                            || max_nr_rsrp <= -115
                            || max_lte_snr < 0
                            || max_nr_snr_rx < 0
                            || max_nr_snr < 0) {
                        badSignalCondition = true;
                    } else if (avg_lte_ul_bler > 20
                            || avg_lte_dl_bler > 20
                            || avg_nr_phy_tx_bler > 20
                            || avg_nr_phy_rx_bler > 20) {
                        badSignalCondition = true;
                    } else if (avg_lte_bsr_byte > 20000
                            || avg_nr_bsr_byte > 40000
                            || avg_lte_bsr_avg > 20000
                            || avg_nr_bsr_avg > 40000) {
                        badSignalCondition = true;
                    }

                    if (badSignalCondition) {
                        occuredTimesInfo.badSignalCount++;
                    }

                    if ("1".equals(slowDataFlowErrStartObject.getString("limitState"))) {
                        occuredTimesInfo.limitStateCount++;
                    }

                    if ("1".equals(slowDataFlowErrStartObject.getString("isDataSaveEnable"))) {
                        occuredTimesInfo.dataSaveCount++;
                    }

                    updated = true;
                    break;
                }
            }

            // First event of a new day. The same flags and bad-signal tiers as the update branch
            // each become a starting count of 0 or 1, with occurredCount 1. A change to one copy
            // of these tests must be mirrored in the other for days to be counted alike.
            if (!updated) {
                String dayNo = event.getDayNo();
                int preferApnCount = "1".equals(slowDataFlowErrStartObject.getString("isPerferApnManualAdd")) ? 1 : 0;
                int badSignalCount = 0;
                if (logMapObject.getInteger("rat") < 3) {
                    badSignalCount = 1;
                } else if (rssi <= -115
                        || max_lte_rsrp <= -115
                        || max_nr_rsrp_rx <= -115
                        || max_nr_rsrp <= -115
                        || max_lte_snr < 0
                        || max_nr_snr_rx < 0
                        || max_nr_snr < 0) {
                    badSignalCount = 1;
                } else if (avg_lte_ul_bler > 20
                        || avg_lte_dl_bler > 20
                        || avg_nr_phy_tx_bler > 20
                        || avg_nr_phy_rx_bler > 20) {
                    badSignalCount = 1;
                } else if (avg_lte_bsr_byte > 20000
                        || avg_nr_bsr_byte > 40000
                        || avg_lte_bsr_avg > 20000
                        || avg_nr_bsr_avg > 40000) {
                    badSignalCount = 1;
                }

                int limitStateCount = "1".equals(slowDataFlowErrStartObject.getString("limitState")) ? 1 : 0;
                int dataSaveCount = "1".equals(slowDataFlowErrStartObject.getString("isDataSaveEnable")) ? 1 : 0;
                dayOccuredTimesInfoList.add(new DayOccuredTimesInfo(dayNo, 1, preferApnCount, badSignalCount, limitStateCount, dataSaveCount));
            }

            // Overwritten by each kept event, so the version reported is that of the last kept
            // event in list order. With no kept events it is never set.
            diagnosisData.setDiagnosisVersion(event.getOtaVersion());
        }

        int yellowCount = 0;
        int redCount = 0;
        int netReselectCount = 0;
        int badSignalCount = 0;
        int limitStateCount = 0;
        int dataSaveCount = 0;

        // Each day adds a {date, value} entry to the chart array in first-seen order. Only days
        // with more than 18 events feed the band and cause counters.
        for (DayOccuredTimesInfo occuredTimesInfo : dayOccuredTimesInfoList) {
            JSONObject dayObject = new JSONObject();
            dayObject.put("date", occuredTimesInfo.dayNo);
            dayObject.put("value", occuredTimesInfo.occurredCount);
            dayArray.add(dayObject);

            // The yellow band is 19 to 42 events. Example: 20 events gives a threshold of 20 * 0.8
            // = 16, so a cause counts for that day when 16 or more of its events carried it.
            if (occuredTimesInfo.occurredCount > 18 && occuredTimesInfo.occurredCount <= 42) {
                yellowCount++;
                if (occuredTimesInfo.preferApnCount >= occuredTimesInfo.occurredCount * 0.8) {
                    netReselectCount++;
                }
                if (occuredTimesInfo.badSignalCount >= occuredTimesInfo.occurredCount * 0.8) {
                    badSignalCount++;
                }
                if (occuredTimesInfo.limitStateCount >= occuredTimesInfo.occurredCount * 0.8) {
                    limitStateCount++;
                }
                if (occuredTimesInfo.dataSaveCount >= occuredTimesInfo.occurredCount * 0.8) {
                    dataSaveCount++;
                }
            } else if (occuredTimesInfo.occurredCount > 42) {
                // The red band is 43 or more events. The same 80% cause tests apply, so a day adds
                // to a cause counter whether it is yellow or red.
                redCount++;
                if (occuredTimesInfo.preferApnCount >= occuredTimesInfo.occurredCount * 0.8) {
                    netReselectCount++;
                }
                if (occuredTimesInfo.badSignalCount >= occuredTimesInfo.occurredCount * 0.8) {
                    badSignalCount++;
                }
                if (occuredTimesInfo.limitStateCount >= occuredTimesInfo.occurredCount * 0.8) {
                    limitStateCount++;
                }
                if (occuredTimesInfo.dataSaveCount >= occuredTimesInfo.occurredCount * 0.8) {
                    dataSaveCount++;
                }
            }
        }

        String daySummary = dayArray.toString();
        diagnosisData.setItemNo("050713");

        // Branches are tested in order and only the first match applies. With three or more banded
        // days, the cause is picked by priority: preferred APN, bad signal, limit state, data
        // saving. Example: 4 yellow days, of which 3 meet the APN rule and 3 the bad-signal rule,
        // yield t05071201 with repair list 0210.
        if (yellowCount + redCount < 3) {
            setResultCode(diagnosisData, DiagnosisResult.NORMAL);
            diagnosisData.addErrorData(newPlainError("t0"));
            diagnosisData.addChartData(newChartData("05071301", daySummary));
        } else if (yellowCount + redCount >= 3 && netReselectCount >= 3) {
            setResultCode(diagnosisData, DiagnosisResult.ABNORMAL);
            diagnosisData.addErrorData(newRepairError("t05071201", "0210"));
            diagnosisData.addChartData(newChartData("05071301", daySummary));
        } else if (yellowCount + redCount >= 3 && badSignalCount >= 3) {
            setResultCode(diagnosisData, DiagnosisResult.ABNORMAL);
            diagnosisData.addErrorData(newNetError("t05071304"));
            diagnosisData.addChartData(newChartData("05071301", daySummary));
        } else if (yellowCount + redCount >= 3 && limitStateCount >= 3) {
            setResultCode(diagnosisData, DiagnosisResult.ABNORMAL);
            diagnosisData.addErrorData(newNetError("t05071302"));
            diagnosisData.addChartData(newChartData("05071301", daySummary));
        } else if (yellowCount + redCount >= 3 && dataSaveCount >= 3) {
            setResultCode(diagnosisData, DiagnosisResult.ABNORMAL);
            diagnosisData.addErrorData(newModemError("t05071303"));
            diagnosisData.addChartData(newChartData("05071301", daySummary));
        } else if (yellowCount + redCount >= 3 && redCount < 3) {
            // Reached when at least three days are yellow or red but no cause reached three days
            // and fewer than three days are red.
            setResultCode(diagnosisData, DiagnosisResult.ABNORMAL);
            diagnosisData.addErrorData(newNetError("t05071102"));
            diagnosisData.addChartData(newChartData("05071301", daySummary));
        } else if (redCount >= 3) {
            // Covers what remains: three or more red days with no cause reaching three. The error
            // type here is always mobile.
            setResultCode(diagnosisData, DiagnosisResult.ABNORMAL);
            diagnosisData.addErrorData(newTypedError("t05071103", "mobile"));
            diagnosisData.addChartData(newChartData("05071301", daySummary));
        }

        // Cleared only after every error above is built, because the factories read it. A later
        // direct call to newModemError sees false.
        this.hasModemCrash = false;
        return diagnosisData;
    }

    /**
     * Averages the integers listed after targetStr across every key-log entry that contains
     * MODEM_DATA_KEY_INFO. Returns 0 for a null or empty array, or when no value was counted.
     */
    private double averageModemValue(JSONArray keylogJSONArray, String targetStr) {
        double value = 0.0;
        if (keylogJSONArray == null || keylogJSONArray.size() == 0) {
            return value;
        }

        int count = 0;
        for (int i = 0; i < keylogJSONArray.size(); i++) {
            String eventStr = keylogJSONArray.getString(i);
            if (!eventStr.contains("MODEM_DATA_KEY_INFO")) {
                continue;
            }
            if (!eventStr.contains(targetStr + ":")) {
                continue;
            }

            // Takes the bracketed list after the first "targetStr:[" and splits it on comma-space.
            // Example: lteUlBler:[10, 0, 30] gives tokens 10, 0 and 30, and the average is (10 +
            // 30) / 2 = 20.
            String subStr = eventStr.split(targetStr + ":\\[")[1];
            String[] strings = subStr.split("]")[0].split(", ");
            for (String str : strings) {
                try {
                    int tmp = Integer.parseInt(str);
                    // Zero and Integer.MAX_VALUE are left out of both the sum and the count, so
                    // they never pull the average.
                    if (tmp == 0 || tmp == Integer.MAX_VALUE) {
                        continue;
                    }
                    count++;
                    value += tmp;
                } catch (NumberFormatException e) {
                    // A token that is not a plain integer, such as one with a decimal point, is
                    // logged and skipped without counting.
                    e.printStackTrace();
                }
            }
        }

        // Summing into a double keeps the average fractional.
        return count > 0 ? value / count : 0;
    }

    /**
     * Returns the largest non-zero per-key average in targetStrArray, or 0 when every key averages
     * 0. The first non-zero value seeds max, so an all-negative set is kept rather than losing to
     * the initial 0.
     */
    private double maxModemValue(String[] targetStrArray, JSONArray keylogJSONArray) {
        double max = 0.0;
        boolean hasValue = false;
        for (String target : targetStrArray) {
            double tmp = averageModemValue(keylogJSONArray, target);
            if (tmp == 0) {
                continue;
            }
            if (!hasValue) {
                hasValue = true;
                max = tmp;
                continue;
            }
            max = Math.max(max, tmp);
        }
        return max;
    }

    private void setResultCode(DiagnosisData diagnosisData, DiagnosisResult result) {
        diagnosisData.setDiagnosisResult(result.getCode());
    }

    /**
     * Builds a chart record with version V0.1 and type 00 around the given serialized data. Every
     * result in diagnose uses chart 05071301.
     */
    private ChartData newChartData(String ChartId, String chartDataStr) {
        Log.i(TAG, " ChartId:" + ChartId + ",chartDataStr: " + chartDataStr);
        ChartData chartData = new ChartData();
        chartData.setChartId(ChartId);
        chartData.setChartVersion("V" + "0.1");
        chartData.setChartType("00");
        chartData.setChartData(chartDataStr);
        return chartData;
    }

    /**
     * The error type is mobile when a modem crash was seen in this diagnose call, and net
     * otherwise.
     */
    private ErrorData newNetError(String errorNo) {
        Log.i(TAG, " errorNo:" + errorNo);

        ErrorData errorData = new ErrorData();
        if (hasModemCrash) {
            errorData.setErrorType("mobile");
        } else {
            errorData.setErrorType("net");
        }
        errorData.setErrorNo(errorNo);
        return errorData;
    }

    /**
     * Sets error type mobile only when a modem crash was seen; otherwise this method sets no type.
     */
    public final ErrorData newModemError(String errorNo) {
        Log.i(TAG, " errorNo:" + errorNo);

        ErrorData errorData = new ErrorData();
        if (hasModemCrash) {
            errorData.setErrorType("mobile");
        }
        errorData.setErrorNo(errorNo);
        return errorData;
    }

    /**
     * Same as newModemError, but also attaches the repair list string.
     */
    private ErrorData newRepairError(String errorNo, String repairList) {
        Log.i(TAG, " errorNo:" + errorNo);

        ErrorData errorData = new ErrorData();
        if (hasModemCrash) {
            errorData.setErrorType("mobile");
        }
        errorData.setErrorNo(errorNo);
        errorData.setRepairList(repairList);
        return errorData;
    }

    /**
     * Uses the given type regardless of hasModemCrash.
     */
    private ErrorData newTypedError(String errorNo, String type) {
        Log.i(TAG, " errorNo:" + errorNo);

        ErrorData errorData = new ErrorData();
        errorData.setErrorType(type);
        errorData.setErrorNo(errorNo);
        return errorData;
    }

    /**
     * Sets only the error number; no type is set.
     */
    private ErrorData newPlainError(String errorNo) {
        Log.i(TAG, " errorNo:" + errorNo);

        ErrorData errorData = new ErrorData();
        errorData.setErrorNo(errorNo);
        return errorData;
    }
}
