/*
 * Groups timestamped thermal stamp events into days and turns each day into one ThermalResultJson
 * with hourly children. addEvent collects events whose day start matches that of the first event.
 * An event from another day makes it return false and is remembered, so a caller can run
 * startParseOneDayEvent on the collected day and then startNewOneDay, which resets the maps and
 * the result and seeds the next day with that event. Parsing walks the day's events in arrival
 * order. Temperature reports update per-hour maximums and rebuild the hourly children, and heat
 * reports add or extend the child for their hour. The finished day is handed as a copy to the
 * shared ThermalDiagnosisResult.
 */
package com.oplus.postmanservice.heat.background;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.faulttree.bean.FaultTreeInfo;
import com.oplus.postmanservice.heat.background.ThermalJsonClass.HeatDiagnosisContants;
import com.oplus.postmanservice.heat.background.ThermalJsonClass.HeatLogMapJson;
import com.oplus.postmanservice.heat.background.ThermalJsonClass.ThermalResultJson;
import com.oplus.postmanservice.heat.background.ThermalJsonClass.ThermalResultJson.ResChildrenJson;
import com.oplus.postmanservice.heat.background.ThermalJsonClass.ThermallogMapJson;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OneDayThermalResult {

    private static final String TAG = "OneDayResult";

    /**
     * Number of leading characters kept as the date when a heat time has at least HEAT_TIME_LENGTH
     * characters, so an 11-character time keeps its first 10.
     */
    private static final int HEAT_TIME_NUM = 10;

    private static final int HEAT_TIME_LENGTH = 11;

    /**
     * Minute of the day boundary, so each day starts at 00:10:01 rather than at midnight.
     */
    private static final int START_MINUTE = 10;

    /**
     * Divisor applied to raw temperature strings, so "385" becomes 38.5.
     */
    private static final int TEMP_RATIO = 10;

    /**
     * Substrings of a log map that mark a heat report and an hourly temperature report. A log
     * containing both is handled as a temperature report.
     */
    private static final String HEAT_TAG = "phoneHeatMap";

    private static final String NORMAL_TAG = "hourtempMap";

    private static final boolean DEBUG_LOG = false;

    /**
     * Shared formatter. Every start time it formats is set to 00:10:01, so two formatted start
     * times are equal exactly when their days match.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd -- HH:mm:ss  ", Locale.CHINESE);

    private ThermalResultJson mOneDayResultJson = null;
    /**
     * Maps each hour key to the highest raw temperature seen this day, as kept by
     * recordHourTempMap.
     */
    private HashMap<String, String> mOneDayHourInfoMap = null;
    /**
     * Maps each hour key to the last reported ambient temperature this day, and is filled only
     * from reports whose eviTempOn is "true".
     */
    private HashMap<String, String> mOneDayEviHourInfoMap = null;
    private String mSystemVersion = null;

    private List<StampEvent> mEventListCurrent = null;
    private StampEvent mStartEvent = null;


    // 当日0点10分开始的ms(不一定准确的是当天)
    private long mStartTimeMill = 0;

    //当日的  yyyyMMdd  （不一定准确
    private String mStartFormat = null;
    private Gson mGson = null;

    /**
     * Set by any temperature report of the day with eviTempOn "true". It is reset only when
     * parsing of a day starts, so it stays set for the rest of that day.
     */
    private boolean isEviTempOn = false;

    private Context mContext = null;

    public OneDayThermalResult(Context context) {
        // 使用共享的 Gson
        mGson = HeatDiagnosisContants.mGson;
        mEventListCurrent = new ArrayList<>();
        mOneDayEviHourInfoMap = new HashMap<>();
        mOneDayHourInfoMap = new HashMap<>();
        mOneDayResultJson = new ThermalResultJson();
        mContext = context;
    }

    /***
     * @return 起始时间戳的格式化字符串
     */
    private String getStartFormat(StampEvent event) {
        return SDF.format(getStartTimeMill(event));
    }

    /**
     * 计算事件所属日期 0点10分 的起始时间戳；
     * 0点上报的温度事件归属前一天
     */
    private long getStartTimeMill(StampEvent event) {
        long timeStamp = Long.parseLong(event.getTimeStamp()); // ms
        boolean isNormal = isNormalResult(event);

        Log.d(TAG, "getStartTimeMill: event = " + SDF.format(timeStamp));

        // Example: a temperature report at 00:30 on day D is moved back 24 hours and gets D-1 at
        // 00:10:01, while a heat report at 00:30 keeps day D. A heat report at 00:05 on D also
        // maps to D at 00:10:01, which is later than the event itself.
        if (event.getLogMap().contains(NORMAL_TAG) && isNormal) {
            timeStamp -= HeatDiagnosisContants.ONE_DAY_MILL; // 24 hours
        }

        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeInMillis(timeStamp);

        // Hour, minute and second are replaced in the default time zone, so every event of the
        // same calendar day yields the same start.
        rightNow.set(Calendar.HOUR_OF_DAY, 0);
        rightNow.set(Calendar.MINUTE, START_MINUTE);
        rightNow.set(Calendar.SECOND, 1);

        return rightNow.getTimeInMillis();
    }


    /**
     * 根据hour找到对应的单个日期的 ResJson 子项
     *
     * @param hour 小时
     * @return 对应子项，没有则为 null
     */
    private ThermalResultJson.ResChildrenJson getThermalChildrenByHour(String hour) {
        if (hour == null) {
            return null;
        }

        List<ThermalResultJson.ResChildrenJson> children = mOneDayResultJson.getChildren();

        // Linear search by exact string match on the hour, so "9" and "09" are different children,
        // and the first match wins.
        for (ThermalResultJson.ResChildrenJson child : children) {
            if (child.getHour().equals(hour)) {
                return child;
            }
        }
        return null;
    }


    /***
     * @return 事件是否在0点上报
     */
    private boolean isNormalResult(StampEvent event) {
        long timeStamp = Long.parseLong(event.getTimeStamp());

        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeInMillis(timeStamp);
        // Uses the device's default time zone, the same one getStartTimeMill uses.
        if (rightNow.get(Calendar.HOUR_OF_DAY) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param event 待判断是否在当天的事件
     * @return true当天, false不当天
     */
    private boolean isOneDayEvent(StampEvent event) {
        // Before the first event arrives, no event can belong to the current day.
        if (mStartFormat == null) {
            return false;
        }
        return mStartFormat.equals(getStartFormat(event));
    }

    /**
     * 根据热诊断checker获得的事件信息，生成 ResJson 的基础 （date, maxBatTemp, temp, 等...
     * @param heatEvent 热事件
     */
    private void setResultJsonBaseHeat(ThermalHeatEvent heatEvent) {
        float maxBatTemp   = Float.parseFloat(heatEvent.getmMaxBatTemp()) / TEMP_RATIO;
        float maxPhoneTemp = Float.parseFloat(heatEvent.getmMaxPhoneTemp()) / TEMP_RATIO;

        if (heatEvent.getmHeatTime().length() >= HEAT_TIME_LENGTH) {
            mOneDayResultJson.setDate(heatEvent.getmHeatTime().substring(0, HEAT_TIME_NUM));
        } else {
            mOneDayResultJson.setDate(heatEvent.getmHeatTime());
        }
        // These calls overwrite whatever an earlier temperature report of the same day set, and
        // TOP5APP and the ambient temperature are cleared, so the values of the later event stand.
        mOneDayResultJson.setMaxBatTemp(String.valueOf(maxBatTemp));
        mOneDayResultJson.setMaxPhoneTemp(String.valueOf(maxPhoneTemp));
        mOneDayResultJson.setTemp(String.valueOf(maxBatTemp)); //与最高电池温度相同
        mOneDayResultJson.setTOP5APP("");
        mOneDayResultJson.setAmbientTemp("");
    }


    /**事件源处理
     *
     *  逐个处理入参事件
     * @param event 事件
     * @return true 事件属于当天并已加入
     */
    public boolean addEvent(StampEvent event) {

        if (event == null) {
            com.oplus.postmanservice.common.utils.Log.d(TAG, "addEvent: event = null");
            return false;
        }

        if (mStartEvent == null) { // 第一个事件，为mStartEvent赋初始值
            mStartEvent = event;
            mEventListCurrent.add(event);
            mSystemVersion = event.getOtaVersion();
            // 起始时间
            mStartTimeMill = getStartTimeMill(event);
            // 起始时间点格式化字符串，用于判断是否同一天
            mStartFormat = getStartFormat(event);
            return true;
        }

        // 当天事件放入 List
        if (isOneDayEvent(event)) {
            mEventListCurrent.add(event);
            return true;
        } else {
            // 更新 最新一天的event
            mStartEvent = event;
            // The event is not added here. startNewOneDay later makes it the first event of the
            // next day, so returning false leaves the current day's list intact.
            return false;
        }
    }

    /**
     * @return 返回结果副本
     */
    public ThermalResultJson getResultJson() {
        ThermalResultJson resultJson = new ThermalResultJson();
        resultJson.setTo(mOneDayResultJson);
        return resultJson;
    }

    /**
     * 判空
     */
    public boolean isEmpty() {
        return mEventListCurrent.isEmpty();
    }


    // 记录时间 --温度 <String,String> Map，取最大值
    public void recordHourTempMap(ThermallogMapJson logMapJson) {
        String hour = logMapJson.getHourtempMap();
        String evniHour = logMapJson.getHourEnvitempMap();

        // Each map is a ';'-separated list of key:value pairs. Entries without a ':' are skipped,
        // including the single empty entry that an empty string produces, and any parts after the
        // second are ignored.
        String[] hourInfo = hour.trim().split(";");
        String[] evniHourInfo = evniHour.trim().split(";");
        for (String hourItem : hourInfo) {
            String[] h2t = hourItem.split(":");
            if (h2t.length >= 2) {
                // 最高温度
                String temp = h2t[1];
                String key = h2t[0];
                // "default" marks a key that has not been seen yet. Example: with "410" stored, a
                // new "395" keeps "410" and a new "420" replaces it, so the map holds each hour's
                // maximum across reports.
                String preTemp = mOneDayHourInfoMap.getOrDefault(key, "default");
                if (preTemp != null && !("default".equals(preTemp)) && Integer.parseInt(temp) <= Integer.parseInt(preTemp)) {
                    temp = preTemp;
                }
                mOneDayHourInfoMap.put(key, temp);
            }
        }

        if (logMapJson.getEviTempOn().equals("true")) { // 此环境温度为true时，今天做了环境温度测试，否则无压测
            isEviTempOn = true;
            for (String hourItem : evniHourInfo) {
                String[] h2t = hourItem.split(":");
                if (h2t.length >= 2) {
                    // Ambient values are not compared, so a later report for the same key
                    // overwrites the earlier one.
                    mOneDayEviHourInfoMap.put(h2t[0], h2t[1]);
                }
            }
        }
    }

    /**
     * 获取该天对应的全局信息
     *
     * @param logMapJson 解析后的LogMap日志
     */
    public void setOneResultBaseThermal(ThermallogMapJson logMapJson, StampEvent event) {
        Format eventDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        // The date comes from the day start, so a midnight temperature report is dated the
        // previous day.
        mOneDayResultJson.setDate(eventDateFormat.format(mStartTimeMill)); // yyyy-MM-dd
        // Temperatures are stored as reported, without the TEMP_RATIO division used in the heat
        // path, and temp follows the phone maximum rather than the battery maximum.
        mOneDayResultJson.setMaxBatTemp(logMapJson.getMaxBatTemp());
        mOneDayResultJson.setMaxPhoneTemp(logMapJson.getMaxPhoneTemp());
        mOneDayResultJson.setTemp(logMapJson.getMaxPhoneTemp());
        mOneDayResultJson.setTOP5APP(logMapJson.getTOP5APP());
        // Without eviTempOn "true", the ambient temperature keeps its previous value.
        if (logMapJson.getEviTempOn().equals("true")) {
            isEviTempOn = true;
            mOneDayResultJson.setAmbientTemp(logMapJson.getMaxEnvitemp());
        }
    }

    /**
     * 按照诊断reason, advice等信息添加或修改对应的ResChildren
     *  先判断是否有对应的ResChildrenJson 子项，没有则新建
     *
     * @param hour 小时
     * @param advice 建议列表
     * @param event  对应HeatEvent
     */
    public void setResultJsonChildrenHeatInfo(String hour, List<String> advice, ThermalHeatEvent event) {
        // A heat report whose time had no hour field arrives here as null and adds no child.
        if (hour == null) {
            com.oplus.postmanservice.common.utils.Log.d(TAG, "setResultJsonChildrenHeatInfo: hour = null");
            return;
        }
        List<ResChildrenJson> children = mOneDayResultJson.getChildren();
        ThermalResultJson.ResChildrenJson singleHourResult = getThermalChildrenByHour(hour); // 当前小时对应

        String maxPhoneTemp = null;
        try{
            // An unparseable temperature is kept as the raw string instead of failing.
            maxPhoneTemp = String.valueOf(Float.parseFloat(event.getmMaxPhoneTemp()) / TEMP_RATIO);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            maxPhoneTemp = event.getmMaxPhoneTemp();
        }

        if (singleHourResult != null) {
            // Repeated heat events in the same hour append with ';', so advice "[a]" followed by
            // [b] gives "[a];[b]". The max phone temperature is replaced by the latest value, not
            // by the higher one.
            singleHourResult.setHeatAdvice(singleHourResult.getHeatAdvice() + ";" + advice.toString());
            singleHourResult.setHeatReason(singleHourResult.getHeatReason() + ";" + event.getmHeatReasonList().toString());
            singleHourResult.setMaxPhoneTemp(maxPhoneTemp);
        } else {
            // 新建该小时result
            ResChildrenJson newChildren = new ResChildrenJson();
            newChildren.setHeatAdvice(advice.toString());
            newChildren.setHeatReason(event.getmHeatReasonList().toString());
            newChildren.setHour(hour);
            newChildren.setMaxPhoneTemp(maxPhoneTemp);
            // 添加到ResultJson中
            children.add(newChildren);
        }
        mOneDayResultJson.setChildren(children);
    }

    /**
     * 按小时输出温度子项，排列顺序为按hour排列
     */
    public void setResultJsonChildrenThermalInfo() {

        // Every existing child is kept and updated from the hour map. Existing children for a
        // mapped hour are reused, keeping their heat advice and reasons.
        List<ResChildrenJson> children = new ArrayList<>(mOneDayResultJson.getChildren());
        ResChildrenJson newchildren = null;
        String outHour = null;
        String outHourTemp = null;
        String outEviTemp = "";

        // 排序用 Comparator
        Comparator<ResChildrenJson> comparator = (p1, p2) -> Integer.parseInt(p1.getHour()) - Integer.parseInt(p2.getHour());

        // Iterates the per-hour maximums. HashMap order is arbitrary, and the final sort makes it
        // irrelevant.
        for (Map.Entry<String, String> mapHtemp : mOneDayHourInfoMap.entrySet()) {
            outHour = mapHtemp.getKey();
            if (isEviTempOn) { // 今天有环境温度实验, 取当前hour的温度
                // May be null when the ambient reports have no entry for this key.
                outEviTemp = mOneDayEviHourInfoMap.get(mapHtemp.getKey());
            } else {
                outEviTemp = "";
            }

            // 温度值除以 TEMP_RATIO
            try {
                outHourTemp = String.valueOf(Float.parseFloat(mapHtemp.getValue()) / TEMP_RATIO);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                outHourTemp = mapHtemp.getValue();
            }

            // 返回需要的 H
            String hourKey = outHour.substring(4, outHour.length());

            // 获取对应hour
            newchildren = getThermalChildrenByHour(hourKey);

            // The lookup searches the stored children, and the copied list shares those same
            // objects. Updating a found child therefore also updates the list that is sorted and
            // stored, so only new children need to be added.
            if (newchildren == null) { // child 为空
                newchildren = new ResChildrenJson();
                newchildren.setHour(hourKey);
                newchildren.setEnviTemp(outEviTemp);
                newchildren.setAmbientTemp(outEviTemp);
                newchildren.setMaxPhoneTemp(outHourTemp);
                newchildren.setType(HeatDiagnosisContants.TEMPERATURE_TYPE);
                newchildren.setSystemVersion(mSystemVersion);
                children.add(newchildren);
            } else { // child 已存在
                com.oplus.postmanservice.common.utils.Log.d(TAG, "setResultJsonChildrenThermalInfo: not null, hour = " + hourKey);
                newchildren.setEnviTemp(outEviTemp);
                newchildren.setAmbientTemp(outEviTemp);
                // 大于热诊断结果
                if (isHigherTemp(outHourTemp, newchildren.getMaxPhoneTemp())) {
                    // Keeps the higher of the heat-derived temperature and the hourly temperature
                    // for this hour.
                    newchildren.setMaxPhoneTemp(outHourTemp);
                }
                newchildren.setType(HeatDiagnosisContants.TEMPERATURE_TYPE);
                newchildren.setSystemVersion(mSystemVersion);
            }
        }

        // 按小时排序
        Collections.sort(children, comparator);

        // The stored list is sorted by hour read as an integer, so "9" comes before "10".
        mOneDayResultJson.setChildren(children);
    }

    /**
     * Overrides the version taken from the first event, and children built or updated afterwards
     * use the new value.
     */
    public void setVersion(String version) {
        mSystemVersion = version;
    }

    private static boolean isHigherTemp(String temp, String other) {
        try {
            // Compares numerically when both values parse, so "38.5" against "40.1" gives false.
            // Otherwise it falls back to string order, so "abc" against "38.5" gives true because
            // 'a' sorts after '3'.
            return Float.parseFloat(temp) > Float.parseFloat(other);
        } catch (NumberFormatException e) {
            return temp.compareTo(other) > 0;
        }
    }

    /**
     * 分离一天的数据 ： 添加第一个事件字段，起始时间等
     */
    public void startNewOneDay() {
        // The event that ended the previous day becomes the first event of the new one. With no
        // such event the list stays empty and the old start time is kept.
        mEventListCurrent.clear();

        // 当日第一个事件为最新的当日事件
        if (mStartEvent != null) {
            mEventListCurrent.add(mStartEvent);
            mStartTimeMill = getStartTimeMill(mStartEvent);
            mStartFormat = getStartFormat(mStartEvent);
        }

        mOneDayHourInfoMap.clear();
        mOneDayEviHourInfoMap.clear();

        mOneDayResultJson.init();
    }

    /**
     * 对包括热信息和温度信息的一天事件进行处理 --> 热诊断result
     * */
    public void startParseOneDayEvent(Map<StampEvent, ThermalHeatEvent> map, FaultTreeInfo faultTreeInfo) {
        Log.d(TAG, "EventDay = " + SDF.format(mStartTimeMill));
        // 重置环境温度标记
        isEviTempOn = false;

        String thermalLog = null;
        // Events are handled in arrival order, and later events can overwrite base fields set by
        // earlier ones. Events that carry neither tag are ignored.
        for (StampEvent event : mEventListCurrent) {
            thermalLog = event.getLogMap();
            if (thermalLog.contains(NORMAL_TAG)) { // 温度上报信息
                try{
                    ThermallogMapJson thermallogMapJson = mGson.fromJson(thermalLog, ThermallogMapJson.class);
                    recordHourTempMap(thermallogMapJson); // <HH,temp> store for later use
                    setOneResultBaseThermal(thermallogMapJson, event);
                    // Each temperature report updates the children from the hour map, keeping
                    // the heat children added earlier.
                    setResultJsonChildrenThermalInfo(); // 取历史最高的温度作输出。
                } catch (JsonSyntaxException e) {
                    // A malformed temperature report is logged and skipped, and the rest of the
                    // day is still parsed.
                    com.oplus.postmanservice.common.utils.Log.e(TAG, "parseOneDayData: sth wrong when parsing OneDayData " + e.getMessage());
                }
            } else if (thermalLog.contains(HEAT_TAG)) { // 热上报信息
                String hourInfo = mGson.fromJson(thermalLog, HeatLogMapJson.class).getHeatTime();
                String hourTime = null;
                // The hour is the fourth '-'-separated field of the heat time. With three or fewer
                // fields it is null.
                if (hourInfo.split("-").length > 3) {
                    hourTime = hourInfo.split("-")[3]; // 起始时间
                } else {
                    hourTime = null;
                }

                ThermalHeatEvent heatEvent = map.get(event);
                setResultJsonBaseHeat(heatEvent);
                setResultJsonChildrenHeatInfo(hourTime, faultTreeInfo.getReasons(event), heatEvent);

            }
        }
        // The day is added as a separate ThermalResultJson built by getResultJson, not as the
        // working object that startNewOneDay resets.
        ThermalDiagnosisResult.getInstance().addDetectionResultJson(getResultJson());
    }


}
