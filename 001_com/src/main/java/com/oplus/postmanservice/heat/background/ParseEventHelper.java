/*
 * Turns semicolon-separated "key:value" heat detail strings into ThermalHeatEvent fields, then
 * derives advice codes from those fields. parseHeatDetail looks up each segment in the static
 * HEAT_DETAIL table of setters. Later, getDetectionAdvices reads the stored strings back as
 * numbers through parseThermalHeatEvent, tests them against the two limits, and maps each heat
 * reason code to further advice codes. Each advice code it returns also goes to the list from the
 * ThermalDiagnosisResult singleton as an ErrorData, except the second charging advice added for
 * reason "1".
 */
package com.oplus.postmanservice.heat.background;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.heat.background.ThermalJsonClass.HeatDiagnosisContants;
import com.tencent.shadow.core.runtime.PackageManagerInvokeRedirect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseEventHelper {
    private static final String TAG = "ParseEventHelper";
    /**
     * Maps a segment key to the setter that stores that segment's value. It is filled once in the
     * static block and only read after that.
     */
    private static final Map<String, Function> HEAT_DETAIL = new HashMap<>();
    /**
     * Applied to the flashlight ratio, to the sum of the 2G and 3G ratios, and to the five usage
     * ratios in addUsingStateError.
     */
    private static final int RADIO_TIME_ERROR_LIMIT = 60; //射频时间异常阈值，60%
    private static final int BACKLIGHT_ERROR_LIMIT = 1400; //背光异常阈值

    /**
     * Receives the whole segment split on ':', so index 0 holds the key text and index 1 the
     * value; any further pieces are ignored.
     */
    public interface Function {
        void applyDetail(ThermalHeatEvent thermalHeatEvent, String[] detailValues);
    }

    static {
        HEAT_DETAIL.put("flashlightTimeRatio", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmFlashlightTimeRatio(detailValues[1]);
        });

        HEAT_DETAIL.put("backlight", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmBlackLight(detailValues[1]);
        });

        HEAT_DETAIL.put("gpsTimeRatio", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmGpsTimeRatio(detailValues[1]);
        });

        HEAT_DETAIL.put("syncTimeRatio", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmSyncTimeRatio(detailValues[1]);
        });

        HEAT_DETAIL.put("jobTimeRatio", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmJobTimeRatio(detailValues[1]);
        });

        HEAT_DETAIL.put("phoneOnTimeRatio", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmPhoneOnTimeRatio(detailValues[1]);
        });

        HEAT_DETAIL.put("cameraTimeRatio", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmCameraTimeRatio(detailValues[1]);
        });

        HEAT_DETAIL.put("2GTimeRatio", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setM2GTimeRatio(detailValues[1]);
        });

        HEAT_DETAIL.put("3GTimeRatio", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setM3GTimeRatio(detailValues[1]);
        });

        HEAT_DETAIL.put("heatReason", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmHeatReason(detailValues[1]);
        });

        HEAT_DETAIL.put("topcpuproc", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmCpuProc(detailValues[1]);
        });

        HEAT_DETAIL.put("phoneSignal", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmPhoneSignal(detailValues[1]);
        });

        HEAT_DETAIL.put("syncProcc", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmSyncProcc(detailValues[1]);
        });

        HEAT_DETAIL.put("foreProc", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmForeProc(detailValues[1]);
        });

        HEAT_DETAIL.put("gamespace_key10", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmGameResolved(detailValues[1]);
        });

        HEAT_DETAIL.put("gamespace_key8", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmGameQuality(detailValues[1]);
        });

        // Both this key and "gamespace_app_name" write the game name, so when both appear, the
        // segment parsed last decides the stored name.
        HEAT_DETAIL.put("mGameName", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmGameName(detailValues[1]);
        });

        HEAT_DETAIL.put("gamespace_performance_value", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmGamePerformanceValue(detailValues[1]);
        });

        HEAT_DETAIL.put("isScreenOn", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmIsScreenOn(detailValues[1]);
        });

        HEAT_DETAIL.put("gamespace_app_name", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmGameName(detailValues[1]);
        });

        HEAT_DETAIL.put("jobProc", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmJobProc(detailValues[1]);
        });

        HEAT_DETAIL.put("wifiTimeRatio", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmWifiRatio(detailValues[1]);
        });
        HEAT_DETAIL.put("heatTime", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmHeatTime(detailValues[1]);
        });

        HEAT_DETAIL.put("maxBatTemp", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmMaxBatTemp(detailValues[1]);
        });

        HEAT_DETAIL.put("maxPhoneTemp", (thermalHeatEvent, detailValues) -> {
            thermalHeatEvent.setmMaxPhoneTemp(detailValues[1]);
        });
    }

    /**
     * A null input only logs and returns, so the event keeps whatever values it already had. For
     * example, "backlight:1500;heatTime:30" stores "1500" through setmBlackLight and "30" through
     * setmHeatTime. A segment without a ':' yields fewer than two pieces and is skipped.
     */
    public static void parseHeatDetail(String phoneHeatMap, ThermalHeatEvent heatEvent) {
        if (phoneHeatMap == null) {
            com.oplus.postmanservice.common.utils.Log.d(TAG, "parseHeatDetail: phoneHeatMap == null");
            return;
        }
        String[] detail = phoneHeatMap.split(";");
        for (String value : detail) {
            String[] detailValue = value.split(":");
            if (detailValue.length >= 2) {
                for (String key : HEAT_DETAIL.keySet()) {
                    // The key is found by a substring test over the whole segment, including the
                    // text after the colon. Keys are tried in HashMap iteration order, which is
                    // unspecified, and only the first match is applied.
                    if (value.contains(key)) {
                        HEAT_DETAIL.get(key).applyDetail(heatEvent, detailValue);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns advice codes in the order they are found: threshold advices first, then one group
     * per entry of heatReasons in list order. Numeric fields that failed to parse stay at -1,
     * which is below every ratio and backlight limit, so they add no advice for those checks.
     */
    public static List<String> getDetectionAdvices(ThermalHeatEvent thermalEvent, List<String> heatReasons, Context context) {
        List<String> errorAdvice = new ArrayList<>();
        List<ErrorData> errorDataList = ThermalDiagnosisResult.getInstance().getErrorDataList();
        DetectionAdviceInfo info = parseThermalHeatEvent(thermalEvent);

        if (info.flashlightTimeRatio >= RADIO_TIME_ERROR_LIMIT) {
            errorAdvice.add(HeatDiagnosisContants.ADVICE_FLASHLIGHT);
        }
        if (info.backlight >= BACKLIGHT_ERROR_LIMIT) {
            errorAdvice.add(HeatDiagnosisContants.ADVICE_HIGH_BACKLIGHT);
        }
        if (info.phoneSignal <= 1) {
            errorAdvice.add(HeatDiagnosisContants.ADVICE_LOW_PHONE_SIGNAL);
        }
        // The two ratios are summed before the test. For example, 35 plus 30 gives 65, which is
        // over 60, even though neither ratio alone reaches the limit.
        if (info.mobile2GTimeRatio + info.mobile3GTimeRatio > RADIO_TIME_ERROR_LIMIT) {
            errorAdvice.add(HeatDiagnosisContants.ADVICE_LOW_NETWORK_SIGNAL);
        }
        // Must run before the reason loop, because it converts every code in errorAdvice at this
        // point into an ErrorData. Calling it later would repeat the reason codes the loop adds
        // itself.
        initErrorDataList(errorAdvice, errorDataList);

        // Ensures the charging advice is added at most once, whichever of reasons "1", "4" or "6"
        // comes first.
        boolean hasTopCpu = false;
        for (String value : heatReasons) {
            ErrorData errorData = new ErrorData();
            // Reason "1" adds two charging advice codes but records only the first as an
            // ErrorData.
            if (value.equals("1")) {
                if (!hasTopCpu) {
                    errorAdvice.add(HeatDiagnosisContants.ADVICE_PHONE_CHARGING);
                    errorAdvice.add(HeatDiagnosisContants.ADVICE_PHONE_CHARGING2);
                    errorData.setErrorNo(HeatDiagnosisContants.ADVICE_PHONE_CHARGING);
                    errorDataList.add(errorData);
                    hasTopCpu = true;
                }
            } else if (value.equals("2")) {
                com.oplus.postmanservice.common.utils.Log.d(TAG, "getDetectionAdvices: reason == 2");
            } else if (value.equals("3") || value.equals("4")) {
                if (!hasTopCpu && value.equals("4")) {
                    errorAdvice.add(HeatDiagnosisContants.ADVICE_PHONE_CHARGING);
                    errorData.setErrorNo(HeatDiagnosisContants.ADVICE_PHONE_CHARGING);
                    errorDataList.add(errorData);
                    hasTopCpu = true;
                }
                // A fresh ErrorData is needed here because the one above may already be in the
                // list with the charging code.
                errorData = new ErrorData();
                errorData.setErrorNo(HeatDiagnosisContants.ADVICE_HIGH_FOREPROC);
                // The label lookup can return null when no ApplicationInfo is found, and that null
                // then becomes the only parameter.
                String[] params = {getChineseNameByProc(thermalEvent.getmCpuProc(), context)};
                errorData.setParams(params);
                errorDataList.add(errorData);
                errorAdvice.add(HeatDiagnosisContants.ADVICE_HIGH_FOREPROC);
            } else if (value.equals("5") || value.equals("6")) {
                if (!hasTopCpu && value.equals("6")) {
                    errorAdvice.add(HeatDiagnosisContants.ADVICE_PHONE_CHARGING);
                    errorData.setErrorNo(HeatDiagnosisContants.ADVICE_PHONE_CHARGING);
                    errorDataList.add(errorData);
                    hasTopCpu = true;
                }
                errorData = new ErrorData();
                addUsingStateError(info, thermalEvent, errorAdvice, errorDataList, errorData);
            } else {
                addOtherStateError(value, thermalEvent, errorAdvice, errorDataList, errorData);
            }
        }

        return errorAdvice;
    }

    private static void initErrorDataList(List<String> errorAdvice, List<ErrorData> errorDataList) {
        for (int i = 0; i < errorAdvice.size(); i++) {
            ErrorData errorData = new ErrorData();
            errorData.setErrorNo(errorAdvice.get(i));
            errorDataList.add(errorData);
        }
    }

    /**
     * Codes that match no branch add nothing. Reasons "7" and "8" share one code, and so do "14"
     * and "15". Only reason "13" attaches a parameter, the top CPU process string.
     */
    private static void addOtherStateError(String reason, ThermalHeatEvent thermalEvent, List<String> errorDataNo, List<ErrorData> errorDataList, ErrorData errorData) {
        if (reason.equals("7") || reason.equals("8")) {
            errorDataNo.add("t04020113");
            errorData.setErrorNo("t04020113");
            errorDataList.add(errorData);
        } else if (reason.equals("9999")) {
            errorDataNo.add("t04020114");
            errorData.setErrorNo("t04020114");
            errorDataList.add(errorData);
        } else if (reason.equals("11")) {
            errorDataNo.add("t04020119");
            errorData.setErrorNo("t04020119");
            errorDataList.add(errorData);
        } else if (reason.equals("12")) {
            errorDataNo.add("t04020116");
            errorData.setErrorNo("t04020116");
            errorDataList.add(errorData);
        } else if (reason.equals("13")) {
            errorDataNo.add("t04020118");
            String[] params = {thermalEvent.getmCpuProc()};
            errorData.setErrorNo("t04020118");
            errorData.setParams(params);
            errorDataList.add(errorData);
        } else if (reason.equals("14")) {
            errorDataNo.add("t04020120");
            errorData.setErrorNo("t04020120");
            errorDataList.add(errorData);
        } else if (reason.equals("15")) {
            errorDataNo.add("t04020120");
            errorData.setErrorNo("t04020120");
            errorDataList.add(errorData);
        }
    }

    /**
     * Every ratio here uses a strict greater-than test, so a ratio of exactly 60 adds nothing,
     * unlike the flashlight check. After each add, a new ErrorData replaces the stored one so that
     * the next code gets its own entry. The camera branch is last and needs no replacement.
     */
    private static void addUsingStateError(DetectionAdviceInfo info, ThermalHeatEvent thermalEvent, List<String> errorDataNo, List<ErrorData> errorDataList, ErrorData errorData) {
        if (info.gpsTimeRatio > RADIO_TIME_ERROR_LIMIT) {
            errorDataNo.add(HeatDiagnosisContants.ADVICE_GPS);
            errorData.setErrorNo(HeatDiagnosisContants.ADVICE_GPS);
            errorDataList.add(errorData);
            errorData = new ErrorData();
        }
        if (info.syncTimeRatio > RADIO_TIME_ERROR_LIMIT) {
            errorDataNo.add(HeatDiagnosisContants.ADVICE_SYNC);
            errorData.setErrorNo(HeatDiagnosisContants.ADVICE_SYNC);
            errorDataList.add(errorData);
            errorData = new ErrorData();
        }
        if (info.jobTimeRatio > RADIO_TIME_ERROR_LIMIT) {
            errorDataNo.add(HeatDiagnosisContants.ADVICE_JOB);
            String[] params = {thermalEvent.getmJobProc()};
            errorData.setErrorNo(HeatDiagnosisContants.ADVICE_JOB);
            errorData.setParams(params);
            errorDataList.add(errorData);
            errorData = new ErrorData();
        }
        if (info.phoneOnTimeRatio > RADIO_TIME_ERROR_LIMIT) {
            errorDataNo.add(HeatDiagnosisContants.ADVICE_PHONE_ON);
            errorData.setErrorNo(HeatDiagnosisContants.ADVICE_PHONE_ON);
            errorDataList.add(errorData);
            errorData = new ErrorData();
        }
        if (info.cameraTimeRatio > RADIO_TIME_ERROR_LIMIT) {
            errorDataNo.add(HeatDiagnosisContants.ADVICE_CAMERA);
            errorData.setErrorNo(HeatDiagnosisContants.ADVICE_CAMERA);
            errorDataList.add(errorData);
        }
    }

    /**
     * Numeric copy of selected ThermalHeatEvent strings. Every field starts at -1, and a field
     * keeps -1 when its string is missing or does not parse.
     */
    public static class DetectionAdviceInfo {
        //背光时间
        public int backlight = -1;
        //手机信号强度时间
        public int phoneSignal = -1;
        //闪光灯时间占比
        public float flashlightTimeRatio = -1;
        //2g流量时间占比
        public float mobile2GTimeRatio = -1;
        //3g流量时间占比
        public float mobile3GTimeRatio = -1;

        /**
         * This field and the four below are tested only in addUsingStateError, and only for
         * reasons "5" and "6".
         */
        public float gpsTimeRatio = -1;

        public float syncTimeRatio = -1;

        public float jobTimeRatio = -1;

        public float phoneOnTimeRatio = -1;

        public float cameraTimeRatio = -1;
    }

    /**
     * Delegates the lookup to PackageManagerInvokeRedirect, passing this class's class loader
     * together with the process name and flags.
     */
    public static ApplicationInfo getApplicationInfo_shadow(PackageManager packageManager, String procName, int flag)
            throws PackageManager.NameNotFoundException {
        return PackageManagerInvokeRedirect.getApplicationInfo(ParseEventHelper.class.getClassLoader(), procName, flag);
    }

    /**
     * Returns the application label for the given package name. The input name comes back
     * unchanged when the context or PackageManager is null, or when the lookup throws
     * NameNotFoundException. The result is null when the lookup returns no ApplicationInfo.
     */
    private static String getChineseNameByProc(String packageName, Context context) {
        String pkgNameCh = packageName;
        if (context == null) {
            Log.d(TAG, "getChineseNameByProc: context == null");
            return pkgNameCh;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            Log.d(TAG, "getChineseNameByProc: pm == null");
            return pkgNameCh;
        }
        try {
            ApplicationInfo applicationInfo = getApplicationInfo_shadow(pm, packageName, PackageManager.GET_META_DATA);
            Log.d(TAG, "getChineseNameByProc: applicationInfo");
            if (applicationInfo != null) {
                CharSequence label = pm.getApplicationLabel(applicationInfo);
                pkgNameCh = label.toString();
                Log.d(TAG, "getChineseNameByProc: name = " + pkgNameCh);
            } else {
                pkgNameCh = null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            com.oplus.postmanservice.common.utils.Log.e(TAG, "getChineseNameByProc: " + e.getMessage());
        }
        return pkgNameCh;
    }

    /**
     * Backlight is parsed on its own. The other fields are parsed in the order written, and the
     * first NumberFormatException stops parsing, so that field and all later ones keep -1.
     * Integer.parseInt also throws NumberFormatException for null.
     */
    private static DetectionAdviceInfo parseThermalHeatEvent(ThermalHeatEvent thermalEvent) {
        DetectionAdviceInfo info = new DetectionAdviceInfo();
        try {
            info.backlight = Integer.parseInt(thermalEvent.getmBlackLight()); // 背光
        } catch (NumberFormatException e) {
            com.oplus.postmanservice.common.utils.Log.e(TAG, "parse thermal heat event error:" + e.getMessage());
        }
        try {
            info.phoneSignal = Integer.parseInt(thermalEvent.getmPhoneSignal());
            // This log line runs only if the phone signal parsed, because a failure above jumps
            // straight to the catch.
            com.oplus.postmanservice.common.utils.Log.d(TAG, "getDetectionAdvices: mthermalevent = " + new Gson().toJson(thermalEvent));
            info.flashlightTimeRatio = Float.parseFloat(thermalEvent.getmFlashlightTimeRatio());
            info.mobile2GTimeRatio = Float.parseFloat(thermalEvent.getM2GTimeRatio());
            info.mobile3GTimeRatio = Float.parseFloat(thermalEvent.getM3GTimeRatio());
            info.gpsTimeRatio = Float.parseFloat(thermalEvent.getmGpsTimeRatio());
            info.syncTimeRatio = Float.parseFloat(thermalEvent.getmSyncTimeRatio());
            info.jobTimeRatio = Float.parseFloat(thermalEvent.getmJobTimeRatio());
            info.phoneOnTimeRatio = Float.parseFloat(thermalEvent.getmPhoneOnTimeRatio());
            info.cameraTimeRatio = Float.parseFloat(thermalEvent.getmCameraTimeRatio());
        } catch (NumberFormatException e) {
            com.oplus.postmanservice.common.utils.Log.e(TAG, "parse thermal heat event error:" + e.getMessage());
        }
        return info;
    }
}
