/*
 * Turns recorded stamp events for app install, uninstall, crash and ANR items into a JSON list
 * with one ThirdPartDiagnosisData per recognised id given to run, and hands that JSON to
 * onDetectComplete. Install and uninstall items chart every event whose installer is not one of
 * three excluded store packages, and they always report result "0". Crash and ANR items group
 * events first by day, then by package name plus a normalised exception reason. Only groups of at
 * least three events, on days with at least three events, become chart rows and turn the result
 * into "1". Each item carries one ChartsBean and at most one ErrorData, whose single parameter is
 * the number of charted rows.
 */
package com.oplus.postmanservice.diagnosisengine;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.oplus.postmanservice.diagnosisengine.entity.AppCrashAndAnrData;
import com.oplus.postmanservice.diagnosisengine.entity.ChartData;
import com.oplus.postmanservice.diagnosisengine.entity.ChartsBean;
import com.oplus.postmanservice.diagnosisengine.entity.Diagnosis;
import com.oplus.postmanservice.thirdparty.entity.PackageInstallData;
import com.oplus.postmanservice.diagnosisengine.entity.ThirdPartDiagnosisData;
import com.oplus.postmanservice.diagnosisengine.entity.TimeUtils;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.diagnosisengine.utils.StampDbHelper;
import com.oplus.postmanservice.common.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThirdPartyDetection extends BaseDetection {
    private static final String TAG = "ThirdPartyDetection";
    /**
     * Event item ids that run dispatches on; any other id is ignored and adds nothing to the
     * output list.
     */
    private static final String INSTALL_APP = "020203";
    private static final String UNINSTALL_APP = "020204";
    private static final String APP_CRASH = "020201";
    private static final String APP_ANR = "020202";
    private static final String DetectOK = "0";
    private static final String DetectFAIL = "1";
    /**
     * Threshold used twice in crash/ANR detection: once for events per day and once for events per
     * package-and-reason group.
     */
    private static final int MAX_ERROR_COUNT = 3;
    /**
     * Tags that pick the error number in getErrorsBean: the install tag derives it from the event
     * id, and the other two map to fixed codes.
     */
    private static final int INSTALL_TAG = 0;
    private static final int SELF_REASON_TAG = 1;
    private static final int OTHER_REASON_TAG = 2;

    private static final String SYSTEM_ENTRY = "01";

    /**
     * Installs or uninstalls made by these three installer packages are skipped entirely, so they
     * neither chart nor count.
     */
    private static final String INSTALLER_SOURCE_GAME_CENTER = "com.nearme.gamecenter";
    private static final String INSTALLER_SOURCE_GAME_CENTER_QUOTE =
            "com.oplus.appplatform";
    private static final String INSTALLER_SOURCE_HEYTAP_MARKET = "com.heytap.market";

    private static final String SELF_REASON = "02020144";
    private static final String OTHER_REASON = "02020101";


    private static final String BACKTRACE = "backtrace";
    private static final String SIGNAL = "signal";
    private static final String TIMESTAMP = "Timestamp";

    /**
     * The regex is backslash followed by n, which the regex engine reads as a newline, so split
     * cuts at real line breaks.
     */
    private static final String LINE = "\\n";

    public ThirdPartyDetection(Context context,
                               Handler callbackHandler) {
        super(context, callbackHandler);
    }

    public ThirdPartyDetection() {

    }


    /**
     * Entrance to execute detection process.
     *
     * @param itemNos list of detection ids.
     */
    @Override
    public void run(List<String> itemNos) {
        // Entries are added in the order of itemNos, and a repeated id produces a repeated entry.
        List<ThirdPartDiagnosisData> results = new ArrayList<>();
        Log.d(TAG,"ThirdParty start detect data!");
        for (String id : itemNos) {
            Log.d(TAG,"ThirdParty detect data eventId:" + id);
            if (TextUtils.equals(INSTALL_APP,id) || TextUtils.equals(UNINSTALL_APP,id)) {
                detectPackageInstaller(results,id);
            } else if (TextUtils.equals(APP_CRASH,id) || TextUtils.equals(APP_ANR,id)) {
                detectCrashAndAnr(results,id);
            }
        }
        Gson gson = new Gson();
        // An empty result list, for example when no id matched, still serialises and is reported
        // as "[]".
        String json = gson.toJson(results);
        onDetectComplete(json);
    }

    private void detectPackageInstaller(List<ThirdPartDiagnosisData> results, String eventId) {

        ThirdPartDiagnosisData item = new ThirdPartDiagnosisData();
        // Every list in the returned map is walked, so the map's keys do not affect the result.
        Map<String, List<StampEvent>> stamps = StampDbHelper.getStamps(eventId);

        Gson gson = new Gson();

        /*
          ThirdPartyDiagnosisData related parameters
         */
        item.setItemNo(eventId);
        List<ChartsBean> chartBeans = new ArrayList<>();
        List<ErrorData> errorBeans = new ArrayList<>();
        item.setCharts(chartBeans);
        item.setErrors(errorBeans);
        /***
         * ChartsBean related parameters
         */
        ChartsBean chartsBean = getChartsBean(eventId);

        List<ChartData> chartDatas = new ArrayList<ChartData>();
        chartBeans.add(chartsBean);
        chartsBean.setChartData(chartDatas);

        /**
         *  ChartData related parameters
         */
        ChartData chartData = new ChartData();

        String otaVersion = "";
        boolean needAddErrorBean = false;
        int count = 0;

        Log.d(TAG,"ThirdParty detect data eventId:" + eventId + " size= " + stamps.size());
        for (Map.Entry<String, List<StampEvent>> entry : stamps.entrySet()) {
            List<StampEvent> value = entry.getValue();
            for (StampEvent stampEvent : value) {
                PackageInstallData panelInfo = gson.fromJson(stampEvent.getLogMap(), PackageInstallData.class);
                if (TextUtils.isEmpty(otaVersion)) {
                    otaVersion = stampEvent.getOtaVersion();
                }

                String installerPackageName = panelInfo.getInstallerPackageName();
                // A skipped event neither sets needAddErrorBean nor increases count.
                if (TextUtils.equals(installerPackageName, INSTALLER_SOURCE_GAME_CENTER) ||
                        TextUtils.equals(installerPackageName, INSTALLER_SOURCE_HEYTAP_MARKET) ||
                        TextUtils.equals(installerPackageName, INSTALLER_SOURCE_GAME_CENTER_QUOTE)) {
                    continue;
                }

                /***
                 *
                 * chartData related JSON
                 */
                chartData = getChartData(stampEvent, panelInfo.getVersionName(),panelInfo.getPackageLabel());
                // Only install events record which installer was used; uninstall rows leave that
                // field unset.
                if (TextUtils.equals(INSTALL_APP, eventId)) {
                    chartData.setInstallerPackageName(installerPackageName);
                }
                chartDatas.add(chartData);
                count += 1;
                needAddErrorBean = true;
            }
        }
        /***
         *  ErrorBean related JSON
         */
        if (needAddErrorBean) {
            // The error number is the event id plus "01", e.g. "020203" gives "02020301". Four
            // non-excluded installs give params ["4"].
            errorBeans.add(getErrorsBean(eventId, count, INSTALL_TAG));
        }
        // The result stays "0" even when an error entry was added above.
        item.setDiagResult(DetectOK);

        results.add(item);
    }


    private ChartsBean getChartsBean(String eventId) {
        ChartsBean chartsBean = new ChartsBean();
        chartsBean.setChartVersion("V0.1");
        chartsBean.setChartType(SYSTEM_ENTRY);
        chartsBean.setChartId(eventId);
        return chartsBean;
    }

    private ChartData getChartData(StampEvent stampEvent, String packageVersion,
                                   String packageLabel) {
        ChartData chartData = new ChartData();
        chartData.setDate(stampEvent.getDayNo());
        // The stamp's timestamp must be a decimal long string; otherwise Long.parseLong throws
        // NumberFormatException out of run.
        chartData.setTime(TimeUtils.longToDate(Long.parseLong(stampEvent.getTimeStamp())));
        chartData.setSystem_version(stampEvent.getOtaVersion());
        chartData.setPackageVersion(packageVersion);
        chartData.setPackageLabel(packageLabel);
        return chartData;
    }

    private ErrorData getErrorsBean(String eventId, int count, int tag) {
        ErrorData errorData = new ErrorData();

        // Any tag other than the three constants leaves the error number unset; only the count
        // parameter is filled.
        switch (tag) {
            case INSTALL_TAG:
                errorData.setErrorNo(eventId + SYSTEM_ENTRY);
                break;
            case SELF_REASON_TAG:
                errorData.setErrorNo(SELF_REASON);
                break;
            case OTHER_REASON_TAG:
                errorData.setErrorNo(OTHER_REASON);
                break;
            default:
                break;
        }
        String[] params = new String[]{String.valueOf(count)};
        errorData.setParams(params);
        return errorData;
    }

    /**
     * Builds the crash or ANR entry. It buckets events by dayNo, then within each qualifying day
     * by package name plus normalised reason, and charts only groups reaching MAX_ERROR_COUNT.
     */
    private void detectCrashAndAnr(List<ThirdPartDiagnosisData> results, String eventId) {
        ThirdPartDiagnosisData item = new ThirdPartDiagnosisData();
        Map<String, List<StampEvent>> stamps = StampDbHelper.getStamps(eventId);

        Gson gson = new Gson();

        /*
          ThirdPartyDiagnosisData related parameters
         */
        item.setItemNo(eventId);
        List<ChartsBean> chartBeans = new ArrayList<>();
        List<ErrorData> errorBeans = new ArrayList<>();
        item.setCharts(chartBeans);
        item.setErrors(errorBeans);
        /**
         * ChartsBean related parameters
         */
        ChartsBean chartsBean = getChartsBean(eventId);

        List<ChartData> chartDatas = new ArrayList<ChartData>();
        chartBeans.add(chartsBean);
        chartsBean.setChartData(chartDatas);

        /**
         * 按事件的'dayno'字段将事件按日期分类
         */
        HashMap<String, List<StampEvent>> dayMap = new HashMap<>();
        HashMap<String, List<StampEvent>> keyEvents = null;

        // Merges all stamp lists into per-day lists keyed by dayNo. Events with a null dayNo share
        // one bucket, because HashMap accepts a null key.
        for (Map.Entry<String, List<StampEvent>> entry : stamps.entrySet()) {
            List<StampEvent> value = entry.getValue();
            for (StampEvent stampEvent : value) {
                String dayNo = stampEvent.getDayNo();
                List<StampEvent> listEventOfDay = dayMap.get(dayNo);
                if (listEventOfDay == null) {
                    listEventOfDay = new ArrayList<StampEvent>();
                    dayMap.put(dayNo, listEventOfDay);
                }
                listEventOfDay.add(stampEvent);
            }
        }

        /**
         * 根据packageName和exceptionReason进行二次分类、诊断
         */
        boolean needAddErrorBean = false;
        int count = 0;
        int selfReasonCount = 0;
        String otaVersion = "";

        if (keyEvents == null) {
            keyEvents = new HashMap<>();
        }

        for (Map.Entry<String, List<StampEvent>> entry : dayMap.entrySet()) {
            // keyEvents is reused for every day. Clearing it stops earlier days' groups from being
            // counted again under the current day.
            keyEvents.clear();
            List<StampEvent> stampEvents = entry.getValue();
            /**
             * 单个日期的事件数量少于MAX_ERROR_COUNT时跳过该日期
             */
            if (stampEvents.size() < MAX_ERROR_COUNT) {
                // Example: a day with two events is skipped even if both share a package and
                // reason.
                continue;
            }
            for (StampEvent stampEvent : stampEvents) {
                AppCrashAndAnrData panelInfo = gson.fromJson(stampEvent.getLogMap(), AppCrashAndAnrData.class);
                String packageLabel = panelInfo.getPackageName();
                String exceptionReason = panelInfo.getExceptionReason();
                // A null reason becomes "" before normalisation. Native crash reports are reduced
                // to their signal line, so reports that differ only in backtrace or timestamp land
                // in the same group.
                exceptionReason = exceptionReason == null ? "" : exceptionReason;
                exceptionReason = checkNativeCrashException(exceptionReason);

                // The key is the package name directly followed by the reason, with no separator,
                // e.g. "a.b" and "NPE" give "a.bNPE".
                StringBuilder keyBuilder = new StringBuilder(packageLabel);
                keyBuilder.append(exceptionReason);

                List<StampEvent> listEvent = keyEvents.get(keyBuilder.toString());
                if (listEvent == null) {
                    listEvent = new ArrayList<>();
                    keyEvents.put(keyBuilder.toString(), listEvent);
                }
                listEvent.add(stampEvent);
            }

            for (Map.Entry<String, List<StampEvent>> keyEntry : keyEvents.entrySet()) {
                List<StampEvent> value = keyEntry.getValue();
                // Example: a day with five events, three sharing package and reason and two
                // others, charts only the three and adds 3 to count.
                if (value.size() >= MAX_ERROR_COUNT) {
                    for (StampEvent stampEvent : value) {

                        // The log is parsed again for each charted event, because the grouping map
                        // stores raw StampEvents.
                        AppCrashAndAnrData panelInfo = gson.fromJson(stampEvent.getLogMap(), AppCrashAndAnrData.class);
                        ChartData chartData = getChartData(stampEvent, panelInfo.getPackageVersion(), panelInfo.getPackageLabel());
                        if (TextUtils.equals(APP_CRASH, eventId)) {
                            // Only crash rows get a reason code; ANR rows never increase
                            // selfReasonCount.
                            boolean selfReason = Diagnosis.diagnosis(panelInfo.getExceptionReason());
                            chartData.setExceptionReason(selfReason ? SELF_REASON : OTHER_REASON);
                            if (selfReason) {
                                selfReasonCount += 1;
                            }
                        }
                        chartDatas.add(chartData);
                        count += 1;
                        needAddErrorBean = true;

                    }
                }

                if (TextUtils.isEmpty(otaVersion)) {
                    otaVersion = value.get(0).getOtaVersion();
                }
            }
        }

        // The result is "0" unless at least one group qualified on some day.
        item.setDiagResult(DetectOK);
        if (needAddErrorBean) {
            item.setDiagResult(DetectFAIL);
            int tag = OTHER_REASON_TAG;
            // One self-reason row is enough for the whole item to be tagged self-reason. Example:
            // four rows with one self-reason give error "02020144" with params ["4"]. ANR failures
            // therefore always use "02020101".
            if (selfReasonCount > 0) {
                tag = SELF_REASON_TAG;
            }
            errorBeans.add(getErrorsBean(eventId, count, tag));
        }
        results.add(item);
    }

    /**
     * Runs only when the text contains "signal", "backtrace" and "Timestamp". It keeps the text
     * after the first "signal" up to the first "backtrace", then only its first line. Example:
     * "x\nsignal 11 (SIGSEGV)\nbacktrace:..." gives " 11 (SIGSEGV)". Any other text is returned
     * unchanged.
     */
    private String checkNativeCrashException(String exceptionReason) {

        if (exceptionReason.contains(SIGNAL)
                && exceptionReason.contains(BACKTRACE)
                && exceptionReason.contains(TIMESTAMP)) {
            String[] strings = exceptionReason.split(SIGNAL);
            String string = strings[1];
            exceptionReason = string.split(BACKTRACE)[0];
            String[] s = exceptionReason.split(LINE);
            exceptionReason = s[0];
        }
        return exceptionReason + "";
    }


    @Override
    public String getVersionName() {
        return "1.0.0";
    }
}
