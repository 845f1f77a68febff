package com.oplus.postmanservice.network.detect.signal;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.DateUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.wrapper.os.SystemProperties;

import java.lang.reflect.Type;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignalItem {

    private static final String TAG = "SignalItem";

    public int duration1;
    public int gridCount1;
    public int weakRsrpCount1;
    public int modemFailureCount;
    public int simRxBreakTime1;
    public int noServiceTime1;
    public int no4GTime1;
    public int lessGridTime1;
    public int psServiceTime1;
    public int csServiceTime1;
    public int totalServiceTime1;
    public int fiveGServiceTime1;
    public int totalGridTime1;

    public int mtkWeakSignalTime1;
    public int mtkServiceTime1;
    public int mtkLessGridTime1;
    public int duration2;
    public int gridCount2;
    public int weakRsrpCount2;
    public int simRxBreakTime2;
    public int noServiceTime2;
    public int no4GTime2;
    public int lessGridTime2;
    public int psServiceTime2;
    public int csServiceTime2;
    public int totalServiceTime2;
    public int fiveGServiceTime2;
    public int totalGridTime2;

    public int mtkWeakSignalTime2;
    public int mtkServiceTime2;
    public int mtkLessGridTime2;
    public String dayNo;
    public static boolean sim1Present;
    public static boolean sim2Present;
    public boolean hasSim1Data = false;
    public boolean hasSim2Data = false;
    public JSONArray gridArray1 = new JSONArray();
    public JSONArray no4GArray1 = new JSONArray();
    public JSONArray weakArray1 = new JSONArray();
    public JSONArray gridArray2 = new JSONArray();
    public JSONArray weakArray2 = new JSONArray();
    public JSONArray no4GArray2 = new JSONArray();
    public JSONArray oldGridArray1 = new JSONArray();
    public JSONArray oldGridArray2 = new JSONArray();
    public boolean saRejectSim1;
    public boolean saRejectSim2;
    public static Map sharedMap;

    public int getDuration1() {
        return duration1;
    }

    public void setDuration1(int duration) {
        this.duration1 = duration;
    }

    public int getDuration2() {
        return duration2;
    }

    public void setDuration2(int duration) {
        this.duration2 = duration;
    }

    public JSONArray getGridArray1() {
        return gridArray1;
    }

    public void setGridArray1(JSONArray array) {
        this.gridArray1 = array;
    }

    public JSONArray getGridArray2() {
        return gridArray2;
    }

    public void setGridArray2(JSONArray gridArray) {
        this.gridArray2 = gridArray;
    }

    public JSONArray getOldGridArray1() {
        return oldGridArray1;
    }

    public void setOldGridArray1(JSONArray array) {
        this.oldGridArray1 = array;
    }

    public JSONArray getOldGridArray2() {
        return oldGridArray2;
    }

    public void setOldGridArray2(JSONArray array) {
        this.oldGridArray2 = array;
    }

    public int getGridCount1() {
        return gridCount1;
    }

    public void setGridCount1(int gridCount) {
        this.gridCount1 = gridCount;
    }

    public int getGridCount2() {
        return gridCount2;
    }

    public void setGridCount2(int gridCount) {
        this.gridCount2 = gridCount;
    }

    public int getWeakRsrpCount1() {
        return weakRsrpCount1;
    }

    public void setWeakRsrpCount1(int weakRsrpCount) {
        this.weakRsrpCount1 = weakRsrpCount;
    }

    public int getWeakRsrpCount2() {
        return weakRsrpCount2;
    }

    public void setWeakRsrpCount2(int weakRsrpCount) {
        this.weakRsrpCount2 = weakRsrpCount;
    }

    public int getModemFailureCount() {
        return modemFailureCount;
    }

    public void setModemFailureCount(int count) {
        this.modemFailureCount = count;
    }

    public int getSimRxBreakTime1() {
        return simRxBreakTime1;
    }

    public void setSimRxBreakTime1(int simRxBreakTime) {
        this.simRxBreakTime1 = simRxBreakTime;
    }

    public int getSimRxBreakTime2() {
        return simRxBreakTime2;
    }

    public void setSimRxBreakTime2(int simRxBreakTime) {
        this.simRxBreakTime2 = simRxBreakTime;
    }

    public int getNoServiceTime1() {
        return noServiceTime1;
    }

    public void setNoServiceTime1(int noServiceTime) {
        this.noServiceTime1 = noServiceTime;
    }

    public int getNoServiceTime2() {
        return noServiceTime2;
    }

    public void setNoServiceTime2(int noServiceTime) {
        this.noServiceTime2 = noServiceTime;
    }

    public int getNo4GTime1() {
        return no4GTime1;
    }

    public void setNo4GTime1(int no4GTime) {
        this.no4GTime1 = no4GTime;
    }

    public int getNo4GTime2() {
        return no4GTime2;
    }

    public void setNo4GTime2(int no4GTime) {
        this.no4GTime2 = no4GTime;
    }

    public int getLessGridTime1() {
        return lessGridTime1;
    }

    public void setLessGridTime1(int lessGridTime) {
        this.lessGridTime1 = lessGridTime;
    }

    public int getLessGridTime2() {
        return lessGridTime2;
    }

    public void setLessGridTime2(int lessGridTime) {
        this.lessGridTime2 = lessGridTime;
    }

    public int getPsServiceTime1() {
        return psServiceTime1;
    }

    public void setPsServiceTime1(int psServiceTime) {
        this.psServiceTime1 = psServiceTime;
    }

    public int getPsServiceTime2() {
        return psServiceTime2;
    }

    public void setPsServiceTime2(int psServiceTime) {
        this.psServiceTime2 = psServiceTime;
    }

    public int getCsServiceTime1() {
        return csServiceTime1;
    }

    public void setCsServiceTime1(int csServiceTime) {
        this.csServiceTime1 = csServiceTime;
    }

    public int getCsServiceTime2() {
        return csServiceTime2;
    }

    public void setCsServiceTime2(int csServiceTime) {
        this.csServiceTime2 = csServiceTime;
    }

    public int getTotalServiceTime1() {
        return totalServiceTime1;
    }

    public void setTotalServiceTime1(int totalServiceTime) {
        this.totalServiceTime1 = totalServiceTime;
    }

    public int getTotalServiceTime2() {
        return totalServiceTime2;
    }

    public void setTotalServiceTime2(int totalServiceTime) {
        this.totalServiceTime2 = totalServiceTime;
    }

    public int get5gServiceTime1() {
        return fiveGServiceTime1;
    }

    public void set5gServiceTime1(int fiveGServiceTime) {
        this.fiveGServiceTime1 = fiveGServiceTime;
    }

    public int get5gServiceTime2() {
        return fiveGServiceTime2;
    }

    public void set5gServiceTime2(int fiveGServiceTime) {
        this.fiveGServiceTime2 = fiveGServiceTime;
    }

    public int getTotalGridTime1() {
        return totalGridTime1;
    }
    public void setTotalGridTime1(int totalGridTime) {
        this.totalGridTime1 = totalGridTime;
    }

    public int getTotalGridTime2() {
        return totalGridTime2;
    }

    public void setTotalGridTime2(int totalGridTime) {
        this.totalGridTime2 = totalGridTime;
    }

    public void setMtkWeakSignalTime1(int mtkWeakSignalTime) {
        this.mtkWeakSignalTime1 = mtkWeakSignalTime;
    }

    public int getMtkWeakSignalTime1() {
        return mtkWeakSignalTime1;
    }

    public void setMtkServiceTime1(int mtkServiceTime) {
        this.mtkServiceTime1 = mtkServiceTime;
    }

    public int getMtkServiceTime1() {
        return mtkServiceTime1;
    }

    public void setMtkLessGridTime1(int mtkMtkLessGridTime) {
        this.mtkLessGridTime1 = mtkMtkLessGridTime;
    }

    public int getMtkLessGridTime1() {
        return mtkLessGridTime1;
    }

    public void setMtkWeakSignalTime2(int mtkWeakSignalTime) {
        this.mtkWeakSignalTime2 = mtkWeakSignalTime;
    }

    public int getMtkWeakSignalTime2() {
        return mtkWeakSignalTime2;
    }

    public void setMtkServiceTime2(int mtkServiceTime) {
        this.mtkServiceTime2 = mtkServiceTime;
    }

    public int getMtkServiceTime2() {
        return mtkServiceTime2;
    }

    public void setMtkLessGridTime2(int mtkMtkLessGridTime) {
        this.mtkLessGridTime2 = mtkMtkLessGridTime;
    }

    public int getMtkLessGridTime2() {
        return mtkLessGridTime2;
    }

    public void setDayNo(String dayNo) {
        this.dayNo = dayNo;
    }

    public JSONArray getNo4GArray1() {
        return no4GArray1;
    }

    public void setNo4GArray1(JSONArray no4GArray) {
        this.no4GArray1 = no4GArray;
    }

    public JSONArray getNo4GArray2() {
        return no4GArray2;
    }

    public void setNo4GArray2(JSONArray no4GArray) {
        this.no4GArray2 = no4GArray;
    }

    public JSONArray getWeakArray1() {
        return weakArray1;
    }

    public void setWeakArray1(JSONArray weakArray) {
        this.weakArray1 = weakArray;
    }

    public JSONArray getWeakArray2() {
        return weakArray2;
    }

    public void setWeakArray2(JSONArray weakArray) {
        this.weakArray2 = weakArray;
    }

    public boolean getSaRejectSim1() {
        return saRejectSim1;
    }

    public void setSaRejectSim1(boolean saRejectSim) {
        this.saRejectSim1 = saRejectSim;
    }

    public boolean getSaRejectSim2() {
        return saRejectSim2;
    }

    public void setSaRejectSim2(boolean saRejectSim) {
        this.saRejectSim2 = saRejectSim;
    }

    public boolean getHasSim1Data() {
        return hasSim1Data;
    }

    public boolean getHasSim2Data() {
        return hasSim2Data;
    }

    public  int calcPercent(int partTime, int allTime) {
        Log.i(TAG, "partTime: " + partTime);
        Log.i(TAG, "allTime: " + allTime);
        float per = 0.0f;

        if (allTime != 0) {
            per = (float) partTime / (float) allTime;
        }

        Log.i(TAG, "per: " + per);

        if (per > 1.0f) {
            Log.i(TAG, "warn: the percent is bigger than 1, so set it to 1");
            per = 1.0f;
        }

        Log.i(TAG, "percent: " + per);
        return (int) (per * 100);
    }

    //one-day data processing
    public  int calcServicePercent(int partTime, Map itemsMap,  String dayNo, int simId,
            boolean isMtk) {
        Log.i(TAG, "molecule: " + partTime + ",subId: " + simId);
        float per = 0.0f;
        int allTime = 0;

        if (itemsMap.get(dayNo) != null) {
            if (simId == 0) {
                if (isMtk) {
                    allTime = ((SignalItem) itemsMap.get(dayNo)).getMtkServiceTime1();
                } else {
                    if ((((SignalItem) itemsMap.get(dayNo)).getPsServiceTime1() != 0)
                            && (((SignalItem) itemsMap.get(dayNo)).getPsServiceTime1() < ((SignalItem) itemsMap.get(
                            dayNo)).getCsServiceTime1())) {
                        allTime = ((SignalItem) itemsMap.get(dayNo)).getPsServiceTime1();
                    } else if (((SignalItem) itemsMap.get(dayNo)).getCsServiceTime1() != 0){
                        allTime = ((SignalItem) itemsMap.get(dayNo)).getCsServiceTime1();
                    }
                }
            } else if (simId == 1){
                if (isMtk) {
                    allTime = ((SignalItem) itemsMap.get(dayNo)).getMtkServiceTime2();
                } else {
                    if ((((SignalItem) itemsMap.get(dayNo)).getPsServiceTime2() != 0)
                            && (((SignalItem) itemsMap.get(dayNo)).getPsServiceTime2() < ((SignalItem) itemsMap.get(
                            dayNo)).getCsServiceTime2())) {
                        allTime = ((SignalItem) itemsMap.get(dayNo)).getPsServiceTime2();
                    } else if (((SignalItem) itemsMap.get(dayNo)).getCsServiceTime2() != 0){
                        allTime = ((SignalItem) itemsMap.get(dayNo)).getCsServiceTime2();
                    }
                }
            }
        }

        Log.i(TAG, "serviceTime: " + allTime);

        if (allTime != 0) {
            per = (float) partTime / (float) allTime;
        }

        if (per > 1.0f) {
            Log.i(TAG, "warn: the percent is bigger than 1, so set it to 1");
            per = 1.0f;
        }

        Log.i(TAG, "percent: " + per);
        return (int) (per * 100);
    }

    //get the value of one item type from a log map
    public  int getValueFromLogMap(Map fullLogMap, int itemTyle) {

        int sItem = 0;

        Log.i(TAG, "itemTyle: " + itemTyle);
        Log.i(TAG, "fullLogMap: " + fullLogMap);

        if (fullLogMap != null) {

            if (itemTyle == 1 || itemTyle == 8) {
                Type typeMap = new TypeToken<HashMap<String, Object>>() {
                }.getType();
                Map logMap = new Gson().fromJson((String) fullLogMap.get("content"), typeMap);
                if (logMap != null) {
                    sItem = new Double((double) logMap.get("dur")).intValue();

                    if (sItem > 90.0f * 60) {
                        Log.i(TAG,
                                "warn: no service time or no 4G/5G time is bigger than 1.5 hour, so discard it");
                        sItem = 0;
                    }
                }

            } else if (itemTyle == 2) {

                Type typeMap = new TypeToken<HashMap<String, Object>>() {
                }.getType();
                Map logMap = new Gson().fromJson((String) fullLogMap.get("content"), typeMap);
                if (logMap != null) {
                    try {
                        if (logMap.get("MODEM_LTE_WEAK_RSRP") != null) {
                            Map logMapChild = (Map) logMap.get("MODEM_LTE_WEAK_RSRP");
                            double aItem = (double) logMapChild.get("counter");
                            sItem = new Double(aItem).intValue();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (itemTyle == 3) {

                Type typeMap = new TypeToken<HashMap<String, Object>>() {
                }.getType();
                Map logMap = new Gson().fromJson((String) fullLogMap.get("content"), typeMap);
                if (logMap != null) {
                    try {
                        if (logMap.get("MODEM_SIGNAL_GRID0_AND_GRID1") != null) {
                            Map logMapChild = (Map) logMap.get("MODEM_SIGNAL_GRID0_AND_GRID1");
                            double aItem = (double) logMapChild.get("counter");
                            sItem = new Double(aItem).intValue();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (itemTyle == 4) {

                sItem = parseIntOrZero((String) fullLogMap.get("Ps_cT"))
                        + parseIntOrZero((String) fullLogMap.get("Ps_gT"))
                        + parseIntOrZero((String) fullLogMap.get("Ps_uT"))
                        + parseIntOrZero((String) fullLogMap.get("Ps_tT"))
                        + parseIntOrZero((String) fullLogMap.get("Ps_lT"))
                        + parseIntOrZero((String) fullLogMap.get("Ps_nrT"))
                        + parseIntOrZero((String) fullLogMap.get("Ps_enT"))
                        + parseIntOrZero((String) fullLogMap.get("Ps_oosT"));
            } else if (itemTyle == 5) {

                sItem = parseIntOrZero((String) fullLogMap.get("Cs_cT"))
                        + parseIntOrZero((String) fullLogMap.get("Cs_gT"))
                        + parseIntOrZero((String) fullLogMap.get("Cs_uT"))
                        + parseIntOrZero((String) fullLogMap.get("Cs_tT"))
                        + parseIntOrZero((String) fullLogMap.get("Cs_lT"))
                        + parseIntOrZero((String) fullLogMap.get("Cs_nrT"))
                        + parseIntOrZero((String) fullLogMap.get("Cs_oosT"));
            } else if (itemTyle == 6) {
                if ("modem_failure".equals(fullLogMap.get("ModemEvent"))) {
                    sItem = 1;
                }
                hasSim1Data = true;
                hasSim2Data = true;
            } else if (itemTyle == 7) {

                Type typeMap = new TypeToken<HashMap<String, Object>>() {
                }.getType();
                Map logMap = new Gson().fromJson((String) fullLogMap.get("content"), typeMap);
                if (logMap != null) {
                    if (logMap.get("SIM_RX_BREAK_ERROR") != null) {
                        sItem = 1;
                    }
                }
                if ("0".equals(fullLogMap.get("Sub"))) {
                    hasSim1Data = true;
                }
                if ("1".equals(fullLogMap.get("Sub"))) {
                    hasSim2Data = true;
                }
            } else if (itemTyle == 9) {

                sItem = parseIntOrZero((String) fullLogMap.get("mLSig_0T"))
                        + parseIntOrZero((String) fullLogMap.get("mLSig_1T"));
            } else if (itemTyle == 10) {

                sItem = parseIntOrZero((String) fullLogMap.get("mGSig_1T"))
                        + parseIntOrZero((String) fullLogMap.get("mWSig_0T"))
                        + parseIntOrZero((String) fullLogMap.get("mWSig_1T"))
                        + parseIntOrZero((String) fullLogMap.get("mCSig_1T"))
                        + parseIntOrZero((String) fullLogMap.get("mHSig_1T"))
                        + parseIntOrZero((String) fullLogMap.get("mLSig_0T"))
                        + parseIntOrZero((String) fullLogMap.get("mLSig_1T"))
                        + parseIntOrZero((String) fullLogMap.get("mNrSig_0T"))
                        + parseIntOrZero((String) fullLogMap.get("mNrSig_1T"));
            } else if (itemTyle == 11) {

                sItem = parseIntOrZero((String) fullLogMap.get("mGSig_1T"))
                        + parseIntOrZero((String) fullLogMap.get("mGSig_2T"))
                        + parseIntOrZero((String) fullLogMap.get("mGSig_3T"))
                        + parseIntOrZero((String) fullLogMap.get("mGSig_4T"))
                        + parseIntOrZero((String) fullLogMap.get("mWSig_0T"))
                        + parseIntOrZero((String) fullLogMap.get("mWSig_1T"))
                        + parseIntOrZero((String) fullLogMap.get("mWSig_2T"))
                        + parseIntOrZero((String) fullLogMap.get("mWSig_3T"))
                        + parseIntOrZero((String) fullLogMap.get("mWSig_4T"))
                        + parseIntOrZero((String) fullLogMap.get("mCSig_1T"))
                        + parseIntOrZero((String) fullLogMap.get("mCSig_2T"))
                        + parseIntOrZero((String) fullLogMap.get("mCSig_3T"))
                        + parseIntOrZero((String) fullLogMap.get("mCSig_4T"))
                        + parseIntOrZero((String) fullLogMap.get("mHSig_1T"))
                        + parseIntOrZero((String) fullLogMap.get("mHSig_2T"))
                        + parseIntOrZero((String) fullLogMap.get("mHSig_3T"))
                        + parseIntOrZero((String) fullLogMap.get("mHSig_4T"))
                        + parseIntOrZero((String) fullLogMap.get("mLSig_0T"))
                        + parseIntOrZero((String) fullLogMap.get("mLSig_1T"))
                        + parseIntOrZero((String) fullLogMap.get("mLSig_2T"))
                        + parseIntOrZero((String) fullLogMap.get("mLSig_3T"))
                        + parseIntOrZero((String) fullLogMap.get("mLSig_4T"))
                        + parseIntOrZero((String) fullLogMap.get("mNrSig_0T"))
                        + parseIntOrZero((String) fullLogMap.get("mNrSig_1T"))
                        + parseIntOrZero((String) fullLogMap.get("mNrSig_2T"))
                        + parseIntOrZero((String) fullLogMap.get("mNrSig_3T"))
                        + parseIntOrZero((String) fullLogMap.get("mNrSig_4T"));
            } else if (itemTyle == 12) {

                String keylogInfo;
                int findMODEM_SA_CAUSE = -1;
                int midIndex = -1;
                int incauseIndex = -1;
                int incauseAfterIndex = -1;
                keylogInfo = (String) fullLogMap.get("keylog");
                Log.i(TAG, "keylog = " + keylogInfo);

                if (keylogInfo != null) {
                    findMODEM_SA_CAUSE = keylogInfo.indexOf("MODEM_SA_REJECT");
                }

                if (findMODEM_SA_CAUSE == -1) {
                    Log.i(TAG, "no find MODEM_SA_REJECT");
                } else {
                    if (keylogInfo != null) {
                        incauseIndex = keylogInfo.indexOf("cause", findMODEM_SA_CAUSE);
                    }
                    if (keylogInfo != null) {
                        midIndex = keylogInfo.indexOf(";", incauseIndex);
                    }
                    if (keylogInfo != null) {
                        incauseAfterIndex = keylogInfo.indexOf(",", incauseIndex);
                    }

                    try {
                        if (keylogInfo != null) {
                            sItem = Integer.parseInt(keylogInfo.substring(incauseIndex + 6,
                                    Math.min(midIndex, incauseAfterIndex)));
                        }

                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

                Log.i(TAG, "get cause sItem = " + sItem);
            } else if (itemTyle == 13) {

                sItem = parseIntOrZero((String) fullLogMap.get("mNrSig_0T"))
                        + parseIntOrZero((String) fullLogMap.get("mNrSig_1T"))
                        + parseIntOrZero((String) fullLogMap.get("mNrSig_2T"))
                        + parseIntOrZero((String) fullLogMap.get("mNrSig_3T"))
                        + parseIntOrZero((String) fullLogMap.get("mNrSig_4T"));
            }
        }
        if (sItem < 0) {
            Log.i(TAG, "sItem :" + sItem + ",is less than 0,so set it to 0");
            sItem = 0;
        }
        Log.i(TAG, "sItem: " + sItem);
        return sItem;
    }

    public int parseIntOrZero(String value) {
        return value != null ? Integer.parseInt(value) : 0;
    }

    //new stamp data processing
    public Map buildSignalItems(List stampEventList, Map itemsMap, int customScene) {

        Map sharedMap1 = new HashMap();
        if (itemsMap != null) {
            sharedMap1 = itemsMap;
        }
        Log.i(TAG, "stampEventList size：" + stampEventList.size());
        SignalItem sItem;
        SignalItem sItemLastDay;
        String issueTime = "";
        String tempDayNo = "";
        StampEvent stampEvent;

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");

        gridArray1 = new JSONArray();
        no4GArray1 = new JSONArray();
        weakArray1 = new JSONArray();
        gridArray2 = new JSONArray();
        weakArray2 = new JSONArray();
        no4GArray2 = new JSONArray();

        if (stampEventList.size() > 0) {
            for (int position = 0; position < stampEventList.size(); position++) {
                stampEvent = (StampEvent) stampEventList.get(position);
                if (stampEvent != null) {
                    sItem = new SignalItem();
                    tempDayNo = stampEvent.getDayNo();
                    if (sharedMap1.containsKey(tempDayNo)) {
                        sItem = (SignalItem) sharedMap1.get(tempDayNo);
                        no4GArray1 = sItem.getNo4GArray1();
                        gridArray1 = sItem.getGridArray1();
                        weakArray1 = sItem.getWeakArray1();
                        no4GArray2 = sItem.getNo4GArray2();
                        gridArray2 = sItem.getGridArray2();
                        weakArray2 = sItem.getWeakArray2();
                        Log.i(TAG, "records of the day have been processed："+ tempDayNo);
                    } else {
                        no4GArray1 = new JSONArray();
                        gridArray1 = new JSONArray();
                        weakArray1 = new JSONArray();
                        no4GArray2 = new JSONArray();
                        gridArray2 = new JSONArray();
                        weakArray2 = new JSONArray();
                        Log.i(TAG, "records of the day have not been processed："+ tempDayNo);
                    }
                    sItem.setDayNo(tempDayNo);
                    String logMap = stampEvent.getLogMap();
                    issueTime = DateUtils.timestampToTimeString(
                            Long.parseLong(stampEvent.getTimeStamp()));
                    Log.i(TAG, "issueTime:" + issueTime);

                    if (logMap != null) {
                        Log.i(TAG, "logMap is not null");
                        Map fullLogMap;
                        try {
                            Type typeMap = new TypeToken<HashMap<String, Object>>() {
                            }.getType();
                            fullLogMap = new Gson().fromJson(
                                    logMap.replace("\\\\u0000", ""), typeMap);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(TAG, "warn: data is unvalid, discard it");
                            continue;
                        }
                        if (fullLogMap == null) {
                            continue;
                        }

                        Log.i(TAG, "EventId:" + stampEvent.getEventId());
                        if (stampEvent.getEventId().contains("053002")) {
                            if ("0".equals(fullLogMap.get("Sub"))) {
                                hasSim1Data = true;
                                sItem.setDuration1(sItem.getDuration1() + sItem.getValueFromLogMap(
                                        fullLogMap, 1));
                            } else if ("1".equals(fullLogMap.get("Sub"))) {
                                hasSim2Data = true;
                                sItem.setDuration2(sItem.getDuration2() + sItem.getValueFromLogMap(
                                        fullLogMap, 1));
                            }
                        }
                        if (stampEvent.getEventId().contains("053001")) { //no service/no4g/no5g time
                            try {
                                int gETime = sItem.getValueFromLogMap(
                                        fullLogMap, 8);
                                if ("0".equals(fullLogMap.get("Sub"))) {
                                    hasSim1Data = true;
                                    JSONObject aObj = new JSONObject();
                                    aObj.put("duration", gETime);
                                    aObj.put("time", issueTime);
                                    Log.i(TAG, "no4GOr5G sim1 duration:" + gETime);
                                    no4GArray1.put(aObj);
                                    sItem.setNo4GArray1(no4GArray1);
                                    sItem.setNo4GTime1(sItem.getNo4GTime1()
                                            + sItem.getValueFromLogMap(fullLogMap, 8));
                                } else if ("1".equals(fullLogMap.get("Sub"))) {
                                    hasSim2Data = true;
                                    JSONObject aObj = new JSONObject();
                                    aObj.put("duration", gETime);
                                    aObj.put("time", issueTime);
                                    Log.i(TAG, "0no4GOr5G sim2 duration:" + gETime);
                                    no4GArray2.put(aObj);
                                    sItem.setNo4GArray2(no4GArray2);
                                    sItem.setNo4GTime2(sItem.getNo4GTime2()
                                            + sItem.getValueFromLogMap(fullLogMap, 8));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (isQcPlatform() && stampEvent.getEventId().contains("053003") ) {
                            Type typeMap1 = new TypeToken<HashMap<String, Object>>() {
                            }.getType();
                            Map gridLogMap = new Gson().fromJson(
                                    (String) fullLogMap.get("content"), typeMap1);
                            if (gridLogMap != null) {
                                if (gridLogMap.get("MODEM_LTE_WEAK_RSRP") != null) {
                                    try {
                                        Map logMapChild = (Map) gridLogMap.get(
                                                "MODEM_LTE_WEAK_RSRP");
                                        double aItem = (double) logMapChild.get("counter");
                                        int grid0TimeNew = new Double(aItem).intValue();
                                        if ("0".equals(fullLogMap.get("Sub"))) {
                                            JSONObject aObj = new JSONObject();
                                            int gridTime = grid0TimeNew * 240;
                                            aObj.put("duration", gridTime);
                                            Log.i(TAG, "sim1 WEAK duration:" + gridTime);
                                            aObj.put("time", issueTime);
                                            weakArray1.put(aObj);
                                            sItem.setWeakArray1(weakArray1);
                                        } else if ("1".equals(fullLogMap.get("Sub"))) {
                                            JSONObject aObj = new JSONObject();
                                            int gridTime = grid0TimeNew * 240;
                                            aObj.put("duration", gridTime);
                                            Log.i(TAG, "sim2 WEAK duration:" + gridTime);
                                            aObj.put("time", issueTime);
                                            weakArray2.put(aObj);
                                            sItem.setWeakArray2(weakArray2);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (gridLogMap.get(
                                        "MODEM_SIGNAL_GRID0_AND_GRID1") != null) {
                                    try {
                                        Map logMapChild = (Map) gridLogMap.get(
                                                "MODEM_SIGNAL_GRID0_AND_GRID1");
                                        double aItem = (double) logMapChild.get("counter");
                                        int grid0AndGrid1TimeNew = new Double(aItem).intValue();
                                        if ("0".equals(fullLogMap.get("Sub"))) {
                                            JSONObject aObj = new JSONObject();
                                            int gridTime = grid0AndGrid1TimeNew * 300;
                                            aObj.put("duration", gridTime);
                                            Log.i(TAG, "sim1 GRID duration:" + gridTime);
                                            aObj.put("time", issueTime);
                                            gridArray1.put(aObj);
                                            sItem.setGridArray1(gridArray1);
                                        } else if ("1".equals(fullLogMap.get("Sub"))) {
                                            JSONObject aObj = new JSONObject();
                                            int gridTime = grid0AndGrid1TimeNew * 300;
                                            Log.i(TAG, "sim2 GRID duration:" + gridTime);
                                            aObj.put("duration", gridTime);
                                            aObj.put("time", issueTime);
                                            gridArray2.put(aObj);
                                            sItem.setGridArray2(gridArray2);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if ("0".equals(fullLogMap.get("Sub"))) {
                                hasSim1Data = true;
                                sItem.setWeakRsrpCount1(sItem.getWeakRsrpCount1()
                                        + sItem.getValueFromLogMap(fullLogMap, 2));
                                sItem.setGridCount1(sItem.getGridCount1()
                                        + sItem.getValueFromLogMap(fullLogMap, 3));
                            } else if ("1".equals(fullLogMap.get("Sub"))) {
                                hasSim2Data = true;
                                sItem.setWeakRsrpCount2(sItem.getWeakRsrpCount2()
                                        + sItem.getValueFromLogMap(fullLogMap, 2));
                                sItem.setGridCount2(sItem.getGridCount2()
                                        + sItem.getValueFromLogMap(fullLogMap, 3));
                            }
                        }
                        if (stampEvent.getEventId().contains("053010") ) {

                            if ("0".equals(fullLogMap.get("Sub"))) {
                                hasSim1Data = true;
                                if (sItem.getValueFromLogMap(fullLogMap, 12) == 0x1b) {
                                    sItem.setSaRejectSim1(true);
                                }
                            } else if ("1".equals(fullLogMap.get("Sub"))) {
                                hasSim2Data = true;
                                if (sItem.getValueFromLogMap(fullLogMap, 12) == 0x1b) {
                                    sItem.setSaRejectSim2(true);
                                }
                            }
                        }
                        if (stampEvent.getEventId().contains("053000")) {
                            boolean earlyThan1 = false;
                            String lastDay = "testDate";

                            sItemLastDay = new SignalItem();
                            try {
                                LocalDate localDate = LocalDate.parse(
                                        stampEvent.getDayNo(), formatter);
                                long timestamp = localDate.atStartOfDay(ZoneId.systemDefault())
                                        .toInstant()
                                        .toEpochMilli();
                                Log.i(TAG, "数据库获取的时间戳："+stampEvent.getTimeStamp());
                                if (((timestamp + 60 * 60 * 1000) > Long.parseLong(stampEvent.getTimeStamp()))
                                        && (Long.parseLong(stampEvent.getTimeStamp()) >= timestamp)) {
                                    earlyThan1 = true;
                                    lastDay = formatter.format(localDate.minusDays(1));
                                    Log.i(TAG, "当天凌晨1点前的数据，算前一天的数据");
                                    Log.i(TAG, "lastDay："+lastDay);
                                    if (sharedMap1.containsKey(lastDay)) {
                                        Log.i(TAG, "sim1 前一天已经存在数据");
                                        sItemLastDay = (SignalItem) sharedMap1.get(lastDay);
                                        Log.i(TAG, "lastDayItem："+sItemLastDay.toString());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.i(TAG, "earlyThan1："+earlyThan1);
                            Log.i(TAG, "extFlag："+customScene);


                            if (customScene == 1) { //ps/cs/5g service time
                                if ("0".equals(fullLogMap.get("Sub"))) {
                                    hasSim1Data = true;
                                    if (earlyThan1) {
                                        Log.i(TAG, "last day getPsServiceTime1:"
                                                + sItemLastDay.getPsServiceTime1());
                                        Log.i(TAG, "last day getCsServiceTime1:"
                                                + sItemLastDay.getCsServiceTime1());
                                        Log.i(TAG, "last day get5GServiceTime1:"
                                                + sItemLastDay.get5gServiceTime1());
                                        Log.i(TAG, "sItem sim 1 getValueFromLogMap4:"
                                                + sItemLastDay.getValueFromLogMap(fullLogMap, 4));
                                        Log.i(TAG, "sItem sim 1 getValueFromLogMap5:"
                                                + sItemLastDay.getValueFromLogMap(fullLogMap, 5));
                                        Log.i(TAG, "sItem sim 1 getValueFromLogMap13:"
                                                + sItemLastDay.getValueFromLogMap(fullLogMap, 13));
                                        sItemLastDay.setPsServiceTime1(
                                                sItemLastDay.getPsServiceTime1()
                                                        + sItemLastDay.getValueFromLogMap(fullLogMap, 4));
                                        sItemLastDay.setCsServiceTime1(
                                                sItemLastDay.getCsServiceTime1()
                                                        + sItemLastDay.getValueFromLogMap(fullLogMap, 5));
                                        sItemLastDay.set5gServiceTime1(
                                                sItemLastDay.get5gServiceTime1()
                                                        + sItemLastDay.getValueFromLogMap(fullLogMap, 13));
                                        sharedMap1.put(lastDay, sItemLastDay);
                                        continue;
                                    } else {
                                        Log.i(TAG, "晚于1点，正常处理");
                                        sItem.setPsServiceTime1(sItem.getPsServiceTime1()
                                                + sItem.getValueFromLogMap(fullLogMap, 4));
                                        sItem.setCsServiceTime1(sItem.getCsServiceTime1()
                                                + sItem.getValueFromLogMap(fullLogMap, 5));
                                        sItem.set5gServiceTime1(sItem.get5gServiceTime1()
                                                + sItem.getValueFromLogMap(fullLogMap, 13));
                                    }
                                } else if ("1".equals(fullLogMap.get("Sub"))) {
                                    hasSim2Data = true;
                                    if (earlyThan1) {
                                        Log.i(TAG, "last day getPsServiceTime2:"
                                                + sItemLastDay.getPsServiceTime2());
                                        Log.i(TAG, "last day getCsServiceTime2:"
                                                + sItemLastDay.getCsServiceTime2());
                                        Log.i(TAG, "last day get5GServiceTime2:"
                                                + sItemLastDay.get5gServiceTime2());
                                        Log.i(TAG, "sItem sim 2 getValueFromLogMap4:"
                                                + sItemLastDay.getValueFromLogMap(fullLogMap, 4));
                                        Log.i(TAG, "sItem sim 2 getValueFromLogMap5:"
                                                + sItemLastDay.getValueFromLogMap(fullLogMap, 5));
                                        Log.i(TAG, "sItem sim 2 getValueFromLogMap13:"
                                                + sItemLastDay.getValueFromLogMap(fullLogMap, 13));
                                        sItemLastDay.setPsServiceTime2(
                                                sItemLastDay.getPsServiceTime2()
                                                        + sItemLastDay.getValueFromLogMap(fullLogMap, 4));
                                        sItemLastDay.setCsServiceTime2(
                                                sItemLastDay.getCsServiceTime2()
                                                        + sItemLastDay.getValueFromLogMap(fullLogMap, 5));
                                        sItemLastDay.set5gServiceTime2(
                                                sItemLastDay.get5gServiceTime2()
                                                        + sItemLastDay.getValueFromLogMap(fullLogMap, 13));
                                        sharedMap1.put(lastDay, sItemLastDay);
                                        continue;
                                    } else {
                                        Log.i(TAG, "晚于1点，正常处理");
                                        sItem.setPsServiceTime2(sItem.getPsServiceTime2()
                                                + sItem.getValueFromLogMap(fullLogMap, 4));
                                        sItem.setCsServiceTime2(sItem.getCsServiceTime2()
                                                + sItem.getValueFromLogMap(fullLogMap, 5));
                                        sItem.set5gServiceTime2(sItem.get5gServiceTime2()
                                                + sItem.getValueFromLogMap(fullLogMap, 13));
                                    }
                                }
                            }
                            Log.i(TAG, "isQC:" + isQcPlatform());
                            if (!isQcPlatform()) {
                                if (customScene == 2) { //mtk weak signal time
                                    if ("0".equals(fullLogMap.get("Sub"))) {
                                        hasSim1Data = true;
                                        try {
                                            JSONObject aObj = new JSONObject();
                                            Log.i(TAG,
                                                    "mtk weak scene sim 1 duration:" + sItem.getValueFromLogMap(
                                                            fullLogMap, 9));
                                            aObj.put("duration", sItem.getValueFromLogMap(
                                                    fullLogMap, 9));
                                            aObj.put("time", issueTime);
                                            weakArray1.put(aObj);
                                            sItem.setWeakArray1(weakArray1);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (earlyThan1) {
                                            Log.i(TAG, "mtk weak scene sim 1 "
                                                    + "lastDayItem.setMtkWeakSignalTime1("
                                                    + "lastDayItem.getMtkWeakSignalTime1():"
                                                    + sItemLastDay.getMtkWeakSignalTime1());
                                            Log.i(TAG, "mtk weak scene sim 1 "
                                                    + "lastDayItem.getValueFromLogMap(fullLogMap"
                                                    + ", 8):" + sItemLastDay.getValueFromLogMap(
                                                            fullLogMap, 9));
                                            sItemLastDay.setMtkWeakSignalTime1(
                                                    sItemLastDay.getMtkWeakSignalTime1() + sItemLastDay.getValueFromLogMap(
                                                            fullLogMap, 9));
                                            sharedMap1.put(lastDay, sItemLastDay);
                                            continue;
                                        } else {
                                            Log.i(TAG, "晚于1点，正常处理");
                                            Log.i(TAG, "mtk weak scene sim1 "
                                                    + "sItem.getMtkWeakSignalTime2():"
                                                    + sItem.getMtkWeakSignalTime1());
                                            Log.i(TAG, "mtk weak scene sim1 "
                                                    + "sItem.getValueFromLogMap:" + sItem.getValueFromLogMap(
                                                            fullLogMap, 9));
                                            sItem.setMtkWeakSignalTime1(sItem.getMtkWeakSignalTime1() + sItem.getValueFromLogMap(
                                                    fullLogMap, 9));
                                        }
                                    } else if ("1".equals(fullLogMap.get("Sub"))) {
                                        hasSim2Data = true;
                                        try {
                                            JSONObject aObj = new JSONObject();
                                            Log.i(TAG,
                                                    "mtk weak scene sim 2 duration:" + sItem.getValueFromLogMap(
                                                            fullLogMap, 9));
                                            aObj.put("duration", sItem.getValueFromLogMap(
                                                    fullLogMap, 9));
                                            aObj.put("time", issueTime);
                                            weakArray2.put(aObj);
                                            sItem.setWeakArray2(weakArray2);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (earlyThan1) {
                                            Log.i(TAG, "mtk weak scene sim 2 "
                                                    + "lastDayItem.getMtkWeakSignalTime2():"
                                                    + sItemLastDay.getMtkWeakSignalTime2());
                                            Log.i(TAG, "mtk weak scene sim 2 "
                                                    + "lastDayItem.getValueFromLogMap:"
                                                    + sItemLastDay.getValueFromLogMap(fullLogMap, 9));
                                            sItemLastDay.setMtkWeakSignalTime2(
                                                    sItemLastDay.getMtkWeakSignalTime2() + sItemLastDay.getValueFromLogMap(
                                                            fullLogMap, 9));
                                            sharedMap1.put(lastDay, sItemLastDay);
                                            continue;
                                        } else {
                                            Log.i(TAG, "晚于1点，正常处理");
                                            Log.i(TAG, "mtk weak scene sim2 "
                                                    + "sItem.getMtkWeakSignalTime2():"
                                                    + sItem.getMtkWeakSignalTime2());
                                            Log.i(TAG, "mtk weak scene sim2 "
                                                    + "sItem.getValueFromLogMap:" + sItem.getValueFromLogMap(
                                                            fullLogMap, 9));
                                            sItem.setMtkWeakSignalTime2(sItem.getMtkWeakSignalTime2() + sItem.getValueFromLogMap(
                                                    fullLogMap, 9));
                                        }
                                    }
                                }

                                if (customScene == 3) { //mtk 0 or 1 grid time
                                    if ("0".equals(fullLogMap.get("Sub"))) {
                                        hasSim1Data = true;
                                        try {
                                            JSONObject aObj = new JSONObject();
                                            Log.i(TAG,
                                                    "mtk 0 or 1 grid scene sim 1 duration:" + sItem.getValueFromLogMap(
                                                            fullLogMap, 10));
                                            aObj.put("duration", sItem.getValueFromLogMap(
                                                    fullLogMap, 10));
                                            aObj.put("time", issueTime);
                                            gridArray1.put(aObj);
                                            sItem.setGridArray1(gridArray1);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (earlyThan1) {
                                            Log.i(TAG, "mtk 0 or 1 grid scene sim1 "
                                                    + "lastDayItem.getMtkLessGridTime1():"
                                                    + sItemLastDay.getMtkLessGridTime1());
                                            Log.i(TAG, "mtk 0 or 1 grid scene sim1 "
                                                    + "lastDayItem.getValueFromLogMap:"
                                                    + sItemLastDay.getValueFromLogMap(
                                                            fullLogMap, 10));
                                            sItemLastDay.setMtkLessGridTime1(
                                                    sItemLastDay.getMtkLessGridTime1() + sItemLastDay.getValueFromLogMap(
                                                            fullLogMap, 10));
                                            sharedMap1.put(lastDay, sItemLastDay);
                                            continue;
                                        } else {
                                            Log.i(TAG, "晚于1点，正常处理");
                                            Log.i(TAG, "mtk total service time sim1 "
                                                    + "sItem.getMtkLessGridTime1():"
                                                    + sItem.getMtkLessGridTime1());
                                            Log.i(TAG, "mtk total service time sim1 "
                                                    + "sItem.getValueFromLogMap:" + sItem.getValueFromLogMap(
                                                            fullLogMap, 10));
                                            sItem.setMtkLessGridTime1(sItem.getMtkLessGridTime1() + sItem.getValueFromLogMap(
                                                    fullLogMap, 10));
                                        }
                                    } else if ("1".equals(fullLogMap.get("Sub"))) {
                                        hasSim2Data = true;
                                        try {
                                            JSONObject aObj = new JSONObject();
                                            Log.i(TAG,
                                                    "mtk 0 or 1 grid scene sim 2 duration:" + sItemLastDay.getValueFromLogMap(
                                                            fullLogMap, 10));
                                            aObj.put("duration", sItemLastDay.getValueFromLogMap(
                                                    fullLogMap, 10));
                                            aObj.put("time", issueTime);
                                            gridArray2.put(aObj);
                                            sItem.setGridArray2(gridArray2);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (earlyThan1) {
                                            Log.i(TAG, "mtk 0 or 1 grid scene sim2 "
                                                    + "lastDayItem.getMtkLessGridTime2():"
                                                    + sItemLastDay.getMtkLessGridTime2());
                                            Log.i(TAG, "mtk 0 or 1 grid scene sim2 "
                                                    + "lastDayItem.getValueFromLogMap:"
                                                    + sItemLastDay.getValueFromLogMap(
                                                            fullLogMap, 10));
                                            sItemLastDay.setMtkLessGridTime2(
                                                    sItemLastDay.getMtkLessGridTime2() + sItemLastDay.getValueFromLogMap(
                                                            fullLogMap, 10));
                                            sharedMap1.put(lastDay, sItemLastDay);
                                            continue;
                                        } else {
                                            Log.i(TAG, "晚于1点，正常处理");
                                            Log.i(TAG, "mtk total service time sim2 "
                                                    + "sItem.getMtkLessGridTime2():"
                                                    + sItem.getMtkLessGridTime2());
                                            Log.i(TAG, "mtk total service time sim2 "
                                                    + "sItem.getValueFromLogMap:" + sItem.getValueFromLogMap(
                                                            fullLogMap, 10));
                                            sItem.setMtkLessGridTime2(sItem.getMtkLessGridTime2() + sItem.getValueFromLogMap(
                                                    fullLogMap, 10));
                                        }
                                    }
                                }

                                if (customScene == 4) { //mtk total service time
                                    if ("0".equals(fullLogMap.get("Sub"))) {
                                        hasSim1Data = true;
                                        if (earlyThan1) {
                                            Log.i(TAG, "mtk total service time sim1 "
                                                    + "lastDayItem.getMtkServiceTime1():"
                                                    + sItemLastDay.getMtkServiceTime1());
                                            Log.i(TAG, "mtk total service time sim1 "
                                                    + "lastDayItem.getValueFromLogMap:"
                                                    + sItemLastDay.getValueFromLogMap(
                                                            fullLogMap, 11));
                                            sItemLastDay.setMtkServiceTime1(sItemLastDay.getMtkServiceTime1() + sItemLastDay
                                                    .getValueFromLogMap(fullLogMap, 11));
                                            sharedMap1.put(lastDay, sItemLastDay);
                                            continue;
                                        } else {
                                            Log.i(TAG, "晚于1点，正常处理");
                                            Log.i(TAG, "mtk total service time sim1 "
                                                    + "sItem.getMtkServiceTime1():"
                                                    + sItem.getMtkServiceTime1());
                                            Log.i(TAG, "mtk total service time sim1 "
                                                    + "sItem.getValueFromLogMap:" + sItem.getValueFromLogMap(
                                                            fullLogMap, 11));
                                            sItem.setMtkServiceTime1(sItem.getMtkServiceTime1() + sItem.getValueFromLogMap(
                                                    fullLogMap, 11));
                                        }
                                    } else if ("1".equals(fullLogMap.get("Sub"))) {
                                        hasSim2Data = true;
                                        if (earlyThan1) {
                                            Log.i(TAG, "mtk total service time sim2 "
                                                    + "lastDayItem.getMtkServiceTime2():"
                                                    + sItemLastDay.getMtkServiceTime2());
                                            Log.i(TAG, "mtk total service time sim2 "
                                                    + "lastDayItem.getValueFromLogMap:"
                                                    + sItemLastDay.getValueFromLogMap(
                                                            fullLogMap, 11));
                                            sItemLastDay.setMtkServiceTime2(
                                                    sItemLastDay.getMtkServiceTime2() + sItemLastDay.getValueFromLogMap(
                                                            fullLogMap, 11));
                                            sharedMap1.put(lastDay, sItemLastDay);
                                            continue;
                                        } else {
                                            Log.i(TAG, "晚于1点，正常处理");
                                            Log.i(TAG, "mtk total service time sim2 "
                                                    + "sItem.getMtkServiceTime2():"
                                                    + sItem.getMtkServiceTime2());
                                            Log.i(TAG, "mtk total service time sim2 "
                                                    + "sItem.getValueFromLogMap:" + sItem.getValueFromLogMap(
                                                            fullLogMap, 11));
                                            sItem.setMtkServiceTime2(sItem.getMtkServiceTime2() + sItem.getValueFromLogMap(
                                                    fullLogMap, 11));
                                        }
                                    }
                                }
                            }

                        }
                        if (stampEvent.getEventId().contains("053700")) { //modem failure
                            sItem.setModemFailureCount(sItem.getModemFailureCount()
                                    + sItem.getValueFromLogMap(fullLogMap, 6));
                        }
                        if (stampEvent.getEventId().contains("053401")) {//sim rx break
                            if ("0".equals(fullLogMap.get("Sub"))) {
                                sItem.setSimRxBreakTime1(sItem.getSimRxBreakTime1()
                                        + sItem.getValueFromLogMap(fullLogMap, 7));
                            } else if ("1".equals(fullLogMap.get("Sub"))) {
                                sItem.setSimRxBreakTime2(sItem.getSimRxBreakTime2()
                                        + sItem.getValueFromLogMap(fullLogMap, 7));
                            }
                        }
                    }
                    sharedMap1.put(tempDayNo, sItem);

                }
            }
        }

        return sharedMap1;
    }

    //old stamp data processing
    public Map OldStampListToSignalItem(List stampEventList) {

        Map sharedMap = new HashMap();
        SignalItem sItem;
        String issueTime = "";
        String tempDayNo = "";
        StampEvent stampEvent;

        oldGridArray1 = new JSONArray();
        oldGridArray2 = new JSONArray();
        Log.i(TAG,"OldStampListToSignalItem size：" + stampEventList.size());
        if (stampEventList.size() > 0) {
            for (int position = 0; position < stampEventList.size(); position++) {
                stampEvent = (StampEvent) stampEventList.get(position);
                if (stampEvent != null) {
                    sItem = new SignalItem();
                    tempDayNo = stampEvent.getDayNo();

                    Log.i(TAG,"OldStampListToSignalItem tempDayNo = " + tempDayNo);
                    if (sharedMap.containsKey(tempDayNo)) {
                        sItem = (SignalItem) sharedMap.get(tempDayNo);
                        oldGridArray1 = sItem.getOldGridArray1();
                        oldGridArray2 = sItem.getOldGridArray2();
                        Log.i(TAG,"OldStampListToSignalItem records of the day have been processed："+ tempDayNo);
                    } else {
                        oldGridArray1 = new JSONArray();
                        oldGridArray2 = new JSONArray();
                        Log.i(TAG,"OldStampListToSignalItem records of the day have not been processed："+ tempDayNo);
                    }
                    sItem.setDayNo(tempDayNo);
                    String logMap = stampEvent.getLogMap();
                    issueTime = DateUtils.timestampToTimeString(
                            Long.parseLong(stampEvent.getTimeStamp()));
                    Log.i(TAG, "issueTime:" + issueTime);

                    Log.i(TAG,"OldStampListToSignalItem logMap = " + logMap);
                    if (logMap != null) {
                        Log.i(TAG, "logMap is not null");
                        Map fullLogMap;

                        try {
                            Type typeMap = new TypeToken<HashMap<String, Object>>() {
                            }.getType();
                            fullLogMap = new Gson().fromJson(
                                    logMap.replace("\\\\u0000", ""), typeMap);
                            Log.i(TAG,"OldStampListToSignalItem fullLogMap = " + fullLogMap);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(TAG,"warn: OldStampListToSignalItem fullLogMap is unvalid, discard it");
                            continue;
                        }
                        if (fullLogMap == null) {
                            Log.i(TAG, "warn: fullLogMap is null");
                            continue;
                        }

                        String[] logMap1;
                        String[] logMap2;
                        String[] sigItem1 = null;
                        String[] sigItem2 = null;
                        String[] ssItem1 = null;
                        String[] ssItem2 = null;
                        String logContent;
                        logContent = (String) fullLogMap.get("rf_signal_statis");
                        Log.i(TAG,"OldStampListToSignalItem logContent = " + logContent);
                        String[] cont = logContent.split("&");
                        Log.i(TAG,"OldStampListToSignalItem cont[0] = " + cont[0]);
                        Log.i(TAG,"OldStampListToSignalItem cont[1] = " + cont[1]);

                        cont[0] = deleteSquare(cont[0]);
                        cont[1] = deleteSquare(cont[1]);
                        logMap1 = cont[0].split(";");
                        logMap2 = cont[1].split(";");
                        Log.i(TAG,"OldStampListToSignalItem logMap1[0] = " + logMap1[0]);
                        Log.i(TAG,"OldStampListToSignalItem logMap2[0] = " + logMap2[0]);
                        if ((logMap1[0] != null) && (!logMap1[0].contains("false"))) {
                            sim1Present = true;
                            sigItem1 = getFinalStringArray(logMap1[3]);
                            ssItem1 = getFinalStringArray(logMap1[4]);
                            Log.i(TAG,"OldStampListToSignalItem sim1 sigItem1.length = " + sigItem1.length);
                        } else {
                            Log.i(TAG,"OldStampListToSignalItem sim1 sigItem1 is null");
                        }

                        if ((logMap2[0] != null) && (!logMap2[0].contains("false"))) {
                            sim2Present = true;
                            sigItem2 = getFinalStringArray(logMap2[3]);
                            ssItem2 = getFinalStringArray(logMap2[4]);
                            Log.i(TAG,"OldStampListToSignalItem sim2 sigItem2.length = " + sigItem2.length);
                        } else {
                            Log.i(TAG,"OldStampListToSignalItem sim2 sigItem2 is null");
                        }

                        if (((sigItem1 != null) && (sigItem1.length == 5))) {
                            Log.i(TAG,"OldStampListToSignalItem sigItem1[0] = " + sigItem1[0]);
                            Log.i(TAG,"OldStampListToSignalItem sigItem1[1] = " + sigItem1[1]);
                            Log.i(TAG,"OldStampListToSignalItem sigItem1[2] = " + sigItem1[2]);
                            Log.i(TAG,"OldStampListToSignalItem sigItem1[3] = " + sigItem1[3]);
                            Log.i(TAG,"OldStampListToSignalItem sigItem1[4] = " + sigItem1[4]);

                            Log.i(TAG,"OldStampListToSignalItem ssItem1[0] = " + ssItem1[0]);
                            Log.i(TAG,"OldStampListToSignalItem ssItem1[1] = " + ssItem1[1]);
                            Log.i(TAG,"OldStampListToSignalItem ssItem1[2] = " + ssItem1[2]);
                            Log.i(TAG,"OldStampListToSignalItem ssItem1[3] = " + ssItem1[3]);
                            Log.i(TAG,"OldStampListToSignalItem ssItem1[4] = " + ssItem1[4]);
                            Log.i(TAG,"OldStampListToSignalItem sItem.getOldLessGridTime1() = " + sItem.getLessGridTime1());
                            Log.i(TAG,"OldStampListToSignalItem sItem.getOldNoserviceTime1() = " + sItem.getNoServiceTime1());
                            Log.i(TAG,"OldStampListToSignalItem sItem.getOldTotalGridTime1() = " + sItem.getTotalGridTime1());
                            Log.i(TAG,"OldStampListToSignalItem sItem.getOldTotalserviceTime1() = " + sItem.getTotalServiceTime1());

                            try {
                                JSONObject aObj = new JSONObject();
                                aObj.put("duration", Integer.parseInt(sigItem1[0]) + Integer.parseInt(sigItem1[1]));
                                aObj.put("time", issueTime);
                                oldGridArray1.put(aObj);
                                sItem.setOldGridArray1(oldGridArray1);
                                Log.i(TAG, "sim1 old GRID duration:" + sItem.getLessGridTime1());
                                Log.i(TAG, "sim1 old GRID mOldLessGridArray1:" + sItem.oldGridArray1);

                                sItem.setLessGridTime1(Integer.parseInt(sigItem1[0]) + Integer.parseInt(sigItem1[1]) + sItem.getLessGridTime1());
                                sItem.setNoServiceTime1(Integer.parseInt(ssItem1[0]) + sItem.getNoServiceTime1());
                                sItem.setTotalGridTime1(Integer.parseInt(sigItem1[0])
                                        + Integer.parseInt(sigItem1[1])
                                        + Integer.parseInt(sigItem1[2])
                                        + Integer.parseInt(sigItem1[3])
                                        + Integer.parseInt(sigItem1[4]) + sItem.getTotalGridTime1());
                                sItem.setTotalServiceTime1(Integer.parseInt(ssItem1[1])
                                        + Integer.parseInt(ssItem1[2])
                                        + Integer.parseInt(ssItem1[3])
                                        + Integer.parseInt(ssItem1[4]) + sItem.getTotalServiceTime1());

                                Log.i(TAG,"OldStampListToSignalItem sItem.getOldLessGridTime1() later= " + sItem.getLessGridTime1());
                                Log.i(TAG,"OldStampListToSignalItem sItem.getOldNoserviceTime1() later= " + sItem.getNoServiceTime1());
                                Log.i(TAG,"OldStampListToSignalItem sItem.getOldTotalGridTime1() later= " + sItem.getTotalGridTime1());
                                Log.i(TAG,"OldStampListToSignalItem sItem.getOldTotalserviceTime1() later= " + sItem.getTotalServiceTime1());
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.i(TAG, "warn: sim1 sItem data is unvalid, discard it");
                            }
                        }

                        if (((sigItem2 != null) && (sigItem2.length == 5))) {
                            Log.i(TAG,"OldStampListToSignalItem sigItem2[0] = " + sigItem2[0]);
                            Log.i(TAG,"OldStampListToSignalItem sigItem2[1] = " + sigItem2[1]);
                            Log.i(TAG,"OldStampListToSignalItem sigItem2[2] = " + sigItem2[2]);
                            Log.i(TAG,"OldStampListToSignalItem sigItem2[3] = " + sigItem2[3]);
                            Log.i(TAG,"OldStampListToSignalItem sigItem2[4] = " + sigItem2[4]);

                            Log.i(TAG,"OldStampListToSignalItem ssItem2[0] = " + ssItem2[0]);
                            Log.i(TAG,"OldStampListToSignalItem ssItem2[1] = " + ssItem2[1]);
                            Log.i(TAG,"OldStampListToSignalItem ssItem2[2] = " + ssItem2[2]);
                            Log.i(TAG,"OldStampListToSignalItem ssItem2[3] = " + ssItem2[3]);
                            Log.i(TAG,"OldStampListToSignalItem ssItem2[4] = " + ssItem2[4]);

                            Log.i(TAG,"OldStampListToSignalItem sItem.getOldLessGridTime2() = " + sItem.getLessGridTime2());
                            Log.i(TAG,"OldStampListToSignalItem sItem.getOldNoserviceTime2() = " + sItem.getNoServiceTime2());
                            Log.i(TAG,"OldStampListToSignalItem sItem.getOldTotalGridTime2() = " + sItem.getTotalGridTime2());
                            Log.i(TAG,"OldStampListToSignalItem sItem.getOldTotalserviceTime2() = " + sItem.getTotalServiceTime2());

                            try {
                                JSONObject aObj = new JSONObject();
                                aObj.put("duration", Integer.parseInt(sigItem2[0])
                                        + Integer.parseInt(sigItem2[1]));
                                aObj.put("time", issueTime);
                                oldGridArray2.put(aObj);
                                sItem.setOldGridArray2(oldGridArray2);
                                Log.i(TAG, "sim1 old GRID duration:" + sItem.getLessGridTime2());
                                Log.i(TAG, "sim1 old GRID mOldLessGridArray2:" + sItem.oldGridArray2);

                                sItem.setLessGridTime2(Integer.parseInt(sigItem2[0]) + Integer.parseInt(sigItem2[1]) + sItem.getLessGridTime2());
                                sItem.setNoServiceTime2(Integer.parseInt(ssItem2[0]) + sItem.getNoServiceTime2());
                                sItem.setTotalGridTime2(Integer.parseInt(sigItem2[0])
                                        + Integer.parseInt(sigItem2[1])
                                        + Integer.parseInt(sigItem2[2])
                                        + Integer.parseInt(sigItem2[3])
                                        + Integer.parseInt(sigItem2[4]) + sItem.getTotalGridTime2());
                                sItem.setTotalServiceTime2(Integer.parseInt(ssItem2[1])
                                        + Integer.parseInt(ssItem2[2])
                                        + Integer.parseInt(ssItem2[3])
                                        + Integer.parseInt(ssItem2[4]) + sItem.getTotalServiceTime2());

                                Log.i(TAG,"OldStampListToSignalItem sItem.getOldLessGridTime2() later= " + sItem.getLessGridTime2());
                                Log.i(TAG,"OldStampListToSignalItem sItem.getOldNoserviceTime2() later= " + sItem.getNoServiceTime2());
                                Log.i(TAG,"OldStampListToSignalItem sItem.getOldTotalGridTime2() later= " + sItem.getTotalGridTime2());
                                Log.i(TAG,"OldStampListToSignalItem sItem.getOldTotalserviceTime2() later= " + sItem.getTotalServiceTime2());

                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.i(TAG, "warn: sim2 sItem data is unvalid, discard it");
                            }
                        }
                    }
                    sharedMap.put(tempDayNo, sItem);
                }
            }
        }
        return sharedMap;
    }

    public String[] getFinalStringArray(String logCont) {
        String[] item = null;

        Log.i(TAG, "getFinalString logCont = " + logCont);
        if (logCont != null) {
            String tempOld = logCont.split(":")[1];
            String mapLog = deleteSquare(tempOld);
            Log.i(TAG, "getFinalString mapLog = " + mapLog);
            if (mapLog != null) {
                item = mapLog.split(",");
            }
        }

        if (item != null) {
            return item;
        } else {
            Log.i(TAG, "getFinalString item length = 0");
            return new String[0];
        }

    }

    public String deleteSquare(String logCont) {
        Log.i(TAG, "DeleteSquale logCont = " + logCont);
        if (logCont != null) {
            if (logCont.startsWith("[")) {
                logCont = logCont.substring(1, logCont.length());
            }
            if (logCont.endsWith("]")) {
                logCont = logCont.substring(0, logCont.length() - 1);
            }
        }
        Log.i(TAG, "DeleteSquale final logCont = " + logCont);

        return logCont;
    }

    public boolean isQcPlatform() {
        String platform = SystemProperties.get("ro.board.platform", "")
                .toLowerCase(Locale.ENGLISH);

        if (!TextUtils.isEmpty(platform) && platform.length() >= 2
                && platform.substring(0, 2).equalsIgnoreCase("mt")) {
            return false;
        } else {
            return true;
        }
    }
}
