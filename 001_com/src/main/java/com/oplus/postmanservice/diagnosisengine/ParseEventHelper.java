/*
 * Turns a semicolon-separated heat report string into fields of a ThermalHeatEvent, then reads
 * those fields back as numbers to build a list of heat advice codes. parseHeatDetail must run
 * first so the getters hold text. getDetectionAdvices parses that text, applies fixed thresholds
 * and a per-reason table, and returns the codes. It also appends matching ErrorData entries, some
 * with parameters, to the list obtained from ThermalDiagnosisResult. The private label lookup
 * supplies the app-name parameter for the high-CPU foreground advice.
 */
package com.oplus.postmanservice.diagnosisengine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.diagnosisengine.ThermalJsonClass.HeatDiagnosisContants;

import java.util.ArrayList;
import java.util.List;

public class ParseEventHelper {
    private static final String TAG = "ParseEventHelper";

    //解析之后的结果保存到ThermalHeatEvent
    public static void parseHeatDetail(String phoneHeatMap, ThermalHeatEvent thermalHeatEvent) {
        if (phoneHeatMap == null) {
            Log.d(TAG, "parseHeatDetail: phoneHeatMap == null");
            return;
        }

        // Items are split on ';' and each item on ':', so only the text between the first and
        // second colon becomes the value. For example "backlight:1500;heatReason:3" sets backlight
        // to "1500" and heat reason to "3". An item with no colon is skipped by the length check.
        String[] reportArray = phoneHeatMap.split(";");
        for (String phoneHeatMapItem : reportArray) {
            String[] itemArray = phoneHeatMapItem.split(":");
            if (itemArray.length >= 2) {
                // Keys are matched with contains on the whole item, value included, and the first
                // matching branch wins, so branch order decides which setter runs when an item
                // holds more than one key text. Items matching no key are ignored, and later items
                // overwrite earlier values for the same field.
                if (phoneHeatMapItem.contains("flashlightTimeRatio")) {
                    thermalHeatEvent.setmFlashlightTimeRatio(itemArray[1]);
                } else if (phoneHeatMapItem.contains("backlight")) {
                    thermalHeatEvent.setmBlackLight(itemArray[1]);
                } else if (phoneHeatMapItem.contains("gpsTimeRatio")) {
                    thermalHeatEvent.setmGpsTimeRatio(itemArray[1]);
                } else if (phoneHeatMapItem.contains("syncTimeRatio")) {
                    thermalHeatEvent.setmSyncTimeRatio(itemArray[1]);
                } else if (phoneHeatMapItem.contains("jobTimeRatio")) {
                    thermalHeatEvent.setmJobTimeRatio(itemArray[1]);
                } else if (phoneHeatMapItem.contains("phoneOnTimeRatio")) {
                    thermalHeatEvent.setmPhoneOnTimeRatio(itemArray[1]);
                } else if (phoneHeatMapItem.contains("cameraTimeRatio")) {
                    thermalHeatEvent.setmCameraTimeRatio(itemArray[1]);
                } else if (phoneHeatMapItem.contains("2GTimeRatio")) {
                    thermalHeatEvent.setM2GTimeRatio(itemArray[1]);
                } else if (phoneHeatMapItem.contains("3GTimeRatio")) {
                    thermalHeatEvent.setM3GTimeRatio(itemArray[1]);
                } else if (phoneHeatMapItem.contains("heatReason")) {
                    thermalHeatEvent.setmHeatReason(itemArray[1]);
                } else if (phoneHeatMapItem.contains("topcpuproc")) {
                    thermalHeatEvent.setmCpuProc(itemArray[1]);
                } else if (phoneHeatMapItem.contains("phoneSignal")) {
                    thermalHeatEvent.setmPhoneSignal(itemArray[1]);
                } else if (phoneHeatMapItem.contains("syncProcc")) {
                    thermalHeatEvent.setmSyncProcc(itemArray[1]);
                } else if (phoneHeatMapItem.contains("foreProc")) {
                    thermalHeatEvent.setmForeProc(itemArray[1]);
                } else if (phoneHeatMapItem.contains("gamespace_key10")) {
                    thermalHeatEvent.setmGameResolved(itemArray[1]);
                } else if (phoneHeatMapItem.contains("gamespace_key8")) {
                    thermalHeatEvent.setmGameQuality(itemArray[1]);
                } else if (phoneHeatMapItem.contains("mGameName")) {
                    thermalHeatEvent.setmGameName(itemArray[1]);
                } else if (phoneHeatMapItem.contains("gamespace_performance_value")) {
                    thermalHeatEvent.setmGamePerformanceValue(itemArray[1]);
                } else if (phoneHeatMapItem.contains("isScreenOn")) {
                    thermalHeatEvent.setmIsScreenOn(itemArray[1]);
                } else if (phoneHeatMapItem.contains("gamespace_app_name")) {
                    thermalHeatEvent.setmGameName(itemArray[1]);
                } else if (phoneHeatMapItem.contains("jobProc")) {
                    thermalHeatEvent.setmJobProc(itemArray[1]);
                } else if (phoneHeatMapItem.contains("wifiTimeRatio")) {
                    thermalHeatEvent.setmWifiRatio(itemArray[1]);
                } else if (phoneHeatMapItem.contains("heatTime")) {
                    thermalHeatEvent.setmHeatTime(itemArray[1]);
                } else if (phoneHeatMapItem.contains("maxBatTemp")) {
                    thermalHeatEvent.setmMaxBatTemp(itemArray[1]);
                } else if (phoneHeatMapItem.contains("maxPhoneTemp")) {
                    thermalHeatEvent.setmMaxPhoneTemp(itemArray[1]);
                }
            }
        }
    }

