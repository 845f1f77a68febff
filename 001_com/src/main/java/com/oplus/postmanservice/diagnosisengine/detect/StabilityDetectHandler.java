/*
 * Rates one stability diagnosis item from stamp events of roughly the last 15 days. detect reads
 * the item's stamp ids from the configuration set through setDiagnosisItemConf and loads matching
 * events with StampDbHelper. It counts events per stamp id, and getStabilityException maps those
 * counts to NORMAL or ABNORMAL plus error entries. For five of the item ids,
 * getStabilityExceptionChart adds a JSON chart listing the individual events. setDiagnosisItemConf
 * must be called before detect.
 */
package com.oplus.postmanservice.diagnosisengine.detect;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.oplus.postmanservice.diagnosisengine.configdata.StabilityDiagnosisItemConfig;
import com.oplus.postmanservice.diagnosisengine.configdata.StampItemConfig;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.ChartData;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.diagnosisengine.utils.StampDbHelper;
import com.oplus.postmanservice.common.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The diagnosis item id doubles as a stamp id: detect and the chart builder compare it with the
 * stamp-id constants to choose a rule and to find the events.
 */
public class StabilityDetectHandler {
    private static final String TAG = "StabilityDetectHandler";

    //大类
    //设备重启相关异常
    private static final String PANIC_STAMPID = "010101";
    //客户服务重启异常
    private static final String SERVICE_REBOOT_STAMPID = "010102";
    //应用卡死异常（卡慢）
    private static final String APP_STUCK_STAMPID = "010106";
    //电池异常
    private static final String PMIC_STAMPID = "010107";
    //应用卡慢异常
    private static final String LONG_PRESS_STAMPID = "010201";
    //指纹模块异常
    private static final String FINGERPRINT_STAMPID = "010108";

    //模块报错码
    //内核重启异常-软件原因异常
    private static final String RESTART_EXP_SW = "01010101";
    //客户服务重启异常-硬件原因异常
    private static final String RESTART_EXP_HW = "01010102";
    //应用卡死异常（卡慢）
    private static final String APPSTUCK_EXP = "01010601";
    //电池异常-软件原因异常
    private static final String PMIC_EXP_SW = "01010701";
    //电池异常-硬件原因异常
    private static final String PMIC_EXP_HW = "01010702";
    //指纹模块异常
    private static final String FINGERPRINT_EXP_HW = "01010801";
    //应用卡慢异常-轻微异常
    private static final String LONGPRS_EXP_LOW = "01020101";
    //应用卡慢异常-严重异常
    private static final String LONGPRS_EXP_HIGH = "01020102";


    //内核重启次数的硬件异常阈值
    private static final int REBOOT_TOTAL_MAX = 8;

    //重启总数的硬件异常阈值
    private static final int REBOOT_TOTAL_MID = 5;

    //应用卡慢轻微异常的上限
    private static final int LONG_PRESS_MAX = 20;

    //电池异常判定为硬件原因的阈值
    private static final int PMIC_TOTAL_ABNORMAL = 5;

    //出现卡慢异常正常值边界
    private static final int APP_STUCK_NORMAL = 1;

    //正常值
    private static final int NORMAL = 0;

    /**
     * Never null-checked: detect, getStampItemId and getStabilityExceptionChart all dereference
     * it.
     */
    private StabilityDiagnosisItemConfig mDiagnosisItemConf;

    public void setDiagnosisItemConf(StabilityDiagnosisItemConfig diagnosisItemConf) {
        this.mDiagnosisItemConf = diagnosisItemConf;
    }

    /**
     * 通过计数map，判断该诊断项的异常情况
     */
    public void detect(DiagnosisData diagnosisData) {
        //retrieve item no
        String stampItemNo = mDiagnosisItemConf.getDiagnosisId();
        diagnosisData.setItemNo(stampItemNo);
        //统计周期为15天
        List<String> stampItemIdList = getStampItemId();
        //根据stampItemIdList返回符合catId的stamp信息
        long timeThresholdMillis = System.currentTimeMillis() - 1296000000L;
        // The cutoff is reduced to a yyyyMMdd date string in the device's default time zone, so
        // the window has whole-day granularity.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String timeThreshold = formatter.format(timeThresholdMillis);
        // The result maps each stamp id to its list of events; ids with no events may be absent,
        // which the containsKey check below relies on.
        Map<String, List<StampEvent>> stampEventMap = StampDbHelper.getStamps(stampItemIdList, timeThreshold);
        //根据stamp信息计算返回诊断结果
        Map<String, Integer> stampEventCountMap = new HashMap<>();
        // Each configured stamp id's count is the size of its event list. An id with no entry sets
        // NORMAL at once, but getStabilityException can still overwrite that; ids not in the map
        // are read as 0 there.
        for (StampItemConfig item : mDiagnosisItemConf.getBuriedPointItemConfList()) {
            String stampId = item.getStampId();
            if (stampEventMap.containsKey(stampId)) {
                stampEventCountMap.put(stampId, stampEventMap.get(stampId).size());
            } else {
                setNormalState(diagnosisData);
            }
        }
        //根据item No.设置不同的DiagnosisData参数、返回正常or异常
        getStabilityException(diagnosisData, stampEventCountMap, stampItemNo);
        // PMIC_STAMPID is not in this list, so the battery item never gets a chart.
        // SERVICE_REBOOT_STAMPID gets a chart even though getStabilityException has no case for
        // it.
        if (stampItemNo.equals(PANIC_STAMPID)
                || stampItemNo.equals(SERVICE_REBOOT_STAMPID)
                || stampItemNo.equals(APP_STUCK_STAMPID)
                || stampItemNo.equals(LONG_PRESS_STAMPID)
                || stampItemNo.equals(FINGERPRINT_STAMPID)) {
            getStabilityExceptionChart(stampEventMap, diagnosisData);
        }
    }

