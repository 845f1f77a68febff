/*
 * Diagnoses background power use by running the fault tree engine with this object as its
 * listener, then turning stored power reports into diagnosis output. diagnose starts the engine.
 * onGetStampEvents parses stamped event logs into DiagnoseReport objects, drops expired ones,
 * swaps package names for app labels, flags apps over their current threshold and reads the
 * auto-brightness setting. onGetDiagnosisData serializes the kept reports into chart data and
 * attaches a brightness repair offer. The reports field carries state from the stamp-event
 * callback to the diagnosis-data callback, and the static context is set only when the singleton
 * is constructed.
 */
package com.oplus.postmanservice.power.background.service;

import android.content.Context;

import com.google.gson.stream.JsonWriter;
import com.oplus.postmanservice.common.constant.RepairItem;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.ChartData;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisDataUtils;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.detect.result.RepairInfo;
import com.oplus.postmanservice.faulttree.FaultTreeEngine;
import com.oplus.postmanservice.faulttree.FaultTreeListener;
import com.oplus.postmanservice.faulttree.bean.FaultTreeInfo;
import com.oplus.postmanservice.power.R;
import com.oplus.postmanservice.power.background.configuration.PowerMonitorThreshold;
import com.oplus.postmanservice.power.background.report.DiagnoseReport;
import com.oplus.postmanservice.power.background.report.DiagnoseReportTypeAdapter;
import com.oplus.postmanservice.power.utils.ApplicationLabelCache;
import com.oplus.wrapper.os.UserHandle;
import com.oplus.wrapper.provider.Settings;