    //获取检测建议
    public static List<String> getDetectionAdvices(ThermalHeatEvent thermalHeatEvent, List<String> heatReason, Context context) {
        List<String> detect = new ArrayList<>();
        // Every ErrorData built below is appended to this list in the same order its code goes
        // into detect, except ADVICE_PHONE_CHARGING2, which goes only into detect.
        List<ErrorData> heatFaultInfo = ThermalDiagnosisResult.getInstance().getErrorDataList();

        // isSave keeps the charging advice to a single entry across reasons "1", "4" and "6",
        // whichever of them comes first in the list.
        boolean isSave = false;
        // Each value starts at -1 so that a field that fails to parse stays under every ratio and
        // backlight threshold. For the signal, -1 is below 2, so an unparsable signal still adds
        // the low-signal advice.
        int mBlackLight = -1;
        int mPhoneSignal = -1;
        float m2GTimeRatio = -1;
        float m3GTimeRatio = -1;
        float flashlightTimeRatio = -1;
        float mGpsTimeRatio = -1;
        float mSyncTimeRatio = -1;
        float mJobTimeRatio = -1;
        float mPhoneOnTimeRatio = -1;
        float mCameraTimeRatio = -1;

        // Backlight is parsed on its own. After it, parsing stops at the first value that fails, so
        // that field and every field after it keep -1. Signal is parsed before the ratios, so a bad
        // ratio field does not reach it.
        try {
            mBlackLight = Integer.parseInt(thermalHeatEvent.getmBlackLight());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            mPhoneSignal = Integer.parseInt(thermalHeatEvent.getmPhoneSignal());
            // The event is logged only after the signal parses and before any ratio is parsed, so
            // the log shows the raw ratio strings even when one of them then fails.
            Gson gson = new Gson();
            String eventJson = gson.toJson(thermalHeatEvent);
            Log.d(TAG, "getDetectionAdvices: mthermalevent = " + eventJson);
            flashlightTimeRatio = Float.parseFloat(thermalHeatEvent.getmFlashlightTimeRatio());
            m2GTimeRatio = Float.parseFloat(thermalHeatEvent.getM2GTimeRatio());
            m3GTimeRatio = Float.parseFloat(thermalHeatEvent.getM3GTimeRatio());
            mGpsTimeRatio = Float.parseFloat(thermalHeatEvent.getmGpsTimeRatio());
            mSyncTimeRatio = Float.parseFloat(thermalHeatEvent.getmSyncTimeRatio());
            mJobTimeRatio = Float.parseFloat(thermalHeatEvent.getmJobTimeRatio());
            mPhoneOnTimeRatio = Float.parseFloat(thermalHeatEvent.getmPhoneOnTimeRatio());
            mCameraTimeRatio = Float.parseFloat(thermalHeatEvent.getmCameraTimeRatio());

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        //闪光灯占比大于等于60%
        if (flashlightTimeRatio >= 60) {
            detect.add(HeatDiagnosisContants.ADVICE_FLASHLIGHT);
        }

        //屏幕亮度大于等于1400
        if (mBlackLight >= 1400) {
            detect.add(HeatDiagnosisContants.ADVICE_HIGH_BACKLIGHT);
        }

        //网络信号低于2格
        if (mPhoneSignal < 2) {
            detect.add(HeatDiagnosisContants.ADVICE_LOW_PHONE_SIGNAL);
        }

        //2G和3G网络时间占比之和大于60
        if (m2GTimeRatio + m3GTimeRatio > 60) {
            detect.add(HeatDiagnosisContants.ADVICE_LOW_NETWORK_SIGNAL);
        }

        // Runs before the reason loop, while detect holds only the threshold codes, so each
        // becomes a parameterless ErrorData once. Moving it after the loop would add the reason
        // codes to the list a second time.
        for (int i = 0; i < detect.size(); i++) {
            ErrorData errorData = new ErrorData();
            errorData.setErrorNo(detect.get(i));
            heatFaultInfo.add(errorData);
        }


        // Each reason string is matched exactly, and codes not listed add nothing; "2" is only
        // logged. A reason repeated in the list adds its advice again unless isSave guards it.
        for (String reason : heatReason) {
            ErrorData errorData = new ErrorData();
            if (reason.equals("1")) {
                if (!isSave) {
                    // Reason "1" puts both charging codes into detect but only
                    // ADVICE_PHONE_CHARGING into the error list.
                    detect.add(HeatDiagnosisContants.ADVICE_PHONE_CHARGING);
                    detect.add(HeatDiagnosisContants.ADVICE_PHONE_CHARGING2);
                    isSave = true;
                    errorData.setErrorNo(HeatDiagnosisContants.ADVICE_PHONE_CHARGING);
                    heatFaultInfo.add(errorData);
                }


            } else if (reason.equals("2")) {
                Log.d(TAG, "getDetectionAdvices: reason == 2");
            } else if (reason.equals("3") || reason.equals("4")) {
                // Only "4" carries the charging advice here. For example, reasons ["1", "4"] give
                // one charging entry, because "1" has already set isSave.
                if (!isSave && reason.equals("4")) {
                    detect.add(HeatDiagnosisContants.ADVICE_PHONE_CHARGING);
                    isSave = true;
                    errorData.setErrorNo(HeatDiagnosisContants.ADVICE_PHONE_CHARGING);
                    heatFaultInfo.add(errorData);
                    // A fresh ErrorData is needed because the one just added is still held by the
                    // list, and setting the next code on it would overwrite the charging entry.
                    errorData = new ErrorData();
                }
                //使用了CPU偏高的应用
                errorData.setErrorNo(HeatDiagnosisContants.ADVICE_HIGH_FOREPROC);
                // The parameter is the app label for the top CPU process, or the process string
                // itself when no label is found.
                String chineseNameByProc = getChineseNameByProc(thermalHeatEvent.getmCpuProc(), context);
                String[] param = {chineseNameByProc};
                errorData.setParams(param);
                heatFaultInfo.add(errorData);
                detect.add(HeatDiagnosisContants.ADVICE_HIGH_FOREPROC);

            } else if (reason.equals("5") || reason.equals("6")) {
                if (!isSave && reason.equals("6")) {
                    detect.add(HeatDiagnosisContants.ADVICE_PHONE_CHARGING);
                    isSave = true;
                    errorData.setErrorNo(HeatDiagnosisContants.ADVICE_PHONE_CHARGING);
                    heatFaultInfo.add(errorData);
                    errorData = new ErrorData();
                }

                // The ratio checks are independent, so several advices can come from one reason.
                // The GPS branch reuses the ErrorData that has not been added yet at this point,
                // while each later branch allocates its own so earlier entries stay intact.
                if (mGpsTimeRatio > 60) {
                    detect.add(HeatDiagnosisContants.ADVICE_GPS);
                    errorData.setErrorNo(HeatDiagnosisContants.ADVICE_GPS);
                    heatFaultInfo.add(errorData);
                    //“导航定位的时间占比大"
                }
                if (mSyncTimeRatio > 60) {
                    detect.add(HeatDiagnosisContants.ADVICE_SYNC);
                    errorData = new ErrorData();
                    errorData.setErrorNo(HeatDiagnosisContants.ADVICE_SYNC);
                    heatFaultInfo.add(errorData);

                    //"同步的时间占比大"
                }
                if (mJobTimeRatio > 60) {
                    detect.add(HeatDiagnosisContants.ADVICE_JOB);
                    errorData = new ErrorData();
                    errorData.setErrorNo(HeatDiagnosisContants.ADVICE_JOB);
                    // The job advice carries the raw job process string as its parameter, unlike
                    // the foreground advice, which is mapped to an app label.
                    String[] param = {thermalHeatEvent.getmJobProc()};
                    errorData.setParams(param);
                    heatFaultInfo.add(errorData);
                    //联网的时间占比大
                }
                if (mPhoneOnTimeRatio > 60) {
                    detect.add(HeatDiagnosisContants.ADVICE_PHONE_ON);
                    errorData = new ErrorData();
                    errorData.setErrorNo(HeatDiagnosisContants.ADVICE_PHONE_ON);
                    heatFaultInfo.add(errorData);
                    //"通话的时间占比大"
                }
                if (mCameraTimeRatio > 60) {
                    detect.add(HeatDiagnosisContants.ADVICE_CAMERA);
                    errorData = new ErrorData();
                    errorData.setErrorNo(HeatDiagnosisContants.ADVICE_CAMERA);
                    heatFaultInfo.add(errorData);
                    //"相机使用时间占比大"
                }
            } else if (reason.equals("7") || reason.equals("8")) {
                detect.add("t04020113");
                errorData.setErrorNo("t04020113");
                heatFaultInfo.add(errorData);
            } else if (reason.equals("9999")) {
                //您的手机使用时间太长，系统拖延时间段。当手机重新运行，系统会快速升温而失去弹性。
                detect.add("t04020114");
                errorData.setErrorNo("t04020114");
                heatFaultInfo.add(errorData);
            } else if (reason.equals("11")) {
                //检测到您的软件异常，请尝试修复
                detect.add("t04020119");
                errorData.setErrorNo("t04020119");
                heatFaultInfo.add(errorData);
            } else if (reason.equals("12")) {
                //"高温降频"
                detect.add("t04020116");
                errorData.setErrorNo("t04020116");
                heatFaultInfo.add(errorData);
            } else if (reason.equals("13")) {
                //"发热原因浏览器"
                detect.add("t04020118");
                // This advice also uses the raw CPU process string rather than a looked-up label.
                String[] param = {thermalHeatEvent.getmCpuProc()};
                errorData.setErrorNo("t04020118");
                errorData.setParams(param);
                heatFaultInfo.add(errorData);
            } else if (reason.equals("14")) {
                //"GC bug导致CPU满载
                detect.add("t04020120");
                errorData.setErrorNo("t04020120");
                heatFaultInfo.add(errorData);
            } else if (reason.equals("15")) {
                // Reasons "14" and "15" produce the same code.
                detect.add("t04020120");
                errorData.setErrorNo("t04020120");
                heatFaultInfo.add(errorData);
            }
        }

        // Codes come back in the order added: threshold advices first, then the advices for each
        // reason in list order.
        return detect;
    }

    //根据包名获取应用名称，找不到包时返回包名
    private static String getChineseNameByProc(String packageName, Context context) {
        // A null context or package manager falls back to returning the package name itself.
        if (context == null) {
            android.util.Log.d(TAG, "getChineseNameByProc: context == null");
            return packageName;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            android.util.Log.d(TAG, "getChineseNameByProc: pm == null");
            return packageName;
        } else {
            String name = packageName;
            try {
                // If the package is not found, the exception leaves name as the package name; a
                // null ApplicationInfo instead makes the method return null.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                android.util.Log.d(TAG, "getChineseNameByProc: applicationInfo");
                if (applicationInfo != null) {
                    name = packageManager.getApplicationLabel(applicationInfo).toString();
                    android.util.Log.d(TAG, "getChineseNameByProc: name = " + name);
                } else {
                    name = null;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return name;
        }
    }
}