    /**
     * Collects the configured stamp ids in configuration order, keeping duplicates; this list is
     * the filter handed to StampDbHelper.getStamps.
     */
    private List<String> getStampItemId() {
        List<String> stampItemIdList = new ArrayList<>();
        //获取成员stampItem_Id集合
        for (StampItemConfig item : mDiagnosisItemConf.getBuriedPointItemConfList()) {
            stampItemIdList.add(item.getStampId());
        }
        return stampItemIdList;
    }

    /**
     * The count becomes the only error parameter, as a string: a count of 7 gives params ["7"].
     */
    private void addErrorData(List<ErrorData> errors, String errorNo, int param) {
        ErrorData errorData = new ErrorData();
        String[] params = new String[]{String.valueOf(param)};
        errorData.setErrorNo(errorNo);
        errorData.setParams(params);
        errors.add(errorData);
    }

    /**
     * Every chart uses the diagnosis item id as its chart id, with the fixed version "V0.1" and
     * type "00"; the payload is the serialized JSON array.
     */
    private void addChartData(List<ChartData> charts, String stampId, String jsonArrayString) {
        ChartData chartData = new ChartData();
        chartData.setChartId(stampId);
        chartData.setChartVersion("V0.1");
        chartData.setChartType("00");
        chartData.setChartData(jsonArrayString);
        charts.add(chartData);
    }

    private void setNormalState(DiagnosisData diagnosisData) {
        diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
    }

    /**
     * Adds an error entry and sets ABNORMAL. Each call appends, so calling it twice would add two
     * errors.
     */
    private void setAbnormalState(DiagnosisData diagnosisData, String errorNo, int param) {
        addErrorData(diagnosisData.getErrors(), errorNo, param);
        diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
    }

    /**
     * Records an error entry while keeping the result NORMAL; the long-press rule uses it for mild
     * counts.
     */
    private void setNormalStateWithData(DiagnosisData diagnosisData, String errorNo, int param) {
        addErrorData(diagnosisData.getErrors(), errorNo, param);
        diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
    }

    /**
     * Returns 0 for a null map, a null id or an id with no count, so callers can add counts
     * without null checks.
     */
    private int getStabilityExceptionCount(Map<String, Integer> stampEventCountMap, String stampId) {
        if (stampEventCountMap == null || stampId == null || stampEventCountMap.get(stampId) == null) {
            return 0;
        }
        return stampEventCountMap.get(stampId);
    }

