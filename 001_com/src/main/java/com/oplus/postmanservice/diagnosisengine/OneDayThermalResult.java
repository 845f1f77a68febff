/*
 * Groups timestamped log events into one-day windows and turns each window into a single
 * ThermalResultJson with a per-hour list of children. Events go in through addEvent; a false
 * return means the window is complete, after which startParseOneDayEvent parses it and
 * startNewOneDay reseeds the window with the event that was turned away. Parsing routes each event
 * by tag. Hourly temperature reports fill two hour maps that are merged into children. Heat
 * reports accumulate in a reused ThermalHeatEvent and add reason and advice text to the child for
 * their hour. The finished result is handed to the ThermalDiagnosisResult singleton.
 */
package com.oplus.postmanservice.diagnosisengine;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.oplus.postmanservice.diagnosisengine.ThermalJsonClass.HeatDiagnosisContants;
import com.oplus.postmanservice.diagnosisengine.ThermalJsonClass.HeatLogMapJson;
import com.oplus.postmanservice.diagnosisengine.ThermalJsonClass.ThermalResultJson;
import com.oplus.postmanservice.diagnosisengine.ThermalJsonClass.ThermallogMapJson;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.common.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OneDayThermalResult {
    private final static String TAG = "OneDayResult";
    /**
     * Serves both for log output and as the identity of a day window: two events belong together
     * only when their window starts format to the same string, so the milliseconds that Calendar
     * keeps from the timestamp do not affect the match.
     */
    private final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd -- HH:mm:ss  ", Locale.CHINESE);
    private ThermalResultJson mOneDayResultJson = null;
    /* key = 日期,如20190523, value = 温度 */
    private HashMap<String, String> mOneDayHourInfoMap = null;
    /**
     * Ambient temperature per hour key, filled only when a report has its ambient flag on; a later
     * value for the same key replaces the earlier one rather than keeping the maximum.
     */
    private HashMap<String, String> mOneDayEviHourInfoMap = null;
    /**
     * Reasons and advices for the heat event being parsed; both are cleared after every event so
     * nothing carries into the next one.
     */
    private List<String> mHeatReasonList = null ;
    private List<String> mAdvices = null;
    private String mSystemVersion = null;//ota version
    /**
     * Events of the current window in arrival order; isEmpty reports on this list.
     */
    private List<StampEvent> mEventListCurrent = null;
    /**
     * First event of the current window, or, once addEvent has returned false, the event that
     * opens the next window and that startNewOneDay reseeds from.
     */
    private StampEvent mStartEvent = null;
    private long mStartTimeMill = 0;
    /**
     * Formatted start of the current window; while it is null, isOneDayEvent returns false.
     */
    private String mStartFormat = null;
    private final boolean DEBUG_LOG = false;
    private Gson mGson = null;
    private ThermalHeatEvent mThermalEvent = null;
    /**
     * Set when any parsed hourly report has its ambient flag at "true" and reset at the start of
     * each parse; it decides whether children get ambient values or empty strings.
     */
    private boolean isEviTempOn = false;
    private Context mContext = null;
    private final String HEAT_TAG = "phoneHeatMap";//功耗埋点上报温度log tag
    private final String NORMAL_TAG = "hourtempMap";//定时上报温度log tag

    /**
     * All collections start empty, and Gson is taken from HeatDiagnosisContants.
     */
    public OneDayThermalResult(Context context) {
        mGson = HeatDiagnosisContants.mGson;
        mEventListCurrent = new ArrayList<>();
        mAdvices = new ArrayList<>();
        mHeatReasonList = new ArrayList<>();
        mOneDayEviHourInfoMap = new HashMap<>();
        mOneDayHourInfoMap = new HashMap<>();
        mOneDayResultJson = new ThermalResultJson();
        mThermalEvent = new ThermalHeatEvent();
        this.mContext = context;
    }

    /**
     * Copies the day-level fields from an hourly report into the result. The date comes from the
     * window start, not from the event. Each call overwrites the previous values, so the last
     * report in the window wins. Battery and phone maxima are stored as reported, without the
     * division by ten that the heat path applies.
     */
    public void setOneResultBaseThermal(ThermallogMapJson event, StampEvent stampEvent) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        String eventDay = dateFormat.format(mStartTimeMill);
        mOneDayResultJson.setDate(eventDay);
        mOneDayResultJson.setMaxBatTemp(event.getMaxBatTemp());
        mOneDayResultJson.setMaxPhoneTemp(event.getMaxPhoneTemp());
        mOneDayResultJson.setTemp(event.getMaxPhoneTemp());
        mOneDayResultJson.setTOP5APP(event.getTOP5APP());
        // getEviTempOn must be non-null here; any value other than "true" leaves the ambient field
        // and the flag untouched.
        if (event.getEviTempOn().equals("true")) {
            isEviTempOn = true;
            mOneDayResultJson.setAmbientTemp(event.getMaxEnvitemp());
        }
    }

    /**
     * Parses "key:temp;key:temp;" strings into the two hour maps. Entries without a colon are
     * skipped, and text after a second colon is ignored. Phone temperatures must be integer text,
     * since they are compared with Integer.parseInt.
     */
    public void recordHourTempMap(ThermallogMapJson event) {

        String hourTempMap = event.getHourtempMap();
        String hourEvnitempMap = event.getHourEnvitempMap();
        //[date12]:temp;[date13]:temp;
        String[] hourTempInfo = hourTempMap.trim().split(";");
        String[] hourEvnitempInfo = hourEvnitempMap.trim().split(";");
        for (String hourTempInfo1 : hourTempInfo) {
            String[] respondInfo = hourTempInfo1.split(":");
            if (respondInfo.length < 2) {
                continue;
            }
            //过滤出最高的温度
            String evnTemp = respondInfo[1];
            String key = respondInfo[0];
            String tempTmp = evnTemp;
            // The "default" marker means the key is new; otherwise the larger value is kept. For
            // example, a stored "350" and a new "365" leave "365", while a new "340" keeps "350".
            // Values stay in raw tenths until children are built.
            String oldValue = this.mOneDayHourInfoMap.getOrDefault(key, "default");
            if (oldValue != null && (!"default".equals(oldValue))) {
                int newTemp = Integer.parseInt(evnTemp);
                int oldTemp = Integer.parseInt(oldValue);
                tempTmp = newTemp > oldTemp ? evnTemp : oldValue;
            }
            this.mOneDayHourInfoMap.put(key, tempTmp);
        }
        if (event.getEviTempOn().equals("true")) {
            isEviTempOn = true;
            for (String hourTempInfo1 : hourEvnitempInfo) {
                String[] respondInfo = hourTempInfo1.split(":");
                if (respondInfo.length < 2) {
                    continue;
                }
                String key = respondInfo[0];
                String value = respondInfo[1];
                // Ambient entries are stored as raw strings without any numeric check.
                this.mOneDayEviHourInfoMap.put(key, value);
            }
        }
    }

    /**
     * Builds or updates one child per hour key from the accumulated hour map, then sorts the
     * children by hour. Because it works from the whole map, each call reprocesses hours merged by
     * earlier reports too.
     */
    public void setResultJsonChildrenThermalInfo() {

        List<ThermalResultJson.ResChildrenJson> resChildrenJsonList = new ArrayList<>(mOneDayResultJson.getChildren());
        // Sorts ascending by hour as an integer, so every child's hour, including those added by
        // the heat path, must be numeric text or the sort throws NumberFormatException. Hours are
        // small, so the subtraction cannot overflow.
        Comparator<ThermalResultJson.ResChildrenJson> comparator = (s1, s2) -> {
            int hourInt1 = Integer.parseInt(s1.getHour());
            int hourInt2 = Integer.parseInt(s2.getHour());
            return hourInt1 - hourInt2;
        };
        // The list of children keeps every existing child and is updated from the whole hour map
        // on every call, reusing any existing child that has the same hour.
        for (Map.Entry<String, String> entry : mOneDayHourInfoMap.entrySet()) {
            ThermalResultJson.ResChildrenJson resChildrenJson;
            ThermalResultJson.ResChildrenJson localResChildrenJson;
            // With the ambient flag off the child gets an empty string; with it on, a key missing
            // from the ambient map gives null.
            String envitemp = isEviTempOn ? mOneDayEviHourInfoMap.get(entry.getKey()) : "";
            /* 温度 */
            String phoneTem = entry.getValue();
            try {
                // Raw values are in tenths, so "365" becomes "36.5"; text that is not a number is
                // kept as it is.
                float phoneTemInt = Float.parseFloat(entry.getValue());
                phoneTem = String.valueOf(phoneTemInt / 10);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The first four characters of the key are dropped and the rest is the hour, so a key
            // "abcd13" gives "13"; a key shorter than four characters throws.
            String hourInString = entry.getKey().substring(4, entry.getKey().length());
            // Looks in the result's current children; newly created children only join the copied
            // list, which is stored back at the end.
            localResChildrenJson = getThermalChildrenByHour(hourInString);
            if (localResChildrenJson == null) {
                resChildrenJson = new ThermalResultJson.ResChildrenJson();
                resChildrenJson.setHour(hourInString);
                resChildrenJson.setEnviTemp(envitemp);
                resChildrenJson.setAmbientTemp(envitemp);
                resChildrenJson.setMaxPhoneTemp(phoneTem);

                if (JudgeUtils.isTablet()) {
                    resChildrenJson.setType(HeatDiagnosisContants.TABLET_TEMPERATURE_TYPE);
                } else {
                    resChildrenJson.setType(HeatDiagnosisContants.TEMPERATURE_TYPE);
                }
                resChildrenJson.setSystemVersion(mSystemVersion);
                resChildrenJsonList.add(resChildrenJson);
            } else {
                Log.d(TAG, "setResultJsonChildrenThermalInfo: not null, hour = " + hourInString);
                localResChildrenJson.setEnviTemp(envitemp);
                localResChildrenJson.setAmbientTemp(envitemp);

                // Keeps the higher of the new and the stored phone temperature, so a later report
                // never lowers an hour's peak.
                if (compareTemp(phoneTem, localResChildrenJson.getMaxPhoneTemp()) > 0) {
                    localResChildrenJson.setMaxPhoneTemp(phoneTem);
                }
                if (JudgeUtils.isTablet()) {
                    localResChildrenJson.setType(HeatDiagnosisContants.TABLET_TEMPERATURE_TYPE);
                } else {
                    localResChildrenJson.setType(HeatDiagnosisContants.TEMPERATURE_TYPE);
                }
                localResChildrenJson.setSystemVersion(mSystemVersion);

                resChildrenJson = localResChildrenJson;
            }
        }
        Collections.sort(resChildrenJsonList, comparator);
        this.mOneDayResultJson.setChildren(resChildrenJsonList);
    }

    public void setVersion(String version) {
        this.mSystemVersion = version;
    }

    /**
     * Compares as floats when both parse, so "36.5" beats "4.0"; if either fails to parse, it
     * falls back to string order, where "4.0" would beat "36.5".
     */
    private static int compareTemp(String a, String b) {
        try {
            return Float.compare(Float.parseFloat(a), Float.parseFloat(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /**
     * True when the timestamp falls in hour 0 of the default time zone.
     */
    private boolean isNormalResult(StampEvent event) {
        boolean normalResult = false;
        String timeStamp = event.getTimeStamp();
        long result = Long.parseLong(timeStamp);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(result);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour == 0) {
            normalResult = true;
        }
        return normalResult;
    }

    /**
     * Maps an event to its window start, 00:10:01 local time. The timestamp must be decimal
     * millisecond text. An hourly report stamped in hour 0 has one day subtracted first. So a
     * report at 00:05 on the 24th gives 00:10:01 on the 23rd, while a heat report at the same
     * moment gives 00:10:01 on the 24th.
     */
    private long getStartTimeMill(StampEvent event) {
        String timeStamp = event.getTimeStamp();
        long result = Long.parseLong(timeStamp);
        android.util.Log.d(TAG, "getStartTimeMill: event = " + SDF.format(result));
        boolean isNormalResult = isNormalResult(event);
        String logMap = event.getLogMap();
        // getLogMap must be non-null here.
        if (logMap.contains(NORMAL_TAG) && (isNormalResult)) {
            result -= HeatDiagnosisContants.ONE_DAY_MILL;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(result);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 10);
        calendar.set(Calendar.SECOND, 1);
        return calendar.getTimeInMillis();
    }

    private String getStartFormat(StampEvent event) {
        long oneDayTimeMill = getStartTimeMill(event);
        return SDF.format(oneDayTimeMill);
    }

    private boolean isOneDayEvent(StampEvent event) {
        if (mStartFormat == null) {
            return false;
        }
        String eventStartFormat = getStartFormat(event);
        return this.mStartFormat.equals(eventStartFormat);
    }

    /**
     * Returns true when the event joins the current window, and false for a null event. The first
     * event seeds the window start and the version. An event from another day is not added: it is
     * kept as the next start and false is returned. The window itself moves only in
     * startNewOneDay, so further calls still compare against the old day.
     */
    public boolean addEvent(StampEvent event) {
        if (event == null) {
            Log.d(TAG, "addEvent: event = null");
            return false;
        }
        if (this.mStartEvent == null) {
            mStartEvent = event;
            mEventListCurrent.add(event);
            mSystemVersion = event.getOtaVersion();
            mStartTimeMill = getStartTimeMill(event);
            mStartFormat = getStartFormat(event);
            return true;
        }

        if (isOneDayEvent(event)) {
            mEventListCurrent.add(event);
            return true;
        } else {
            mStartEvent = event;
            return false;
        }
    }

    /**
     * Moves to the window opened by the event that addEvent last turned away and resets all
     * per-day data. The system version is not refreshed here; it keeps the first event's value or
     * the last setVersion call.
     */
    public void startNewOneDay() {
        mEventListCurrent.clear();
        if (mStartEvent != null) {
            mEventListCurrent.add(mStartEvent);
            mStartTimeMill = getStartTimeMill(mStartEvent);
            mStartFormat = getStartFormat(mStartEvent);
        }
        mOneDayHourInfoMap.clear();
        mOneDayEviHourInfoMap.clear();
        this.mOneDayResultJson.init();
    }

    public boolean isEmpty() {
        return this.mEventListCurrent.isEmpty();
    }

    /**
     * Linear search by exact string match, so "9" and "09" are different hours; returns the first
     * match or null.
     */
    private ThermalResultJson.ResChildrenJson getThermalChildrenByHour(String hour) {
        if (hour == null) {
            return null;
        }
        Log.d(TAG, "getThermalChildrenByHour: hour = " + hour);
        for (ThermalResultJson.ResChildrenJson resChildrenJson:mOneDayResultJson.getChildren()){
            if (resChildrenJson.getHour().equals(hour)){
                return resChildrenJson;
            }
        }
        return null;
    }


    /**
     * Walks the window's events in order and routes each by tag. The hourly tag is tested first,
     * so a log holding both tags is parsed as an hourly report. A JSON syntax error in an hourly
     * report is logged and that event is skipped.
     */
    public void startParseOneDayEvent() {
        android.util.Log.d(TAG, "EventDay = " + SDF.format(mStartTimeMill));
        String logMap = "";
        // Reset so that only reports in this window can turn ambient output on.
        isEviTempOn = false;
        for (StampEvent currentEvent : mEventListCurrent) {
            logMap = currentEvent.getLogMap();
            String hour = null;
            if (logMap.contains(NORMAL_TAG)) {
                try {
                    ThermallogMapJson logJsonMap = mGson.fromJson(currentEvent.getLogMap(), ThermallogMapJson.class);
                    recordHourTempMap(logJsonMap);
                    setOneResultBaseThermal(logJsonMap, currentEvent);
                    setResultJsonChildrenThermalInfo();
                } catch (JsonSyntaxException e) {
                    Log.d(TAG, "parseOneDayData: sth wrong when parsing OneDayData");
                    e.printStackTrace();
                }
            } else if (logMap.contains(HEAT_TAG)) {
                HeatLogMapJson heatLogMapJson = mGson.fromJson(logMap, HeatLogMapJson.class);
                // Any heat event in the window marks the whole diagnosis as heat.
                ThermalDiagnosisResult.getInstance().setDiagnosisResult(HeatDiagnosisContants.RESULT_HEAT);

                //get the hour of heating in a day
                String time = heatLogMapJson.getHeatTime();
                String[] heatDate = time.split("-");
                // The hour is the fourth dash-separated field of the heat time; with fewer fields
                // it stays null, and no child is written for this event.
                if (heatDate.length >= 4) {
                    hour = time.split("-")[3];
                }

                String phoneHeatMap = heatLogMapJson.getPhoneHeatMap();
                String heatReason = heatLogMapJson.getHeatReason();
                // Reasons are split on ';'. Advices are derived only after all three detail maps
                // have been merged into the heat event.
                String[] heatReasonList = heatReason.split(";");
                this.mHeatReasonList.addAll(Arrays.asList(heatReasonList));
                String gameHeatMap = heatLogMapJson.getGameHeat();
                String chargeHeatMap = heatLogMapJson.getChargedHeat();
                ParseEventHelper.parseHeatDetail(phoneHeatMap, mThermalEvent);
                ParseEventHelper.parseHeatDetail(gameHeatMap, mThermalEvent);
                ParseEventHelper.parseHeatDetail(chargeHeatMap, mThermalEvent);
                mAdvices = ParseEventHelper.getDetectionAdvices(mThermalEvent, mHeatReasonList, mContext);
                setResultJsonBaseHeat(mThermalEvent);
                setResultJsonChildrensHeatInfo(hour);
            }
            //clear oneEvent data
            clearOneEventData();

        }
        // Passes a new ThermalResultJson filled through setTo rather than the working object that
        // startNewOneDay reinitialises.
        ThermalDiagnosisResult.getInstance().addDetectionResultJson(getResultJson());
    }

    public ThermalResultJson getResultJson() {
        ThermalResultJson resultJson = new ThermalResultJson();
        resultJson.setTo(mOneDayResultJson);
        return resultJson;
    }

    /**
     * The heat event object is reused across events, so it must be cleared before the next heat
     * report is merged into it.
     */
    public void clearOneEventData() {
        mAdvices.clear();
        mThermalEvent.clearAll();
        mHeatReasonList.clear();
    }

    /**
     * Overwrites day-level fields from the heat event, dividing the maxima by ten, so "412"
     * becomes "41.2". The date is the first ten characters of the heat time when it is at least
     * eleven long, otherwise the whole string. The general temperature takes the battery maximum
     * here, whereas the hourly path uses the phone maximum. Top apps and ambient are blanked.
     */
    private void setResultJsonBaseHeat(ThermalHeatEvent heatEvent) {

        String eventDay;

        float maxBatTemp = Float.parseFloat(heatEvent.getmMaxBatTemp()) / 10;
        float maxPhoneTemp = Float.parseFloat(heatEvent.getmMaxPhoneTemp()) / 10;

        if (heatEvent.getmHeatTime().length() >= 11) {
            eventDay = heatEvent.getmHeatTime().substring(0, 10);
        } else {
            eventDay = heatEvent.getmHeatTime();
        }
        mOneDayResultJson.setDate(eventDay);
        mOneDayResultJson.setMaxBatTemp(String.valueOf(maxBatTemp));
        mOneDayResultJson.setMaxPhoneTemp(String.valueOf(maxPhoneTemp));
        mOneDayResultJson.setTemp(String.valueOf(maxBatTemp));
        mOneDayResultJson.setTOP5APP("");
        mOneDayResultJson.setAmbientTemp("");
    }


    /**
     * 一天中可能有多次发热记录，所以根据hour加记录
     */
    void setResultJsonChildrensHeatInfo(String hour) {
        // Without an hour the event adds nothing to the children, although its day-level fields
        // were already written.
        if (hour == null) {
            Log.d(TAG, "setResultJsonChildrensHeatInfo: hour = null");
            return;
        }
        List<ThermalResultJson.ResChildrenJson> childrens = mOneDayResultJson.getChildren();
        ThermalResultJson.ResChildrenJson resChildrenJson = null;
        resChildrenJson = getThermalChildrenByHour(hour);
        String maxPhoneTemp = "";
        try {
            // Falls back to the raw text when it is not numeric.
            maxPhoneTemp = String.valueOf(Float.parseFloat(mThermalEvent.getmMaxPhoneTemp()) / 10);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            maxPhoneTemp = mThermalEvent.getmMaxPhoneTemp();
        }


        if (resChildrenJson != null) {
            // Several heat events in one hour accumulate, so a stored "[a]" plus reasons [b, c]
            // becomes "[a];[b, c]". The phone maximum is replaced rather than compared, so the
            // last event of the hour wins.
            resChildrenJson.setHeatAdvice(resChildrenJson.getHeatAdvice() + ";" + this.mAdvices.toString());
            resChildrenJson.setHeatReason(resChildrenJson.getHeatReason() + ";" + this.mHeatReasonList.toString());
            resChildrenJson.setMaxPhoneTemp(maxPhoneTemp);

        } else {
            resChildrenJson = new ThermalResultJson.ResChildrenJson();
            resChildrenJson.setHeatAdvice(this.mAdvices.toString());
            resChildrenJson.setHeatReason(this.mHeatReasonList.toString());
            resChildrenJson.setHour(hour);
            resChildrenJson.setMaxPhoneTemp(maxPhoneTemp);
            // Added straight to the live children list without sorting; ordering happens only when
            // the hourly merge next sorts.
            childrens.add(resChildrenJson);
        }
        mOneDayResultJson.setChildren(childrens);
    }

}
