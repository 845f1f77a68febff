/*
 * Turns power-monitor reports into diagnosis results for item "040101" and is shared as a lazily
 * created singleton. diagnose checks one report and takes one of two paths. When the consumption
 * level is over its threshold, it compares currents, traffic and per-app currents with
 * PowerMonitorThreshold values. Otherwise, for "v4.0" reports, it maps codes found in the reason
 * string to error numbers. diagnoseHistory refreshes the thresholds and runs diagnose over each
 * stored report that has not expired and is not blacklisted. It merges the errors into one result
 * and serializes the kept reports as a JSON array for the chart.
 */
package com.oplus.postmanservice.diagnosisengine.diagnoseservice;

import com.google.gson.stream.JsonWriter;
import com.oplus.postmanservice.diagnosisengine.diagnoseconfiguration.PowerMonitorThreshold;
import com.oplus.postmanservice.diagnosisengine.diagnosereport.DiagnoseReport;
import com.oplus.postmanservice.diagnosisengine.diagnosereport.DiagnoseReportDepositary;
import com.oplus.postmanservice.diagnosisengine.diagnosereport.DiagnoseReportTypeAdapter;
import com.oplus.postmanservice.diagnosisengine.resultdata.ChartData;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.common.utils.Log;

import java.io.IOException;
import java.io.StringWriter;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DiagnoseService {

    /**
     * Result codes are stored as strings in DiagnosisData; the methods here set only the normal
     * and abnormal values.
     */
    public static final String DIAG_RESULT_NORMAL = "0";
    public static final String DIAG_RESULT_ABNORMAL = "1";
    public static final String DIAG_RESULT_NOT_SUPPORT = "2";
    public static final String DIAG_RESULT_ABNORMAL_INTERRUPT = "3";
    // 4维参考性结果，通过这个数据，无法10分万或者百分之多少说明问题
    public static final String DIAG_RESULT_FOR_REFERENCE_ONLY = "4";


    /**
     * The field is volatile so the double-checked locking in getInstance never hands another
     * thread a partly constructed instance.
     */
    private static volatile DiagnoseService sInstance;
    /**
     * This is 1073741824 bytes, used as the divisor that expresses Wi-Fi traffic in gigabyte units
     * for the error parameter.
     */
    public static final int ONE_GIGA_BYTE = 1024 * 1024 * 1024;

    private static String TAG = "DiagnoseService";

    /**
     * The constructor takes this threshold snapshot, and diagnoseHistory replaces it; diagnose
     * reads whichever snapshot is current.
     */
    private PowerMonitorThreshold mThreshold;

    private DiagnoseService() {
        mThreshold = PowerMonitorThreshold.getInstance();
    }

    /**
     * Double-checked locking: only the first callers that see null take the lock, and the second
     * null test stops a second construction.
     */
    public static DiagnoseService getInstance() {
        if (sInstance == null) {
            synchronized (DiagnoseService.class) {
                if (sInstance == null) {
                    sInstance = new DiagnoseService();
                }
            }
        }
        return sInstance;
    }

    /**
     * The result starts as normal, and every matching check appends its own ErrorData and sets it
     * to abnormal, which is never reverted. Because the checks are independent, one report can
     * yield several errors, including repeats of the same error number. A report that takes
     * neither branch keeps its normal result with no errors, but still gets chart data.
     */
    public DiagnosisData diagnose(DiagnoseReport report) {
        DiagnosisData data = new DiagnosisData();
        data.setItemNo("040101");
        data.setDiagnosisResult(DIAG_RESULT_NORMAL);

        // 待机电流异常
        if (report.mPowerConsumptionLevel > mThreshold.powerConsumptionThreshold) {
            // The standby error number comes from getStandbyErrorNo; for example, code 12 becomes
            // "t04010102".
            if (report.mScreenOffCurrent > mThreshold.standbyCurrentThreshold) {
                ErrorData errorData = new ErrorData();
                errorData.setErrorNo(getStandbyErrorNo(report.mStandbyErrorCode));
                data.addErrorData(errorData);
                data.setDiagnosisResult(DIAG_RESULT_ABNORMAL);
            }
            // 根据bright比例判断手机是不是亮屏时间比较大，并且耗电等级过高
            if (report.mScreenOnCurrent > mThreshold.screenOnCurrentThreshold) {
                // This computes the share of "bright" time among all brightness durations. For
                // example, bright 30 with others summing to 70 gives a total of 100 and a ratio of
                // 0.3, which is compared with highlightRateThreshold.
                double total = 0d;
                for (Map.Entry<String, Float> entry : report.mBrightnessDuration.entrySet()) {
                    total += entry.getValue();
                }
                if (report.mBrightnessDuration.get("bright") / total > mThreshold.highlightRateThreshold) {

                    ErrorData errorData = new ErrorData();
                    errorData.setErrorNo("t04010135");
                    data.addErrorData(errorData);
                    data.setDiagnosisResult(DIAG_RESULT_ABNORMAL);
                }
            }

            if (report.mTotalWifiTraffic > mThreshold.wifiTrafficThreshold) {
                ErrorData errorData = new ErrorData();
                errorData.setErrorNo("t04010144");
                // The parameter is the traffic divided by ONE_GIGA_BYTE and formatted with %s, so
                // its rounding follows the numeric type of mTotalWifiTraffic.
                errorData.setParams(new String[]{String.format("%s", report.mTotalWifiTraffic / ONE_GIGA_BYTE)});
                data.addErrorData(errorData);
                data.setDiagnosisResult(DIAG_RESULT_ABNORMAL);
            }

            if (report.mTotalMobileTraffic > mThreshold.mobileTrafficThreshold) {
                ErrorData errorData = new ErrorData();
                errorData.setErrorNo("t04010143");
                data.addErrorData(errorData);
                data.setDiagnosisResult(DIAG_RESULT_ABNORMAL);
            }

            // An app listed in appCurrentThreshold is held to its own limit, and any other app to
            // generalAppCurrentThreshold. For example, app A at 120 with its own limit of 100 is
            // flagged even if the general limit is higher. Each flagged app adds a separate
            // t04010145 error that carries its package name.
            for (Map.Entry<String, Double> entry : report.mTopAppsCurrent.entrySet()) {
                String packageName = entry.getKey();
                Double current = entry.getValue();
                if (mThreshold.appCurrentThreshold.containsKey(packageName)) {
                    Double threshold = mThreshold.appCurrentThreshold.get(packageName);
                    if (current > threshold) {

                        ErrorData errorData = new ErrorData();
                        errorData.setErrorNo("t04010145");
                        errorData.setParams(new String[]{packageName});
                        data.addErrorData(errorData);
                        data.setDiagnosisResult(DIAG_RESULT_ABNORMAL);
                    }
                } else {
                    if (current > mThreshold.generalAppCurrentThreshold) {

                        ErrorData errorData = new ErrorData();
                        errorData.setErrorNo("t04010145");
                        errorData.setParams(new String[]{packageName});
                        data.addErrorData(errorData);
                        data.setDiagnosisResult(DIAG_RESULT_ABNORMAL);
                    }
                }
            }
        } else if ("v4.0".equals(report.mVersion)) {
            //非v1.0版本的reason还是存在，兼容新的版本上报
            if (report.mStandbyErrorCode > 0) {
                // In the v4.0 branch, a positive standby code is reported without any current or
                // threshold comparison.
                ErrorData errorData = new ErrorData();
                errorData.setErrorNo(getStandbyErrorNo(report.mStandbyErrorCode));
                data.addErrorData(errorData);
                data.setDiagnosisResult(DIAG_RESULT_ABNORMAL);
            }
            //Kernel Network activity
            if (report.mReason.contains("300")) {
                // Each reason test is a substring match on the whole reason string, so a code is
                // found wherever it appears in the comma-separated list.
                ErrorData errorData = new ErrorData();
                errorData.setErrorNo("t04010149");
                data.addErrorData(errorData);
                data.setDiagnosisResult(DIAG_RESULT_ABNORMAL);
            }
            //Kernel NMI
            if (report.mReason.contains("302")) {
                ErrorData errorData = new ErrorData();
                errorData.setErrorNo("t04010132");
                data.addErrorData(errorData);
                data.setDiagnosisResult(DIAG_RESULT_ABNORMAL);
            }
            //App current high, first extra is the app
            if (report.mReason.contains("10110")) {
                ErrorData errorData = new ErrorData();
                errorData.setErrorNo("t04010145");
                String[] reasons = report.mReason.split(",");
                // String.split never returns null, and on an empty extra string it returns one
                // empty element, so the parameter then becomes "".
                String[] extras = report.mExtra.split(",");
                if (extras != null && extras.length > 0) {
                    errorData.setParams(new String[]{extras[0].trim()});
                }
                data.addErrorData(errorData);
                data.setDiagnosisResult(DIAG_RESULT_ABNORMAL);
            }
            //wakelock active
            if (report.mReason.contains("10101")) {
                ErrorData errorData = new ErrorData();
                errorData.setErrorNo("t04010136");
                data.addErrorData(errorData);
                data.setDiagnosisResult(DIAG_RESULT_ABNORMAL);
            }
            //alram too many
            if (report.mReason.contains("10102")) {
                ErrorData errorData = new ErrorData();
                errorData.setErrorNo("t04010137");
                data.addErrorData(errorData);
                data.setDiagnosisResult(DIAG_RESULT_ABNORMAL);
            }
            //GPS high
            if (report.mReason.contains("10105")) {
                ErrorData errorData = new ErrorData();
                errorData.setErrorNo("t04010140");
                data.addErrorData(errorData);
                data.setDiagnosisResult(DIAG_RESULT_ABNORMAL);
            }
            //Mobile Traffic & Network activity
            if (report.mReason.contains("10108")) {
                ErrorData errorData = new ErrorData();
                errorData.setErrorNo("t04010143");
                data.addErrorData(errorData);
                data.setDiagnosisResult(DIAG_RESULT_ABNORMAL);
            }


            //Wifi network activity
            if (report.mReason.contains("10109")) {
                ErrorData errorData = new ErrorData();
                errorData.setErrorNo("t04010144");
                // The Wi-Fi parameter is picked from the extras by position. If "10110" appears
                // among the reasons (scanned only as far as the shorter array), the second extra
                // is used, otherwise the first. For example, reasons "10110,10109" with extras "a,
                // b" give "b". With a single extra and "10110" present, j is 1 and no parameter is
                // set.
                String[] reasons = report.mReason.split(",");
                String[] extras = report.mExtra.split(",");
                if(reasons != null && extras != null
                        && reasons.length > 0
                        && extras.length > 0){
                    int j = 0;
                    for (int i = 0; i < reasons.length && i < extras.length; i++) {
                        if("10110".equals(reasons[i].trim())){
                            j = 1;
                            break;
                        } else {
                            j = 0;
                        }
                    }
                    if (j < extras.length) {
                        errorData.setParams(new String[]{extras[j].trim()});
                    }
                }
                data.addErrorData(errorData);
                data.setDiagnosisResult(DIAG_RESULT_ABNORMAL);
            }

        }

        // The chart id matches the item number, and the chart payload is the report's own string
        // form.
        ChartData chartData = new ChartData();
        chartData.setChartId("040101");
        chartData.setChartData(report.toString());
        data.addChartData(chartData);

        return data;
    }

    /**
     * Always returns a one-element list, whose result is abnormal if any kept report diagnosed as
     * abnormal.
     */
    public List<DiagnosisData> diagnoseHistory() {
        // Re-reading the singleton lets diagnose, called below, use the current threshold values.
        mThreshold = PowerMonitorThreshold.getInstance();
        List<DiagnosisData> list = new ArrayList<>();
        // An empty store yields a normal result with the single error "t3" and no chart data.
        if (DiagnoseReportDepositary.getInstance().getData().size() == 0) {
            DiagnosisData data = new DiagnosisData();
            data.setItemNo("040101");
            data.setDiagnosisResult(DiagnoseService.DIAG_RESULT_NORMAL);
            ErrorData errorData = new ErrorData();
            errorData.setErrorNo("t3");
            data.addErrorData(errorData);
            list.add(data);
            return list;
        }
        DiagnosisData data = new DiagnosisData();
        StringWriter stringWriter = new StringWriter();
        // The JSON array is written into stringWriter, which is read only after endArray, or after
        // an exception, to build the chart data.
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        data.setItemNo("040101");
        data.setDiagnosisResult(DiagnoseService.DIAG_RESULT_NORMAL);
        try {
            jsonWriter.beginArray();
            for (DiagnoseReport r : DiagnoseReportDepositary.getInstance().getData()) {
                // A report is skipped when its age in milliseconds exceeds mDataExpiredTime. For
                // example, with 86,400,000 a report that began 25 hours ago is dropped.
                if (Duration.between(r.mBeginTime, LocalDateTime.now())
                        .toMillis() > PowerMonitorThreshold.getInstance().mDataExpiredTime) {
                    Log.d(TAG, "Report(" + r.mOtaVersion + " " + r.mBeginTime + ") expired time.");
                    continue;
                }
                // Blacklisted and expired reports add neither errors nor JSON entries.
                if (PowerMonitorThreshold.getInstance().mBlackVersionList.contains(r.mOtaVersion)) {
                    Log.d(TAG, "Report(" + r.mOtaVersion + " " + r.mBeginTime + ") is in blacklist.");
                    continue;
                }
                // The errors of the kept reports are appended in the order the store returns the
                // reports.
                DiagnosisData d = diagnose(r);
                if (d.getDiagnosisResult().equals(DIAG_RESULT_ABNORMAL)) {
                    data.setDiagnosisResult(DIAG_RESULT_ABNORMAL);
                }
                List<ErrorData> errorDataList = d.getErrors();
                if (errorDataList != null && errorDataList.size() != 0) {
                    errorDataList.forEach(error -> data.addErrorData(error));
                }
                // A new adapter writes each kept report in its display form as one array element.
                new DiagnoseReportTypeAdapter().writeForShow(jsonWriter, r);
            }
            jsonWriter.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ChartData chartData = new ChartData();
        chartData.setChartId("040101");
        chartData.setChartData(stringWriter.toString());
        data.addChartData(chartData);
        list.add(data);
        return list;
    }

    /**
     * Fixed mapping from standby codes to error numbers. 99 and 999 share a number, as do 122 and
     * 160. 30 maps to an empty string, and any unlisted code maps to "t04010134"; for example,
     * 1411 gives "t04010105".
     */
    private String getStandbyErrorNo(int code) {
        String errorNo = "";
        switch (code) {
            case 11:
                errorNo = "t04010101";
                break;
            case 12:
                errorNo = "t04010102";
                break;
            case 13:
                errorNo = "t04010103";
                break;
            case 14:
                errorNo = "t04010118";
                break;
            case 15:
                errorNo = "t04010119";
                break;
            case 21:
                errorNo = "t04010113";
                break;
            case 22:
                errorNo = "t04010114";
                break;
            case 23:
                errorNo = "t04010115";
                break;
            case 24:
                errorNo = "t04010116";
                break;
            case 110:
                errorNo = "t04010107";
                break;
            case 120:
                errorNo = "t04010104";
                break;
            case 130:
                errorNo = "t04010110";
                break;
            case 140:
                errorNo = "t04010117";
                break;
            case 142:
                errorNo = "t04010121";
                break;
            case 150:
                errorNo = "t04010120";
                break;
            case 160:
                errorNo = "t04010108";
                break;
            case 170:
                errorNo = "t04010123";
                break;
            case 180:
                errorNo = "t04010111";
                break;
            case 190:
                errorNo = "t04010124";
                break;
            case 30:
                errorNo = "";
                break;
            case 99:
            case 999:
                errorNo = "t04010127";
                break;
            case 1:
                errorNo = "t04010128";
                break;
            case 2:
                errorNo = "t04010129";
                break;
            case 4:
                errorNo = "t04010130";
                break;
            case 122:
                errorNo = "t04010108";
                break;
            case 7:
                errorNo = "t04020102";
                break;
            case 1410:
                errorNo = "t04010106";
                break;
            case 1411:
                errorNo = "t04010105";
                break;
            case 1412:
                errorNo = "t04010109";
                break;
            case 1413:
                errorNo = "t04010112";
                break;
            default:
                errorNo = "t04010134";
                break;
        }
        return errorNo;
    }
}