    /**
     * Builds one JSON array with an entry per event of every chart-relevant stamp id in the map,
     * and attaches it to diaData as a chart. No chart is attached when the item's own events are
     * missing, or when any one event lacks log JSON.
     */
    private void getStabilityExceptionChart(Map<String, List<StampEvent>> stampEventMap, DiagnosisData diaData) {
        //构造各个tag相关的jsonObject
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat sdfTimeOther = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonObject jObject;
        JsonArray jArray = new JsonArray();
        // The panic item charts both kernel panics and service reboots, so it is skipped only when
        // both lists are null or empty.
        if (PANIC_STAMPID.equals(mDiagnosisItemConf.getDiagnosisId()) &&
                (stampEventMap.get(PANIC_STAMPID) == null || stampEventMap.get(PANIC_STAMPID).isEmpty()) &&
                (stampEventMap.get(SERVICE_REBOOT_STAMPID) == null || stampEventMap.get(SERVICE_REBOOT_STAMPID).isEmpty())) {
            return;
        }
        // Every other item needs its own stamp id's list to be non-empty, or no chart is built.
        if (!PANIC_STAMPID.equals(mDiagnosisItemConf.getDiagnosisId()) &&
                (stampEventMap.get(mDiagnosisItemConf.getDiagnosisId()) == null
                        || stampEventMap.get(mDiagnosisItemConf.getDiagnosisId()).isEmpty())) {
            return;
        }
        //构造jObject并添加至jArray中
        if (stampEventMap.get(PANIC_STAMPID) != null) {
            List<StampEvent> rebootList = new ArrayList<>(stampEventMap.get(PANIC_STAMPID));
            for (StampEvent panicEvent : rebootList) {
                jObject = new JsonObject();
                jObject.addProperty("date", panicEvent.getDayNo());
                // The timestamp string is parsed as epoch milliseconds and only the time of day is
                // kept; the date comes from getDayNo.
                jObject.addProperty("time", sdfTime.format(Long.valueOf(panicEvent.getTimeStamp())));
                jObject.addProperty("systemVersion", panicEvent.getOtaVersion());
                jArray.add(jObject);
            }
        }
        if (stampEventMap.get(SERVICE_REBOOT_STAMPID) != null) {
            List<StampEvent> rebootList = new ArrayList<>(stampEventMap.get(SERVICE_REBOOT_STAMPID));
            for (StampEvent rebootEvent : rebootList) {
                jObject = new JsonObject();
                jObject.addProperty("date", rebootEvent.getDayNo());
                jObject.addProperty("time", sdfTime.format(Long.valueOf(rebootEvent.getTimeStamp())));
                jObject.addProperty("systemVersion", rebootEvent.getOtaVersion());
                jArray.add(jObject);
            }
        }
        if (stampEventMap.get(APP_STUCK_STAMPID) != null) {
            List<StampEvent> appStuckList = stampEventMap.get(APP_STUCK_STAMPID);
            for (StampEvent appStuckEvent : appStuckList) {
                jObject = new JsonObject();
                // A single event without log JSON returns from the whole method, so entries
                // already collected are dropped and no chart is added.
                if (appStuckEvent.getLogMapJson() == null) {
                    return;
                }
                // If a key is missing, the JSONException leaves a partly filled object, which is
                // still appended below.
                try {
                    jObject.addProperty("appName", appStuckEvent.getLogMapJson().getString("packageName"));
                    jObject.addProperty("date", appStuckEvent.getDayNo());
                    jObject.addProperty("time", sdfTime.format(Long.valueOf(appStuckEvent.getTimeStamp())));
                    jObject.addProperty("systemVersion", appStuckEvent.getOtaVersion());
                    jObject.addProperty("reason", appStuckEvent.getLogMapJson().getString("logType"));
                } catch (JSONException e) {
                    Log.e(TAG,"APP_STUCK_STAMPID json error");
                }
                jArray.add(jObject);
            }
        }
        if (stampEventMap.get(FINGERPRINT_STAMPID) != null) {
            List<StampEvent> fingerprintList = new ArrayList<>(stampEventMap.get(FINGERPRINT_STAMPID));
            for (StampEvent fingerprintEvent : fingerprintList) {
                if (fingerprintEvent.getLogMapJson() == null) {
                    return;
                }
                jObject = new JsonObject();
                try {
                    jObject.addProperty("date", fingerprintEvent.getDayNo());
                    jObject.addProperty("time", sdfTime.format(Long.valueOf(fingerprintEvent.getTimeStamp())));
                    jObject.addProperty("systemVersion", fingerprintEvent.getOtaVersion());
                    // The error code is taken from the event's vendorCode log field.
                    jObject.addProperty("errorCode", fingerprintEvent.getLogMapJson().getString("vendorCode"));
                } catch (JSONException e) {
                    Log.e(TAG,"FINGERPRINT_STAMPID json error");
                }
                jArray.add(jObject);
            }
        }
        if (stampEventMap.get(LONG_PRESS_STAMPID) != null) {
            List<StampEvent> longPressList = new ArrayList<>(stampEventMap.get(LONG_PRESS_STAMPID));
            for (StampEvent longPressEvent : longPressList) {
                if (longPressEvent.getLogMapJson() == null) {
                    return;
                }
                jObject = new JsonObject();
                // Long-press entries carry the full date and time as restartTime and have no
                // separate date or time fields.
                jObject.addProperty("systemVersion", longPressEvent.getOtaVersion());
                jObject.addProperty("restartTime", sdfTimeOther.format(Long.valueOf(longPressEvent.getTimeStamp())));
                jArray.add(jObject);
            }
        }
        // An empty array adds no chart, so diaData.getCharts() is left unchanged.
        if (jArray.size() > 0) {
            addChartData(diaData.getCharts(), mDiagnosisItemConf.getDiagnosisId(), jArray.toString());
        }
    }