import java.io.IOException;
import java.io.StringWriter;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DiagnoseService implements FaultTreeListener {

    /**
     * Static so that the static createBrightnessRepairInfo can load strings; only the constructor
     * assigns it, so an instance must exist before that method is called.
     */
    public static Context context;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile DiagnoseService instance;
    public final PowerMonitorThreshold threshold = PowerMonitorThreshold.getInstance();
    /**
     * Reports kept by the latest handled onGetStampEvents call; while this is null,
     * onGetDiagnosisData reports a normal result instead of a chart.
     */
    public List<DiagnoseReport> reports;

    public DiagnoseService() {
        context = ContextUtils.getContext();
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both passed the first check from each building one.
     */
    public static DiagnoseService getInstance() {
        if (instance == null) {
            synchronized (DiagnoseService.class) {
                if (instance == null) {
                    instance = new DiagnoseService();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a manual, non-automatic repair offer identified by repairNo, whose name, description
     * and action label come from string resources through the static context.
     */
    public static RepairInfo createBrightnessRepairInfo(String repairNo) {
        RepairInfo repairInfo = new RepairInfo();
        repairInfo.setRepairNo(repairNo);
        repairInfo.setRepairType(1);
        repairInfo.setAuto(false);
        repairInfo.setRepairName(context.getString(R.string.enable_automatic_brightness_adjustment));
        repairInfo.setRepairDes(context.getString(R.string.enable_automatic_brightness_adjustment_note));
        repairInfo.setActionLabel(context.getString(
                com.oplus.postmanservice.detectrepair.common.R.string.enable));
        return repairInfo;
    }

    public void diagnose(String diagnoseItem, DiagnosisData diagnoseData) {
        // The engine calls back into this object through the FaultTreeListener methods below.
        FaultTreeEngine faultTreeEngine = FaultTreeEngine.obtain();
        faultTreeEngine.detectInto(diagnoseItem, diagnoseData, this);
    }

    /**
     * Rebuilds each usage map with the cached display label as key instead of the package name,
     * for the whole-report maps and for every hourly report. Packages that resolve to the same
     * label collapse into one key, keeping the value put last in HashMap iteration order.
     */
    public final void replaceAppLabels(DiagnoseReport report) {
        ApplicationLabelCache cache = ApplicationLabelCache.getInstance();
        Map<String, Float> cellTopAppsUsage = new HashMap<>();
        for (final Map.Entry<String, Float> entry : report.mTopAppsUsage.entrySet()) {
            String name = entry.getKey();
            Float value = entry.getValue();
            cellTopAppsUsage.put(cache.getLabel(name), value);
        }
        report.mTopAppsUsage = cellTopAppsUsage;

        Map<String, Double> avgTopAppsUsage = new HashMap<>();
        for (final Map.Entry<String, Double> entry : report.mTopAppsCurrent.entrySet()) {
            String name = entry.getKey();
            Double value = entry.getValue();
            avgTopAppsUsage.put(cache.getLabel(name), value);
        }
        report.mTopAppsCurrent = avgTopAppsUsage;

        Map<String, Long> appTraffic = new HashMap<>();
        for (final Map.Entry<String, Long> entry : report.mAppTraffic.entrySet()) {
            String name = entry.getKey();
            Long value = entry.getValue();
            appTraffic.put(cache.getLabel(name), value);
        }
        report.mAppTraffic = appTraffic;

        for (DiagnoseReport.HourReport hourReport : report.mHoursReport) {
            Map<String, Float> hourTopAppsUsage = new HashMap<>();
            // The hourly fields are cast to typed maps before iterating.
            for (final Map.Entry<String, Float> entry
                    : ((Map<String, Float>) hourReport.topAppsUsage).entrySet()) {
                String name = entry.getKey();
                Float value = entry.getValue();
                hourTopAppsUsage.put(cache.getLabel(name), value);
            }
            hourReport.topAppsUsage = hourTopAppsUsage;

            Map<String, Double> hourTopAppsCurrent = new HashMap<>();
            for (final Map.Entry<String, Double> entry
                    : ((Map<String, Double>) hourReport.topAppsCurrent).entrySet()) {
                String name = entry.getKey();
                Double value = entry.getValue();
                hourTopAppsCurrent.put(cache.getLabel(name), value);
            }
            hourReport.topAppsCurrent = hourTopAppsCurrent;
        }
    }

    @Override
    public void onGetDiagnosisData(DiagnosisData data, FaultTreeInfo info) {
        // A non-null reports list takes this branch even when it is empty, and then yields a chart
        // holding an empty JSON array.
        if (reports != null) {
            StringWriter stringWriter = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(stringWriter);
            try {
                jsonWriter.beginArray();
                for (DiagnoseReport report : reports) {
                    // Each report is written as one element of the array, and a fresh adapter is
                    // created for every report.
                    new DiagnoseReportTypeAdapter().writeFormatted(jsonWriter, report);
                }
                jsonWriter.endArray();
            } catch (IOException e) {
                Log.i("DiagnoseService", "onGetDiagnosisData error:", e);
            }
            ChartData chartData = new ChartData();
            // The chart is keyed by the fault tree's diagnosis id.
            chartData.setChartId(info.getDiagnosisId());
            chartData.setChartData(stringWriter.toString());
            data.addChartData(chartData);

            // Only errors whose repair list equals the brightness mode item get the
            // auto-brightness repair offer.
            for (ErrorData errorData : data.getErrors()) {
                if (errorData.getRepairList().equals(RepairItem.SYSTEM_SCREEN_BRIGHTNESS_MODE)) {
                    errorData.addRepairInfo(createBrightnessRepairInfo(RepairItem.SYSTEM_SCREEN_BRIGHTNESS_MODE));
                }
            }
        } else {
            // Without reports, the item is marked normal and given a single error entry numbered
            // t3.
            data.setItemNo(info.getDiagnosisId());
            data.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
            ErrorData errorData = new ErrorData();
            errorData.setErrorNo("t3");
            data.addErrorData(errorData);
        }
    }

    @Override
    public void onGetStampEvents(String moduleId, HashMap stampEvents) {
        // Only events of module 040101 are handled; other modules are ignored.
        if ("040101".equals(moduleId)) {
            List<StampEvent> events = (List<StampEvent>) stampEvents.get("040101");
            // A missing list returns early and leaves reports from any earlier call in place.
            if (events == null) {
                return;
            }
            Iterator<StampEvent> iterator = events.iterator();
            // Reports are rebuilt from scratch on each handled call.
            reports = new ArrayList<>();
            while (iterator.hasNext()) {
                StampEvent event = iterator.next();
                String json = event.getLogMap();
                // Before parsing, the log string loses its first 14 and last 2 characters and
                // every backslash. For a 100-character string that is substring(14, 98), so the
                // string must be at least 16 characters long.
                int head = 14;
                DiagnoseReport extraInfo = DiagnoseReport.parseDiagnoseReport(
                        json.substring(head, json.length() - 2).replace("\\", ""));
                // Entries that fail to parse are skipped but stay in the event list.
                if (extraInfo == null) {
                    continue;
                }
                // Reports whose begin time is older than the retention window are removed from the
                // caller's event list itself, not just left out of reports.
                Duration duration = Duration.between(extraInfo.mBeginTime, LocalDateTime.now());
                if (duration.toMillis() > PowerMonitorThreshold.getInstance().retentionMillis) {
                    iterator.remove();
                    continue;
                }
                replaceAppLabels(extraInfo);
                // Added before the error apps are set; later changes to extraInfo still show in
                // reports because the list holds the same object.
                reports.add(extraInfo);
                List<String> errorApps = new ArrayList<>();
                for (final Map.Entry<String, Double> topAppsCurrent : extraInfo.mTopAppsCurrent.entrySet()) {
                    String appkey = topAppsCurrent.getKey();
                    Double appValue = topAppsCurrent.getValue();
                    // An app's own threshold overrides the global high-current threshold. The
                    // comparison is strict: with a threshold of 300.0, an app at 300.0 is not
                    // flagged but one at 300.1 is.
                    if (threshold.appThresholds.containsKey(appkey)) {
                        Double appThreshold = (Double) threshold.appThresholds.get(appkey);
                        if (appValue > appThreshold) {
                            errorApps.add(appkey);
                        }
                    } else {
                        if (appValue > threshold.highCurrentThreshold) {
                            errorApps.add(appkey);
                        }
                    }
                }
                try {
                    // True only when the setting reads 1; a missing setting defaults to 0 and
                    // gives false, and a failed query leaves the field as parsed.
                    extraInfo.mScreenBrightnessMode =
                        1 == Settings.System.getIntForUser(ContextUtils.getContext().getContentResolver(),
                        "screen_brightness_mode", 0,
                        UserHandle.USER_CURRENT);
                } catch (Exception e) {
                    android.util.Log.e("DiagnoseService",
                        "Switch status query error: DiagnoseService" + e);
                }
                extraInfo.mHasErrorTopApps = errorApps.size() > 0;
                extraInfo.mErrorTopApps = errorApps;
                // The event's log map is replaced by the re-serialized report, which now carries
                // the labels, error apps and brightness flag.
                event.setLogMap(extraInfo.toJson());
            }
        }
    }

    @Override
    public DiagnosisData onLocalDetect(String diagnoseItem) {
        return DiagnosisDataUtils.createDiagnosisData(diagnoseItem);
    }
}
