package com.oplus.postmanservice.diagnosisengine.signal;

import android.os.SystemProperties;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.utils.DateUtils;
import com.oplus.postmanservice.common.utils.Log;

import java.time.LocalDate;
import java.time.ZoneOffset;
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

    private String mDayNo;          //yyyyMMdd
    private int mSubId;          //SUBID 0表示卡1，1表示卡2
    private boolean isSim1HasRecord = false;
    private boolean isSim2HasRecord = false;
    public static boolean isOldSim1HasRecord = false;
    public static boolean isOldSim2HasRecord = false;

    private int mModemDumpTime;

    private int mSimRxBreakTime1;
    private int mSimRxBreakTime2;

    private int mNoServiceTime1;
    private int mNoServiceTime2;
    private int mNo4GOr5GTime1;
    private int mNo4GOr5GTime2;
    private int mLessGridTime1;
    private int mLessGridTime2;
    private int mWeakSignalTime1;
    private int mWeakSignalTime2;
    private int mPsServiceTime1;
    private int mPsServiceTime2;
    private int mCsServiceTime1;
    private int mCsServiceTime2;

    private int mMtkWeakSignalTime1;
    private int mMtkLessGridTime1;
    private int mMtkServiceTime1;
    private int mMtkWeakSignalTime2;
    private int mMtkLessGridTime2;
    private int mMtkServiceTime2;

    private JSONArray mLessGridArray1 = new JSONArray();
    private JSONArray mNo4GOr5GArray1 = new JSONArray();
    private JSONArray mWeakSignalArray1 = new JSONArray();
    private JSONArray mLessGridArray2 = new JSONArray();
    private JSONArray mWeakSignalArray2 = new JSONArray();
    private JSONArray mNo4GOr5GArray2 = new JSONArray();

    public static Map<String,SignalItem> oldFullMap;


    public int getMtkServiceTime1(){
        return mMtkServiceTime1;
    }

    public void setMtkServiceTime1( int time ){
        this.mMtkServiceTime1 = time;
    }

    public int getMtkServiceTime2(){
        return mMtkServiceTime2;
    }

    public void setMtkServiceTime2( int time ){
        this.mMtkServiceTime2 = time;
    }

    public int getMtkLessGridTime1(){
        return mMtkLessGridTime1;
    }

    public void setMtkLessGridTime1( int time ){
        this.mMtkLessGridTime1 = time;
    }

    public int getMtkLessGridTime2(){
        return mMtkLessGridTime2;
    }

    public void setMtkLessGridTime2( int time ){
        this.mMtkLessGridTime2 = time;
    }

    public int getMtkWeakSignalTime1(){
        return mMtkWeakSignalTime1;
    }

    public void setMtkWeakSignalTime1( int time ){
        this.mMtkWeakSignalTime1 = time;
    }

    public int getMtkWeakSignalTime2(){
        return mMtkWeakSignalTime2;
    }

    public void setMtkWeakSignalTime2( int time ){
        this.mMtkWeakSignalTime2 = time;
    }


    public void setLessGridArray1( JSONArray time ){
        this.mLessGridArray1 = time;
    }

    public JSONArray getLessGridArray1(){
        return mLessGridArray1;
    }

    public JSONArray getWeakSignalArray1(){
        return mWeakSignalArray1;
    }

    public void setWeakSignalArray1(JSONArray time){
        this.mWeakSignalArray1 = time;
    }

    public void setNo4GOr5GArray1( JSONArray time ){
        this.mNo4GOr5GArray1 = time;
    }

    public JSONArray getNo4GOr5GArray1(){
        return mNo4GOr5GArray1;
    }

    public void setLessGridArray2( JSONArray time ){
        this.mLessGridArray2 = time;
    }

    public JSONArray getLessGridArray2(){
        return mLessGridArray2;
    }

    public JSONArray getWeakSignalArray2(){
        return mWeakSignalArray2;
    }

    public void setWeakSignalArray2(JSONArray time){
        this.mWeakSignalArray2 = time;
    }

    public void setNo4GOr5GArray2( JSONArray time ){
        this.mNo4GOr5GArray2 = time;
    }

    public JSONArray getNo4GOr5GArray2(){
        return mNo4GOr5GArray2;
    }

    public String getDayNo(){
        return mDayNo;
    }

    public void setDayNo(String t){
        this.mDayNo = t;
    }

    public int getSubId(){
        return mSubId;
    }

    public void setSubId(int t){
        this.mSubId = t;
    }

    public void setIsSim1HasRecord( boolean b ){
        isSim1HasRecord = b;
    }

    public boolean getIsSim1HasRecord(){
        return isSim1HasRecord;
    }

    public void setIsSim2HasRecord( boolean b ){
        isSim2HasRecord = b;
    }

    public boolean getIsSim2HasRecord(){
        return isSim2HasRecord;
    }

    public int getModemDumpTime() {
        return mModemDumpTime;
    }

    public void setModemDumpTime(int t){
        this.mModemDumpTime = t;
    }

    public int getSimRxBreakTime1() {
        return mSimRxBreakTime1;
    }

    public void setSimRxBreakTime1(int t){
        this.mSimRxBreakTime1 = t;
    }

    public int getSimRxBreakTime2(){
        return mSimRxBreakTime2;
    }

    public void setSimRxBreakTime2(int t){
        this.mSimRxBreakTime2 = t;
    }

    public int getCsServiceTime1() {
        return mCsServiceTime1;
    }

    public void setCsServiceTime1(int t){
        this.mCsServiceTime1 = t;
    }

    public int getPsServiceTime1() {
        return mPsServiceTime1;
    }

    public void setPsServiceTime1(int t){
        this.mPsServiceTime1 = t;
    }

    public int getCsServiceTime2() {
        return mCsServiceTime2;
    }

    public void setCsServiceTime2(int t){
        this.mCsServiceTime2 = t;
    }

    public int getPsServiceTime2() {
        return mPsServiceTime2;
    }

    public void setPsServiceTime2(int t){
        this.mPsServiceTime2 = t;
    }

    public int getNoServiceTime1() {
        return mNoServiceTime1;
    }
    public void setNoServiceTime1(int t){this.mNoServiceTime1 = t;}

    public int getNo4GOr5GTime1() {
        return mNo4GOr5GTime1;
    }
    public void setNo4GOr5GTime1(int t){this.mNo4GOr5GTime1 = t;}

    public int getLessGridTime1() {
        return mLessGridTime1;
    }
    public void setLessGridTime1(int t){this.mLessGridTime1 = t;}

    public int getWeakSignalTime1() {
        return mWeakSignalTime1;
    }
    public void setWeakSignalTime1(int t){this.mWeakSignalTime1 = t;}

    public int getNoServiceTime2() {
        return mNoServiceTime2;
    }
    public void setNoServiceTime2(int t){this.mNoServiceTime2 = t;}

    public int getNo4GOr5GTime2() {
        return mNo4GOr5GTime2;
    }
    public void setNo4GOr5GTime2(int  t){this.mNo4GOr5GTime2= t;}

    public int getWeakSignalTime2() {
        return mWeakSignalTime2;
    }
    public void setWeakSignalTime2(int t){this.mWeakSignalTime2= t;}

    public int getLessGridTime2() {
        return mLessGridTime2;
    }
    public void setLessGridTime2(int t){this.mLessGridTime2= t;}


    private int mOldLessGridTime1;
    private int mOldLessGridTime2;
    private int mOldTotalGridTime1;
    private int mOldTotalGridTime2;
    private int mOldNoserviceTime1;
    private int mOldNoserviceTime2;
    private int mOldTotalserviceTime1;
    private int mOldTotalserviceTime2;

    private JSONArray mOldLessGridArray1 = new JSONArray();
    private JSONArray mOldLessGridArray2 = new JSONArray();

    public JSONArray getOldLessGridArray1(){
        return mOldLessGridArray1;
    }

    public void setOldLessGridArray1( JSONArray time ){
        this.mOldLessGridArray1 = time;
    }

    public JSONArray getOldLessGridArray2(){
        return mOldLessGridArray2;
    }

    public void setOldLessGridArray2( JSONArray time ){
        this.mOldLessGridArray2 = time;
    }

    public int getOldNoserviceTime1(){
        return mOldNoserviceTime1;
    }

    public void setOldNoserviceTime1(int time){
        this.mOldNoserviceTime1 = time;
    }

    public int getOldNoserviceTime2(){
        return mOldNoserviceTime2;
    }

    public void setOldNoserviceTime2(int time){
        this.mOldNoserviceTime2 = time;
    }

    public int getOldTotalserviceTime1(){
        return mOldTotalserviceTime1;
    }

    public void setOldTotalserviceTime1(int time){
        this.mOldTotalserviceTime1 = time;
    }

    public int getOldTotalserviceTime2(){
        return mOldTotalserviceTime2;
    }

    public void setOldTotalserviceTime2(int time){
        this.mOldTotalserviceTime2 = time;
    }

    public int getOldLessGridTime1(){
        return mOldLessGridTime1;
    }

    public void setOldLessGridTime1(int time){
        this.mOldLessGridTime1 = time;
    }

    public int getOldLessGridTime2(){
        return mOldLessGridTime2;
    }

    public void setOldLessGridTime2(int time){
        this.mOldLessGridTime2 = time;
    }

    public int getOldTotalGridTime1(){
        return mOldTotalGridTime1;
    }

    public void setOldTotalGridTime1(int time){
        this.mOldTotalGridTime1 = time;
    }

    public int getOldTotalGridTime2(){
        return mOldTotalGridTime2;
    }

    public void setOldTotalGridTime2(int time){
        this.mOldTotalGridTime2 = time;
    }


    public int getValueFromLogMap(Map<String, String> fullLogMap, int itemTyle) {

        int sItem = 0;
        Log.i(TAG, "itemTyle: " + itemTyle );
        Log.i(TAG, "fullLogMap: " + fullLogMap);
        if(fullLogMap !=  null) {
            if(itemTyle == 1 || itemTyle == 8) {
                Map<String, Object> logMap = new Gson().fromJson(fullLogMap.get("content"),
                        new TypeToken<HashMap<String, Object>>() {
                        }.getType());
                if (logMap != null) {
                    sItem = new Double((double) logMap.get("dur")).intValue();
                    if (sItem > 1.5 * 60 * 60) {
                        Log.i(TAG, "warn: no service time or no 4G/5G time is bigger than 1.5 hour, so discard it");
                        sItem = 0;
                    }
                }
            } else if(itemTyle == 2) {

                Map<String, Object> logMap = new Gson().fromJson(fullLogMap.get("content"),
                        new TypeToken<HashMap<String, Object>>() {
                        }.getType());
                if(logMap != null) {
                    try {
                        if(logMap.get("MODEM_LTE_WEAK_RSRP") != null) {
                            Map map = (Map) logMap.get("MODEM_LTE_WEAK_RSRP");
                            double time = (double) map.get("counter");
                            sItem = new Double(time).intValue();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if ( itemTyle == 3) {
                Map<String, Object> logMap = new Gson().fromJson(fullLogMap.get("content"),
                        new TypeToken<HashMap<String, Object>>() {
                        }.getType());
                if(logMap != null) {
                    try {
                        if(logMap.get("MODEM_SIGNAL_GRID0_AND_GRID1") != null) {
                            Map map = (Map) logMap.get("MODEM_SIGNAL_GRID0_AND_GRID1");
                            double time = (double) map.get("counter");
                            sItem = new Double(time).intValue();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else if (itemTyle == 4) {
                sItem = StringToIn(fullLogMap.get("Ps_cT")) + StringToIn(fullLogMap.get("Ps_gT")) +
                        StringToIn(fullLogMap.get("Ps_uT")) + StringToIn(fullLogMap.get("Ps_tT")) +
                        StringToIn(fullLogMap.get("Ps_lT")) + StringToIn(fullLogMap.get("Ps_nrT")) +
                        StringToIn(fullLogMap.get("Ps_enT")) + StringToIn(fullLogMap.get("Ps_oosT"));
            } else if( itemTyle == 5) {
                sItem = StringToIn(fullLogMap.get("Cs_cT")) + StringToIn(fullLogMap.get("Cs_gT")) +
                        StringToIn(fullLogMap.get("Cs_uT")) + StringToIn(fullLogMap.get("Cs_tT")) +
                        StringToIn(fullLogMap.get("Cs_lT")) + StringToIn(fullLogMap.get("Cs_nrT")) +
                        StringToIn(fullLogMap.get("Cs_oosT"));
            } else if( itemTyle == 6) {
                String MODEM_FATAL_ERROR = "modem_failure";
                sItem = MODEM_FATAL_ERROR.equals(fullLogMap.get("ModemEvent")) ? 1 : 0;
                isSim1HasRecord = true;
                isSim2HasRecord = true;
            } else if( itemTyle == 7 ) {
                Map<String, Object> logMap = new Gson().fromJson(fullLogMap.get("content"),
                        new TypeToken<HashMap<String, Object>>() {
                        }.getType());
                sItem = (logMap != null && (logMap.get("SIM_RX_BREAK_ERROR") != null)) ? 1 : 0;
                if ("0".equals(fullLogMap.get("Sub"))) {
                    isSim1HasRecord = true;
                }

                if ("1".equals(fullLogMap.get("Sub"))) {
                    isSim2HasRecord = true;
                }

            } else if (itemTyle == 9){
                sItem = StringToIn(fullLogMap.get("mLSig_0T")) +
                        StringToIn(fullLogMap.get("mLSig_1T"));
            } else if(itemTyle ==10){
                sItem = StringToIn(fullLogMap.get("mGSig_1T")) + StringToIn(fullLogMap.get("mWSig_0T")) +
                        StringToIn(fullLogMap.get("mWSig_1T")) + StringToIn(fullLogMap.get("mCSig_1T")) +
                        StringToIn(fullLogMap.get("mHSig_1T")) + StringToIn(fullLogMap.get("mLSig_0T")) +
                        StringToIn(fullLogMap.get("mLSig_1T")) + StringToIn(fullLogMap.get("mNrSig_0T")) +
                        StringToIn(fullLogMap.get("mNrSig_1T"));
            } else if(itemTyle == 11){
                sItem = StringToIn(fullLogMap.get("mGSig_1T")) + StringToIn(fullLogMap.get("mGSig_2T")) +
                        StringToIn(fullLogMap.get("mGSig_3T")) + StringToIn(fullLogMap.get("mGSig_4T")) +
                        StringToIn(fullLogMap.get("mWSig_0T")) + StringToIn(fullLogMap.get("mWSig_1T")) +
                        StringToIn(fullLogMap.get("mWSig_2T")) + StringToIn(fullLogMap.get("mWSig_3T")) +
                        StringToIn(fullLogMap.get("mWSig_4T")) + StringToIn(fullLogMap.get("mCSig_1T")) +
                        StringToIn(fullLogMap.get("mCSig_2T")) + StringToIn(fullLogMap.get("mCSig_3T")) +
                        StringToIn(fullLogMap.get("mCSig_4T")) + StringToIn(fullLogMap.get("mHSig_1T")) +
                        StringToIn(fullLogMap.get("mHSig_2T")) + StringToIn(fullLogMap.get("mHSig_3T")) +
                        StringToIn(fullLogMap.get("mHSig_4T")) + StringToIn(fullLogMap.get("mLSig_0T")) +
                        StringToIn(fullLogMap.get("mLSig_1T")) + StringToIn(fullLogMap.get("mLSig_2T")) +
                        StringToIn(fullLogMap.get("mLSig_3T")) + StringToIn(fullLogMap.get("mLSig_4T")) +
                        StringToIn(fullLogMap.get("mNrSig_0T")) + StringToIn(fullLogMap.get("mNrSig_1T")) +
                        StringToIn(fullLogMap.get("mNrSig_2T")) + StringToIn(fullLogMap.get("mNrSig_3T")) +
                        StringToIn(fullLogMap.get("mNrSig_4T"));
            }
        }

        if (sItem < 0) {
            Log.i(TAG, "sItem :" + sItem + ",is less than 0,so set it to 0");
            sItem = 0;
        }
        Log.i(TAG, "sItem: " + sItem );
        return sItem;
    }

    public int StringToIn(String key) {
        return key!=null ? Integer.parseInt(key) : 0;
    }

    public String DeleteSquale(String logCont) {
        Log.i(TAG,"DeleteSquale logCont = "+logCont);
        if(logCont != null) {
            if (logCont.startsWith("[")) {
                logCont = logCont.substring(1, logCont.length());
            }

            if (logCont.endsWith("]")) {
                logCont = logCont.substring(0, logCont.length() - 1);
            }
        }
        Log.i(TAG,"DeleteSquale final logCont = "+logCont);
        return logCont;
    }

    public String[]  getFinalString(String logCont){
        Log.i(TAG,"getFinalString logCont = "+logCont);
        if(logCont != null) {
            String[] LogItem = logCont.split(":");
            String mapLog = DeleteSquale(LogItem[1]);
            Log.i(TAG,"getFinalString mapLog = "+mapLog);
            if(mapLog != null) {
                return mapLog.split(",");
            }
        }
        Log.i(TAG,"getFinalString item length = 0");
        return new String[0];
    }

    public Map<String,SignalItem> OldStampListToSignalItem(List<StampEvent> stampEventList){
        Log.i(TAG,"OldStampListToSignalItem size：" + stampEventList.size());
        Map<String,SignalItem> fullMap = new HashMap<>();
        SignalItem sItem = null;
        mOldLessGridArray1 = new JSONArray() ;
        mOldLessGridArray2 = new JSONArray();
        String[] sigItem1 = null;
        String[] ssItem1 = null;
        String[] sigItem2 = null;
        String[] ssItem2 = null;

        String tempDayNo;
        String time;
        String issueTime;
        if(stampEventList.size() > 0) {
            for (StampEvent stampEvent : stampEventList) {
                if(stampEvent != null){
                    sItem = new SignalItem();
                    tempDayNo = stampEvent.getDayNo();
                    Log.i(TAG,"OldStampListToSignalItem tempDayNo = "+tempDayNo);
                    if(fullMap.containsKey(tempDayNo)){
                        sItem = fullMap.get(tempDayNo);
                        mOldLessGridArray1 = sItem.getOldLessGridArray1() ;
                        mOldLessGridArray2 = sItem.getOldLessGridArray2();
                        Log.i(TAG,"OldStampListToSignalItem records of the day have been processed："+tempDayNo);
                    }else{
                        mOldLessGridArray1 = new JSONArray();
                        mOldLessGridArray2 = new JSONArray();
                        Log.i(TAG,"OldStampListToSignalItem records of the day have not been processed："+tempDayNo);
                    }

                    sItem.setDayNo(tempDayNo);
                    time = stampEvent.getLogMap();
                    issueTime = DateUtils.timestampToTimeString(Long.parseLong(stampEvent.getTimeStamp()));
                    Log.i(TAG,"issueTime:"+issueTime);
                    Log.i(TAG,"OldStampListToSignalItem logMap = "+time);
                    if (time != null) {
                        Log.i(TAG,"logMap is not null");
                        Map<String, String> fullLogMap;
                        try {
                            fullLogMap = new Gson().fromJson(time.replace("\\\\u0000", ""),
                                    new TypeToken<HashMap<String, Object>>() {
                                    }.getType());
                            Log.i(TAG,"OldStampListToSignalItem fullLogMap = "+fullLogMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(TAG, "warn: OldStampListToSignalItem fullLogMap is unvalid, discard it");
                            continue;
                        }
                        if (fullLogMap == null) {
                            Log.i(TAG, "warn: fullLogMap is null");
                            continue;
                        }
                        String logContent = fullLogMap.get("rf_signal_statis");
                        Log.i(TAG,"OldStampListToSignalItem logContent = "+logContent);
                        String[] logMap = logContent.split("&");
                        Log.i(TAG,"OldStampListToSignalItem cont[0] = "+ logMap[0]);
                        Log.i(TAG,"OldStampListToSignalItem cont[1] = "+ logMap[1]);
                        logMap[0] = DeleteSquale(logMap[0]);
                        logMap[1] = DeleteSquale(logMap[1]);

                        String[] logMap1;
                        String[] logMap2;
                        logMap1 = logMap[0].split(";");
                        logMap2 = logMap[1].split(";");
                        Log.i(TAG,"OldStampListToSignalItem logMap1[0] = "+ logMap1[0]);
                        Log.i(TAG,"OldStampListToSignalItem logMap2[0] = "+ logMap2[0]);
                        if(logMap1 != null && logMap1[0] != null && !logMap1[0].contains("false")){
                            isOldSim1HasRecord = true;
                            sigItem1 = getFinalString(logMap1[3]);
                            ssItem1 =  getFinalString(logMap1[4]);
                            Log.i(TAG,"OldStampListToSignalItem sim1 sigItem1.length = "+ sigItem1.length);
                        }else{
                            Log.i(TAG,"OldStampListToSignalItem sim1 sigItem1 is null");
                            ssItem1 = null;
                            sigItem1 = null;
                        }
                        if(logMap2 != null && logMap2[0] != null && !logMap2[0].contains("false")){
                            isOldSim2HasRecord = true;
                            sigItem2 =  getFinalString(logMap2[3]);
                            ssItem2 =  getFinalString(logMap2[4]);
                            Log.i(TAG,"OldStampListToSignalItem sim2 sigItem2.length = "+ sigItem2.length);
                        }else{
                            Log.i(TAG,"OldStampListToSignalItem sim2 sigItem2 is null");
                            ssItem2 = null;
                            sigItem2 = null;
                        }

                        if(sigItem1 != null && sigItem1.length == 5) {
                            Log.i(TAG, "OldStampListToSignalItem sigItem1[0] = " + sigItem1[0]);
                            Log.i(TAG, "OldStampListToSignalItem sigItem1[1] = " + sigItem1[1]);
                            Log.i(TAG, "OldStampListToSignalItem sigItem1[2] = " + sigItem1[2]);
                            Log.i(TAG, "OldStampListToSignalItem sigItem1[3] = " + sigItem1[3]);
                            Log.i(TAG, "OldStampListToSignalItem sigItem1[4] = " + sigItem1[4]);


                            Log.i(TAG, "OldStampListToSignalItem ssItem1[0] = " + ssItem1[0]);
                            Log.i(TAG, "OldStampListToSignalItem ssItem1[1] = " + ssItem1[1]);
                            Log.i(TAG, "OldStampListToSignalItem ssItem1[2] = " + ssItem1[2]);
                            Log.i(TAG, "OldStampListToSignalItem ssItem1[3] = " + ssItem1[3]);
                            Log.i(TAG, "OldStampListToSignalItem ssItem1[4] = " + ssItem1[4]);
                            Log.i(TAG, "OldStampListToSignalItem sItem.getOldLessGridTime1() = " + sItem.getOldLessGridTime1());
                            Log.i(TAG, "OldStampListToSignalItem sItem.getOldNoserviceTime1() = " + sItem.getOldNoserviceTime1());
                            Log.i(TAG, "OldStampListToSignalItem sItem.getOldTotalGridTime1() = " + sItem.getOldTotalGridTime1());
                            Log.i(TAG, "OldStampListToSignalItem sItem.getOldTotalserviceTime1() = " + sItem.getOldTotalserviceTime1());

                             try {
                                JSONObject jo = new JSONObject();
                                jo.put("duration",Integer.parseInt(sigItem1[0]) + Integer.parseInt(sigItem1[1]));
                                jo.put("time",issueTime);
                                mOldLessGridArray1.put(jo);
                                sItem.setOldLessGridArray1(mOldLessGridArray1);
                                Log.i(TAG,"sim1 old GRID duration:" +sItem.getOldLessGridTime1());
                                Log.i(TAG,"sim1 old GRID mOldLessGridArray1:" +sItem.mOldLessGridArray1);
                                sItem.setOldLessGridTime1( Integer.parseInt(sigItem1[0]) + Integer.parseInt(sigItem1[1])
                                        + sItem.getOldLessGridTime1());
                                sItem.setOldNoserviceTime1( (Integer.parseInt(ssItem1[0]) )
                                        + sItem.getOldNoserviceTime1());
                                sItem.setOldTotalGridTime1(Integer.parseInt(sigItem1[0]) + Integer.parseInt(sigItem1[1])
                                        + Integer.parseInt(sigItem1[2]) + Integer.parseInt(sigItem1[3]) + Integer.parseInt(sigItem1[4])
                                        + sItem.getOldTotalGridTime1());
                                sItem.setOldTotalserviceTime1((Integer.parseInt(ssItem1[1]) + Integer.parseInt(ssItem1[2])
                                        + Integer.parseInt(ssItem1[3]) + Integer.parseInt(ssItem1[4]))
                                        + sItem.getOldTotalserviceTime1());
                                Log.i(TAG, "OldStampListToSignalItem sItem.getOldLessGridTime1() later= " + sItem.getOldLessGridTime1());
                                Log.i(TAG, "OldStampListToSignalItem sItem.getOldNoserviceTime1() later= " + sItem.getOldNoserviceTime1());
                                Log.i(TAG, "OldStampListToSignalItem sItem.getOldTotalGridTime1() later= " + sItem.getOldTotalGridTime1());
                                Log.i(TAG, "OldStampListToSignalItem sItem.getOldTotalserviceTime1() later= " + sItem.getOldTotalserviceTime1());
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.i(TAG, "warn: sim1 sItem data is unvalid, discard it");
                            }
                        }

                        if(sigItem2 != null && sigItem2.length == 5) {
                            Log.i(TAG, "OldStampListToSignalItem sigItem2[0] = " + sigItem2[0]);
                            Log.i(TAG, "OldStampListToSignalItem sigItem2[1] = " + sigItem2[1]);
                            Log.i(TAG, "OldStampListToSignalItem sigItem2[2] = " + sigItem2[2]);
                            Log.i(TAG, "OldStampListToSignalItem sigItem2[3] = " + sigItem2[3]);
                            Log.i(TAG, "OldStampListToSignalItem sigItem2[4] = " + sigItem2[4]);


                            Log.i(TAG, "OldStampListToSignalItem ssItem2[0] = " + ssItem2[0]);
                            Log.i(TAG, "OldStampListToSignalItem ssItem2[1] = " + ssItem2[1]);
                            Log.i(TAG, "OldStampListToSignalItem ssItem2[2] = " + ssItem2[2]);
                            Log.i(TAG, "OldStampListToSignalItem ssItem2[3] = " + ssItem2[3]);
                            Log.i(TAG, "OldStampListToSignalItem ssItem2[4] = " + ssItem2[4]);

                            Log.i(TAG, "OldStampListToSignalItem sItem.getOldLessGridTime2() = " + sItem.getOldLessGridTime2());
                            Log.i(TAG, "OldStampListToSignalItem sItem.getOldNoserviceTime2() = " + sItem.getOldNoserviceTime2());
                            Log.i(TAG, "OldStampListToSignalItem sItem.getOldTotalGridTime2() = " + sItem.getOldTotalGridTime2());
                            Log.i(TAG, "OldStampListToSignalItem sItem.getOldTotalserviceTime2() = " + sItem.getOldTotalserviceTime2());

                            try {
                                JSONObject jo = new JSONObject();
                                jo.put("duration",Integer.parseInt(sigItem2[0]) + Integer.parseInt(sigItem2[1]));
                                jo.put("time",issueTime);
                                mOldLessGridArray2.put(jo);
                                sItem.setOldLessGridArray2(mOldLessGridArray2);
                                Log.i(TAG,"sim1 old GRID duration:" +sItem.getOldLessGridTime2());
                                Log.i(TAG,"sim1 old GRID mOldLessGridArray2:" +sItem.mOldLessGridArray2);
                                sItem.setOldLessGridTime2( Integer.parseInt( sigItem2[0]) + Integer.parseInt( sigItem2[1])
                                        + sItem.getOldLessGridTime2());
                                sItem.setOldNoserviceTime2( (Integer.parseInt(ssItem2[0]) )
                                        + sItem.getOldNoserviceTime2());
                                sItem.setOldTotalGridTime2(Integer.parseInt(sigItem2[0]) + Integer.parseInt(sigItem2[1])
                                        + Integer.parseInt(sigItem2[2]) + Integer.parseInt(sigItem2[3]) + Integer.parseInt(sigItem2[4])
                                        + sItem.getOldTotalGridTime2());
                                sItem.setOldTotalserviceTime2(( Integer.parseInt(ssItem2[1]) + Integer.parseInt(ssItem2[2])
                                        + Integer.parseInt(ssItem2[3]) + Integer.parseInt(ssItem2[4]))
                                        + sItem.getOldTotalserviceTime2());
                                Log.i(TAG, "OldStampListToSignalItem sItem.getOldLessGridTime2() later= " + sItem.getOldLessGridTime2());
                                Log.i(TAG, "OldStampListToSignalItem sItem.getOldNoserviceTime2() later= " + sItem.getOldNoserviceTime2());
                                Log.i(TAG, "OldStampListToSignalItem sItem.getOldTotalGridTime2() later= " + sItem.getOldTotalGridTime2());
                                Log.i(TAG, "OldStampListToSignalItem sItem.getOldTotalserviceTime2() later= " + sItem.getOldTotalserviceTime2());
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.i(TAG,"warn: sim2 sItem data is unvalid, discard it");
                            }
                        }

                    }

                    fullMap.put(tempDayNo,sItem);
                }
            }
        }
        return fullMap;
    }

    public Map<String,SignalItem> StampListToSignalItem(List<StampEvent> stampEventList, Map<String,SignalItem> fullMap, int weakFlute2G){
        if(fullMap == null) {
            fullMap = new HashMap<>();
        }
        Log.i(TAG,"stampEventList size：" + stampEventList.size());
        SignalItem sItem = null;
        SignalItem lastDayItem;
        DateTimeFormatter dayFormat = DateTimeFormatter.ofPattern("yyyyMMdd");
        mLessGridArray1 = new JSONArray() ;
        mNo4GOr5GArray1 = new JSONArray();
        mWeakSignalArray1 = new JSONArray();
        mLessGridArray2 = new JSONArray();
        mWeakSignalArray2 = new JSONArray();
        mNo4GOr5GArray2 = new JSONArray();
        JSONObject jo;
        String time;
        String issueTime;
        String lastDay;
        if(stampEventList.size() > 0) {
            for (StampEvent stampEvent : stampEventList) {
                if(stampEvent != null){
                    sItem = new SignalItem();
                    String tempDayNo = stampEvent.getDayNo();
                    if(fullMap != null && fullMap.containsKey(tempDayNo)){
                        sItem = fullMap.get(tempDayNo);
                        mNo4GOr5GArray1 = sItem.getNo4GOr5GArray1() ;
                        mLessGridArray1 = sItem.getLessGridArray1();
                        mWeakSignalArray1 = sItem.getWeakSignalArray1();
                        mNo4GOr5GArray2 = sItem.getNo4GOr5GArray2() ;
                        mLessGridArray2 = sItem.getLessGridArray2();
                        mWeakSignalArray2 = sItem.getWeakSignalArray2();
                        Log.i(TAG,"records of the day have been processed："+tempDayNo);
                    }else{
                        mNo4GOr5GArray1 = new JSONArray();
                        mLessGridArray1 = new JSONArray();
                        mWeakSignalArray1 = new JSONArray();
                        mNo4GOr5GArray2 = new JSONArray();
                        mLessGridArray2 = new JSONArray();
                        mWeakSignalArray2 = new JSONArray();
                        Log.i(TAG,"records of the day have not been processed："+tempDayNo);
                    }

                    sItem.setDayNo(tempDayNo);
                    time = stampEvent.getLogMap();
                    issueTime = DateUtils.timestampToTimeString(Long.parseLong(stampEvent.getTimeStamp()));
                    Log.i(TAG,"issueTime:"+issueTime);
                    if(time != null){
                        Log.i(TAG,"logMap is not null");
                        Map<String, String> fullLogMap;
                        try {
                            fullLogMap = new Gson().fromJson(time.replace("\\\\u0000", ""),
                                    new TypeToken<HashMap<String, Object>>() {
                                    }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(TAG,"warn: data is unvalid, discard it");
                            continue;
                        }
                        if(fullLogMap==null){
                            continue;
                        }

                        // 053002 无服务时长收集
                        Log.i(TAG,"EventId:"+stampEvent.getEventId());
                        if (stampEvent.getEventId().contains("053002")) {
                            if ("0".equals(fullLogMap.get("Sub"))) {
                                isSim1HasRecord = true;
                                sItem.setNoServiceTime1(sItem.getNoServiceTime1() + sItem.getValueFromLogMap(fullLogMap, 1));
                            } else if ("1".equals(fullLogMap.get("Sub"))) {
                                isSim2HasRecord = true;
                                sItem.setNoServiceTime2(sItem.getNoServiceTime2() + sItem.getValueFromLogMap(fullLogMap, 1));
                            }
                        }

                        // 053001 无4G或无5G时长收集
                        if (stampEvent.getEventId().contains("053001")) {
                            try {
                                int no4GOr5GDuration = sItem.getValueFromLogMap(fullLogMap, 8);
                                if ("0".equals(fullLogMap.get("Sub"))) {
                                    isSim1HasRecord = true;
                                    jo = new JSONObject();
                                    jo.put("duration",no4GOr5GDuration);
                                    jo.put("time",issueTime);
                                    Log.i(TAG,"no4GOr5G sim1 duration:" +no4GOr5GDuration);
                                    mNo4GOr5GArray1.put(jo);
                                    sItem.setNo4GOr5GArray1(mNo4GOr5GArray1);
                                    sItem.setNo4GOr5GTime1(sItem.getNo4GOr5GTime1() + sItem.getValueFromLogMap(fullLogMap, 8));
                                } else if ("1".equals(fullLogMap.get("Sub"))) {
                                    isSim2HasRecord = true;
                                    jo = new JSONObject();
                                    jo.put("duration",no4GOr5GDuration);
                                    jo.put("time",issueTime);
                                    Log.i(TAG,"0no4GOr5G sim2 duration:" +no4GOr5GDuration);
                                    mNo4GOr5GArray2.put(jo);
                                    sItem.setNo4GOr5GArray2(mNo4GOr5GArray2);
                                    sItem.setNo4GOr5GTime2(sItem.getNo4GOr5GTime2() + sItem.getValueFromLogMap(fullLogMap, 8));
                                }
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                        }

                        //053003 弱信号、网格信号时长收集
                        if(isQC() && stampEvent.getEventId().contains("053003")){
                            Map<String, Object> logMap = new Gson().fromJson(fullLogMap.get("content"),
                                    new TypeToken<HashMap<String, Object>>() {
                                    }.getType());
                            if(logMap != null) {
                                if (logMap.get("MODEM_LTE_WEAK_RSRP") != null) {
                                    try {
                                        Map map = (Map) logMap.get("MODEM_LTE_WEAK_RSRP");
                                        double time0 = (double) map.get("counter");
                                        int counter = new Double(time0).intValue();
                                        if ("0".equals(fullLogMap.get("Sub"))) {
                                            jo = new JSONObject();
                                            jo.put("duration",counter*4*60);
                                            Log.i(TAG,"sim1 WEAK duration:" +counter*4*60);
                                            jo.put("time",issueTime);
                                            mWeakSignalArray1.put(jo);
                                            sItem.setWeakSignalArray1(mWeakSignalArray1);
                                        } else if ("1".equals(fullLogMap.get("Sub"))) {
                                            jo = new JSONObject();
                                            jo.put("duration",counter*4*60);
                                            Log.i(TAG,"sim2 WEAK duration:" +counter*4*60);
                                            jo.put("time",issueTime);
                                            mWeakSignalArray2.put(jo);
                                            sItem.setWeakSignalArray2(mWeakSignalArray2);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }else if(logMap.get("MODEM_SIGNAL_GRID0_AND_GRID1") != null){
                                    try {
                                        Map map = (Map) logMap.get("MODEM_SIGNAL_GRID0_AND_GRID1");
                                        double time0 = (double) map.get("counter");
                                        int counter = new Double(time0).intValue();
                                        if ("0".equals(fullLogMap.get("Sub"))) {
                                            jo = new JSONObject();
                                            jo.put("duration",counter*5*60);
                                            Log.i(TAG,"sim1 GRID duration:" +counter*5*60);
                                            jo.put("time",issueTime);
                                            mLessGridArray1.put(jo);
                                            sItem.setLessGridArray1(mLessGridArray1);
                                        }else if ("1".equals(fullLogMap.get("Sub"))) {
                                            jo = new JSONObject();
                                            jo.put("duration",counter*5*60);
                                            Log.i(TAG,"sim2 GRID duration:" +counter*5*60);
                                            jo.put("time",issueTime);
                                            mLessGridArray2.put(jo);
                                            sItem.setLessGridArray2(mLessGridArray2);
                                        }
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            if ("0".equals(fullLogMap.get("Sub"))) {
                                isSim1HasRecord = true;
                                sItem.setWeakSignalTime1(sItem.getWeakSignalTime1() + sItem.getValueFromLogMap(fullLogMap, 2));
                                sItem.setLessGridTime1(sItem.getLessGridTime1() + sItem.getValueFromLogMap(fullLogMap, 3));

                            } else if ("1".equals(fullLogMap.get("Sub"))) {
                                isSim2HasRecord = true;
                                sItem.setWeakSignalTime2(sItem.getWeakSignalTime2() + sItem.getValueFromLogMap(fullLogMap, 2));
                                sItem.setLessGridTime2(sItem.getLessGridTime2() + sItem.getValueFromLogMap(fullLogMap, 3));
                            }

                        }

                        // 统一上报项053000：包括服务类型时长
                        if (stampEvent.getEventId().contains("053000")) {

                            boolean earlyThan1 = false;
                             lastDay = "testDate";
                             lastDayItem = new SignalItem();
                            try {
                                LocalDate ld = LocalDate.parse(stampEvent.getDayNo(), dayFormat);
                                long zero = ld.atStartOfDay(ZoneOffset.systemDefault()).toInstant().toEpochMilli();//当天的0点
                                Log.i(TAG, "数据库获取的时间戳：" + stampEvent.getTimeStamp());
                                // 当天凌晨1点前的数据记入前一天
                                if ((zero + 3600000 > Long.parseLong(stampEvent.getTimeStamp())) &&
                                        (Long.parseLong(stampEvent.getTimeStamp()) >= zero)) {
                                    earlyThan1 = true;
                                    lastDay = dayFormat.format(ld.minusDays(1));
                                    Log.i(TAG, "当天凌晨1点前的数据，算前一天的数据");
                                    Log.i(TAG, "lastDay：" + lastDay);
                                    if (fullMap != null && fullMap.containsKey(lastDay)){
                                        Log.i(TAG, "sim1 前一天已经存在数据");
                                        lastDayItem = fullMap.get(lastDay);
                                        Log.i(TAG, "lastDayItem："+lastDayItem.toString());
                                    }
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            Log.i(TAG, "earlyThan1：" + earlyThan1);
                            Log.i(TAG, "extFlag："+ weakFlute2G);
                            if (weakFlute2G==1){
                                // ps/cs服务时长
                                if ("0".equals(fullLogMap.get("Sub"))) {
                                    isSim1HasRecord = true;
                                    if(earlyThan1) {
                                        Log.i(TAG, "last day getPsServiceTime1:" + lastDayItem.getPsServiceTime1());
                                        Log.i(TAG, "last day getCsServiceTime1:" + lastDayItem.getCsServiceTime1());
                                        Log.i(TAG, "sItem sim 1 getValueFromLogMap4:" + lastDayItem.getValueFromLogMap(fullLogMap, 4));
                                        Log.i(TAG, "sItem sim 1 getValueFromLogMap5:" + lastDayItem.getValueFromLogMap(fullLogMap, 5));
                                        lastDayItem.setPsServiceTime1(lastDayItem.getPsServiceTime1()
                                                + lastDayItem.getValueFromLogMap(fullLogMap,4));
                                        lastDayItem.setCsServiceTime1(lastDayItem.getCsServiceTime1()
                                                + lastDayItem.getValueFromLogMap(fullLogMap,5));
                                        // 存入
                                        fullMap.put(lastDay, lastDayItem);
                                        continue;
                                    }else {
                                        Log.i(TAG, "晚于1点，正常处理");
                                        sItem.setPsServiceTime1(sItem.getPsServiceTime1()
                                                + sItem.getValueFromLogMap(fullLogMap,4));
                                        sItem.setCsServiceTime1(sItem.getCsServiceTime1()
                                                + sItem.getValueFromLogMap(fullLogMap,5));
                                    }
                                } else if ("1".equals(fullLogMap.get("Sub"))) {
                                    isSim2HasRecord = true;
                                    if(earlyThan1) {
                                        Log.i(TAG, "last day getPsServiceTime2:" + lastDayItem.getPsServiceTime2());
                                        Log.i(TAG, "last day getCsServiceTime2:" + lastDayItem.getCsServiceTime2());
                                        Log.i(TAG, "sItem sim 2 getValueFromLogMap4:" + lastDayItem.getValueFromLogMap(fullLogMap, 4));
                                        Log.i(TAG, "sItem sim 2 getValueFromLogMap5:" + lastDayItem.getValueFromLogMap(fullLogMap, 5));
                                        lastDayItem.setPsServiceTime2(lastDayItem.getPsServiceTime2()
                                                + lastDayItem.getValueFromLogMap(fullLogMap,4));
                                        lastDayItem.setCsServiceTime2(lastDayItem.getCsServiceTime2()
                                                + lastDayItem.getValueFromLogMap(fullLogMap,5));
                                        // 存入
                                        fullMap.put(lastDay, lastDayItem);
                                        continue;
                                    }else {
                                        Log.i(TAG, "晚于1点，正常处理");
                                        sItem.setPsServiceTime2(sItem.getPsServiceTime2()
                                                + sItem.getValueFromLogMap(fullLogMap, 4));
                                        sItem.setCsServiceTime2(sItem.getCsServiceTime2()
                                                + sItem.getValueFromLogMap(fullLogMap, 5));
                                    }
                                }
                            }
                            Log.i(TAG, "isQC:" + isQC());
                            if (!isQC()){
                                // mtk弱信号时长
                                if (weakFlute2G == 2) {
                                    if ("0".equals(fullLogMap.get("Sub"))) {
                                        isSim1HasRecord = true;
                                        try {
                                            jo = new JSONObject();
                                            Log.i(TAG, "mtk weak scene sim 1 duration:" + sItem.getValueFromLogMap(fullLogMap, 9));
                                            jo.put("duration", sItem.getValueFromLogMap(fullLogMap, 9));
                                            jo.put("time", issueTime);
                                            mWeakSignalArray1.put(jo);
                                            sItem.setWeakSignalArray1(mWeakSignalArray1);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // lastday
                                        if(earlyThan1) {
                                            Log.i(TAG, "mtk weak scene sim 1 lastDayItem.setMtkWeakSignalTime1(lastDayItem.getMtkWeakSignalTime1():" + lastDayItem.getMtkWeakSignalTime1());
                                            Log.i(TAG, "mtk weak scene sim 1 lastDayItem.getValueFromLogMap(fullLogMap, 8):" +  lastDayItem.getValueFromLogMap(fullLogMap, 9));
                                            lastDayItem.setMtkWeakSignalTime1(lastDayItem.getMtkWeakSignalTime1()
                                                    + lastDayItem.getValueFromLogMap(fullLogMap,9));
                                            // 存入
                                            fullMap.put(lastDay, lastDayItem);
                                            continue;
                                        }else{
                                            Log.i(TAG, "晚于1点，正常处理");
                                            Log.i(TAG, "mtk weak scene sim1 sItem.getMtkWeakSignalTime2():" + sItem.getMtkWeakSignalTime1());
                                            Log.i(TAG, "mtk weak scene sim1 sItem.getValueFromLogMap:" +  sItem.getValueFromLogMap(fullLogMap, 9));
                                            sItem.setMtkWeakSignalTime1(sItem.getMtkWeakSignalTime1()
                                                    + sItem.getValueFromLogMap(fullLogMap, 9));
                                        }

                                    } else if ("1".equals(fullLogMap.get("Sub"))) {
                                        isSim2HasRecord = true;
                                        try {
                                            jo = new JSONObject();
                                            Log.i(TAG, "mtk weak scene sim 2 duration:" + sItem.getValueFromLogMap(fullLogMap, 9));
                                            jo.put("duration", sItem.getValueFromLogMap(fullLogMap, 9));
                                            jo.put("time", issueTime);
                                            mWeakSignalArray2.put(jo);
                                            sItem.setWeakSignalArray2(mWeakSignalArray2);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // lastday
                                        if(earlyThan1) {
                                            Log.i(TAG, "mtk weak scene sim 2 lastDayItem.getMtkWeakSignalTime2():" + lastDayItem.getMtkWeakSignalTime2());
                                            Log.i(TAG, "mtk weak scene sim 2 lastDayItem.getValueFromLogMap:" +  lastDayItem.getValueFromLogMap(fullLogMap, 9));
                                            lastDayItem.setMtkWeakSignalTime2(lastDayItem.getMtkWeakSignalTime2()
                                                    + lastDayItem.getValueFromLogMap(fullLogMap,9));
                                            // 存入
                                            fullMap.put(lastDay, lastDayItem);
                                            continue;
                                        }else{
                                            Log.i(TAG, "晚于1点，正常处理");
                                            Log.i(TAG, "mtk weak scene sim2 sItem.getMtkWeakSignalTime2():" + sItem.getMtkWeakSignalTime2());
                                            Log.i(TAG, "mtk weak scene sim2 sItem.getValueFromLogMap:" +  sItem.getValueFromLogMap(fullLogMap, 9));
                                            sItem.setMtkWeakSignalTime2(sItem.getMtkWeakSignalTime2()
                                                    + sItem.getValueFromLogMap(fullLogMap, 9));
                                        }
                                    }
                                }
                                // mtk0或1网格信号时长
                                if (weakFlute2G == 3) {
                                    if ("0".equals(fullLogMap.get("Sub"))) {
                                        isSim1HasRecord = true;
                                        try {
                                            jo = new JSONObject();
                                            Log.i(TAG, "mtk 0 or 1 grid scene sim 1 duration:" + sItem.getValueFromLogMap(fullLogMap, 10));
                                            jo.put("duration", sItem.getValueFromLogMap(fullLogMap, 10));
                                            jo.put("time", issueTime);
                                            mLessGridArray1.put(jo);
                                            sItem.setLessGridArray1(mLessGridArray1);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // lastday
                                        if(earlyThan1) {
                                            Log.i(TAG, "mtk 0 or 1 grid scene sim1 lastDayItem.getMtkLessGridTime1():" + lastDayItem.getMtkLessGridTime1());
                                            Log.i(TAG, "mtk 0 or 1 grid scene sim1 lastDayItem.getValueFromLogMap:" +  lastDayItem.getValueFromLogMap(fullLogMap, 10));
                                            lastDayItem.setMtkLessGridTime1(lastDayItem.getMtkLessGridTime1()
                                                    + lastDayItem.getValueFromLogMap(fullLogMap,10));
                                            // 存入
                                            fullMap.put(lastDay, lastDayItem);
                                            continue;
                                        }else {
                                            Log.i(TAG, "晚于1点，正常处理");
                                            Log.i(TAG, "mtk total service time sim1 sItem.getMtkLessGridTime1():" + sItem.getMtkLessGridTime1());
                                            Log.i(TAG, "mtk total service time sim1 sItem.getValueFromLogMap:" +  sItem.getValueFromLogMap(fullLogMap, 10));
                                            sItem.setMtkLessGridTime1(sItem.getMtkLessGridTime1()
                                                    + sItem.getValueFromLogMap(fullLogMap, 10));
                                        }
                                    } else if ("1".equals(fullLogMap.get("Sub"))) {
                                        isSim2HasRecord = true;
                                        try {
                                            jo = new JSONObject();
                                            Log.i(TAG, "mtk 0 or 1 grid scene sim 2 duration:" + lastDayItem.getValueFromLogMap(fullLogMap, 10));
                                            jo.put("duration", lastDayItem.getValueFromLogMap(fullLogMap, 10));
                                            jo.put("time", issueTime);
                                            mLessGridArray2.put(jo);
                                            sItem.setLessGridArray2(mLessGridArray2);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // lastday
                                        if(earlyThan1) {
                                            Log.i(TAG, "mtk 0 or 1 grid scene sim2 lastDayItem.getMtkLessGridTime2():" + lastDayItem.getMtkLessGridTime2());
                                            Log.i(TAG, "mtk 0 or 1 grid scene sim2 lastDayItem.getValueFromLogMap:" +  lastDayItem.getValueFromLogMap(fullLogMap, 10));
                                            lastDayItem.setMtkLessGridTime2(lastDayItem.getMtkLessGridTime2()
                                                    + lastDayItem.getValueFromLogMap(fullLogMap,10));
                                            // 存入
                                            fullMap.put(lastDay, lastDayItem);
                                            continue;
                                        }else{
                                            Log.i(TAG, "晚于1点，正常处理");
                                            Log.i(TAG, "mtk total service time sim2 sItem.getMtkLessGridTime2():" + sItem.getMtkLessGridTime2());
                                            Log.i(TAG, "mtk total service time sim2 sItem.getValueFromLogMap:" +  sItem.getValueFromLogMap(fullLogMap, 10));
                                            sItem.setMtkLessGridTime2(sItem.getMtkLessGridTime2()
                                                    + sItem.getValueFromLogMap(fullLogMap, 10));
                                        }
                                    }
                                }
                                // mtk总服务时长
                                if (weakFlute2G == 4) {
                                    if ("0".equals(fullLogMap.get("Sub"))) {
                                        isSim1HasRecord = true;
                                        // lastday
                                        if(earlyThan1) {
                                            Log.i(TAG, "mtk total service time sim1 lastDayItem.getMtkServiceTime1():" + lastDayItem.getMtkServiceTime1());
                                            Log.i(TAG, "mtk total service time sim1 lastDayItem.getValueFromLogMap:" +  lastDayItem.getValueFromLogMap(fullLogMap, 11));
                                            lastDayItem.setMtkServiceTime1(lastDayItem.getMtkServiceTime1()
                                                    + lastDayItem.getValueFromLogMap(fullLogMap,11));
                                            // 存入
                                            fullMap.put(lastDay, lastDayItem);
                                            continue;
                                        }else {
                                            Log.i(TAG, "晚于1点，正常处理");
                                            Log.i(TAG, "mtk total service time sim1 sItem.getMtkServiceTime1():" + sItem.getMtkServiceTime1());
                                            Log.i(TAG, "mtk total service time sim1 sItem.getValueFromLogMap:" +  sItem.getValueFromLogMap(fullLogMap, 11));
                                            sItem.setMtkServiceTime1(sItem.getMtkServiceTime1()
                                                    + sItem.getValueFromLogMap(fullLogMap, 11));
                                        }
                                    } else if ("1".equals(fullLogMap.get("Sub"))) {
                                        isSim2HasRecord = true;
                                        // lastday
                                        if(earlyThan1) {
                                            Log.i(TAG, "mtk total service time sim2 lastDayItem.getMtkServiceTime2():" + lastDayItem.getMtkServiceTime2());
                                            Log.i(TAG, "mtk total service time sim2 lastDayItem.getValueFromLogMap:" +  lastDayItem.getValueFromLogMap(fullLogMap, 11));
                                            lastDayItem.setMtkServiceTime2(lastDayItem.getMtkServiceTime2()
                                                    + lastDayItem.getValueFromLogMap(fullLogMap,11));
                                            // 存入
                                            fullMap.put(lastDay, lastDayItem);
                                            continue;
                                        }else{
                                            Log.i(TAG, "晚于1点，正常处理");
                                            Log.i(TAG, "mtk total service time sim2 sItem.getMtkServiceTime2():" + sItem.getMtkServiceTime2());
                                            Log.i(TAG, "mtk total service time sim2 sItem.getValueFromLogMap:" +  sItem.getValueFromLogMap(fullLogMap, 11));
                                            sItem.setMtkServiceTime2(sItem.getMtkServiceTime2()
                                                    + sItem.getValueFromLogMap(fullLogMap, 11));
                                        }
                                    }
                                }
                            }
                        }

                        //053700 modem重启上报
                        if (stampEvent.getEventId().contains("053700")) {
                            sItem.setModemDumpTime(sItem.getModemDumpTime() + sItem.getValueFromLogMap(fullLogMap,6));
                        }

                        //053401 Sim卡RxBreak错误上报
                        if (stampEvent.getEventId().contains("053401")) {
                            if ("0".equals(fullLogMap.get("Sub"))) {
                                sItem.setSimRxBreakTime1(sItem.getSimRxBreakTime1() + sItem.getValueFromLogMap(fullLogMap,7));
                            } else if ("1".equals(fullLogMap.get("Sub"))) {
                                sItem.setSimRxBreakTime2(sItem.getSimRxBreakTime2() + sItem.getValueFromLogMap(fullLogMap,7));
                            }
                        }

                    }

                    fullMap.put(tempDayNo,sItem);
                }
            }
        }
        return fullMap;
    }

    public  boolean isQC() {
        String platform = SystemProperties.get("ro.board.platform", "").toLowerCase(Locale.ENGLISH);
        return TextUtils.isEmpty(platform) || platform.length() < 2 || !platform.substring(0, 2).equalsIgnoreCase("mt");
    }

    public int getPercent(int molecule, Map<String,SignalItem> fullMap, String nowtime, int subId, boolean isMTK){

        int denominator =0;
        float percent = 0;
        Log.i(TAG,"molecule: " + molecule + ",subId: "+subId);
        if(fullMap.get(nowtime) != null) {
            if (subId == 0) {
                if(isMTK){
                    denominator = fullMap.get(nowtime).getMtkServiceTime1();
                } else if(fullMap.get(nowtime).getPsServiceTime1() != 0
                        && fullMap.get(nowtime).getPsServiceTime1() < fullMap.get(nowtime).getCsServiceTime1() ){
                    denominator = fullMap.get(nowtime).getPsServiceTime1();
                }else if(fullMap.get(nowtime).getCsServiceTime1() != 0){
                    denominator = fullMap.get(nowtime).getCsServiceTime1();
                }
            }else if (subId == 1) {
                if(isMTK){
                    denominator = fullMap.get(nowtime).getMtkServiceTime2();
                } else if(fullMap.get(nowtime).getPsServiceTime2() != 0
                        && fullMap.get(nowtime).getPsServiceTime2() < fullMap.get(nowtime).getCsServiceTime2() ){
                    denominator = fullMap.get(nowtime).getPsServiceTime2();
                }else if(fullMap.get(nowtime).getCsServiceTime2() != 0){
                    denominator = fullMap.get(nowtime).getCsServiceTime2();
                }
            }
        }
        Log.i(TAG,"serviceTime: " + denominator);
        if(denominator != 0) {
            percent = (float) molecule / denominator;
        }
        if(percent > 1) {
            Log.i(TAG,"warn: the percent is bigger than 1, so set it to 1");
            percent = 1;
        }
        Log.i(TAG,"percent: " + percent);
        return (int) (percent * 100);
    }

    public int getOldPercent(int molecule, int denominator){
        Log.i(TAG,"partTime: " + molecule);
        Log.i(TAG,"allTime: " + denominator);
        float per = 0;
        if(denominator != 0) {
            per = (float) molecule / denominator;
        }

        Log.i(TAG,"per: " + per);
        if(per > 1) {
            Log.i(TAG,"warn: the percent is bigger than 1, so set it to 1");
            per = 1;
        }
        Log.i(TAG,"percent: " + per);
        return (int) (per * 100);
    }
}