    /**
     * 根据异常类型以及报错码阈值给出异常结果
     */
    private void getStabilityException(DiagnosisData diaData, Map<String, Integer> stampEventCountMap, String diagnoItemNo) {
        //  返回根据异常类型以及报错码阈值给出优化诊断结果，正常或异常
        int rebootTotal;
        // Each count is the number of events in the 15-day window for that stamp id, and 0 when
        // the id has none.
        int panicCount = getStabilityExceptionCount(stampEventCountMap, PANIC_STAMPID);
        int serviceRebootCount = getStabilityExceptionCount(stampEventCountMap, SERVICE_REBOOT_STAMPID);
        int appStuckCount = getStabilityExceptionCount(stampEventCountMap, APP_STUCK_STAMPID);
        int pmicExceptionCount = getStabilityExceptionCount(stampEventCountMap, PMIC_STAMPID);
        int longPressCount = getStabilityExceptionCount(stampEventCountMap, LONG_PRESS_STAMPID);
        int fingerprintCount = getStabilityExceptionCount(stampEventCountMap,FINGERPRINT_STAMPID);
        //  前期没有错误码的情况
        panicCount = Math.max(panicCount, NORMAL);
        serviceRebootCount = Math.max(serviceRebootCount, NORMAL);
        appStuckCount = Math.max(appStuckCount, NORMAL);
        pmicExceptionCount = Math.max(pmicExceptionCount, NORMAL);
        longPressCount = Math.max(longPressCount, NORMAL);
        fingerprintCount = Math.max(fingerprintCount,NORMAL);

        // Only five item ids have rules. Any other id, such as SERVICE_REBOOT_STAMPID, keeps
        // whatever result detect set earlier.
        switch (diagnoItemNo) {
            case PANIC_STAMPID:// 010101

                // Kernel panics and service reboots are judged together. For example, 3 + 3 = 6 is
                // more than 5 with both above 0, so it is reported as hardware. 8 panics alone
                // also count as hardware. 5 panics and 0 service reboots give software with
                // parameter 5.
                rebootTotal = panicCount + serviceRebootCount;
                if (rebootTotal == NORMAL) {//case: 0 count: total normal
                    setNormalState(diaData);
                } else {//case1: ABNORMAL
                    diaData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
                    if ((rebootTotal > REBOOT_TOTAL_MID && panicCount > NORMAL && serviceRebootCount > NORMAL)
                            || panicCount >= REBOOT_TOTAL_MAX) {
                        //重启总数大于5且内核重启和服务重启均大于0，或者内核重启不少于8
                        setAbnormalState(diaData, RESTART_EXP_HW, rebootTotal);
                    } else {//一般情况
                        setAbnormalState(diaData, RESTART_EXP_SW, rebootTotal);
                    }
                }
                break;
            case APP_STUCK_STAMPID:// 010106
                // App stuck events count only when there were no reboots of either kind, and it
                // takes at least 2 of them. For example, 0 reboots and 2 stuck events give
                // APPSTUCK_EXP with parameter 2, while 1 reboot gives NORMAL whatever the stuck
                // count.
                if (panicCount+serviceRebootCount <= NORMAL && appStuckCount > APP_STUCK_NORMAL) {
                    setAbnormalState(diaData, APPSTUCK_EXP, appStuckCount);
                } else {
                    setNormalState(diaData);
                }
                break;
            case PMIC_STAMPID://010107
                // Battery: 0 events is NORMAL, 1 to 4 is a software error and 5 or more is a
                // hardware error, each with the count as parameter.
                if (pmicExceptionCount <= NORMAL) {
                    setNormalState(diaData);
                } else {
                    diaData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
                    if (pmicExceptionCount < PMIC_TOTAL_ABNORMAL) {
                        setAbnormalState(diaData, PMIC_EXP_SW, pmicExceptionCount);
                    } else {
                        setAbnormalState(diaData, PMIC_EXP_HW, pmicExceptionCount);
                    }
                }
                break;
            case LONG_PRESS_STAMPID:// 010201
                // Long press: 0 is NORMAL, 1 to 20 stays NORMAL but records LONGPRS_EXP_LOW, and
                // 21 or more is ABNORMAL with LONGPRS_EXP_HIGH.
                if (longPressCount <= NORMAL) {
                    setNormalState(diaData);
                } else if (longPressCount <= LONG_PRESS_MAX) {
                    setNormalStateWithData(diaData, LONGPRS_EXP_LOW, longPressCount);
                } else {
                    setAbnormalState(diaData, LONGPRS_EXP_HIGH, longPressCount);
                }
                break;
            case FINGERPRINT_STAMPID:// 010108
                // Any fingerprint event in the window makes the item ABNORMAL with a hardware
                // error carrying the count.
                if (fingerprintCount <= NORMAL) {
                    setNormalState(diaData);
                } else {
                    setAbnormalState(diaData, FINGERPRINT_EXP_HW, fingerprintCount);
                }
                break;

        }
    }

}
