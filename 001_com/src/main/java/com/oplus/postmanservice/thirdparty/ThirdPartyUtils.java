/*
 * Connects this service's diagnosis flow to the ThirdkitDiagnosis SDK, to system properties and to
 * system settings. startSdkDetect, startSdkRepair, runSdkDiagnosis and bindSdkDiagnosis each call
 * initTrackHelper before calling the SDK. Detection output is parsed from JSON into DiagnosisData.
 * Depending on the current detect type from DetectFilter, it is then given RepairInfo entries,
 * built by createRepairInfo and fillRepairInfo from each error's comma-separated repair list.
 * Other helpers build DiagnosisData or ErrorData directly for access-control, interrupt and
 * numeric results, read and write the 32-bit-app properties, and query a privacy-state provider.
 * The only mutable shared state is the static isTrackInited flag.
 */
package com.oplus.postmanservice.thirdparty;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.oplus.app.OPlusAccessControlManager;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.DateUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.detect.result.ChartData;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.detect.result.RepairInfo;
import com.oplus.postmanservice.thirdparty.entity.ChartDataInfo;
import com.oplus.thirdkit.sdk.diagnosis.ThirdkitDiagnosis;
import com.oplus.thirdkit.sdk.util.OplusTrackHelper;
import com.oplus.wrapper.os.SystemProperties;
import com.tencent.shadow.core.runtime.PackageManagerInvokeRedirect;
import com.tencent.shadow.core.runtime.UriConverter;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * All members are static, so every caller shares the same property snapshot and the same
 * track-init flag.
 */
public class ThirdPartyUtils {
    /**
     * Set by enable32App to whatever config string the caller passes.
     */
    private static final String OLMS_CONFIG = "persist.sys.oplus_support_app32_active";
    /**
     * enable32App writes "1" here, and isApp32Active treats only "1" as active.
     */
    private static final String OLMS_STATUS = "persist.sys.oplus_support_app32_status";
    private static final String TAG = "ThirdPartyUtils";
    /**
     * Read once when the class loads and defaults to "0" when the property is unset; later
     * property changes are not seen.
     */
    public static final String app32Version = SystemProperties.get("ro.sys.oplus_support_app32_version", "0");
    /**
     * True only when the version is "0" (unset counts) and the first API level is at least 35. For
     * example, version "0" with level 35 gives true, and version "1" with level 35 gives false.
     */
    public static final boolean force32 = "0".equals(app32Version) && SystemProperties.getInt("ro.product.first_api_level", 0) >= 35;
    /**
     * Flipped by initTrackHelper so the tracking helper receives the context only once per
     * process.
     */
    public static boolean isTrackInited = false;

    /**
     * Narrower than isApp32Enabled: version "1" counts as enabled there but not as supported here.
     */
    public static boolean isApp32Supported() {
        return ("2".equals(app32Version) || force32);
    }

    /**
     * Changes the errors in place. For each non-null error with a non-empty repair list, it splits
     * on commas and adds one RepairInfo per id, so "1701,1703" yields two entries. Ids are not
     * trimmed, so "1701, 1703" passes " 1703", which reaches the unknown-id branch of
     * fillRepairInfo.
     */
    public static void attachRepairInfos(DiagnosisData diagnosisData) {
        if (diagnosisData.getErrors() == null || diagnosisData.getErrors().size() == 0) {
            return;
        }
        for (ErrorData errors : diagnosisData.getErrors()) {
            if (errors != null && !TextUtils.isEmpty(errors.getRepairList())) {
                for (String repairIds : errors.getRepairList().split(",")) {
                    errors.addRepairInfo(createRepairInfo(repairIds));
                }
            }
        }
    }

    /**
     * Converts the timestamp through DateUtils to a local date-time and keeps only the 24-hour
     * time of day, for example "14:05:09".
     */
    public static String formatTime(long timestamp) {
        return DateUtils.getLocalDateTime(timestamp).toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
    }

    /**
     * Version and type are fixed, so charts built here differ only by id.
     */
    public static ChartData createChartData(String chartId) {
        ChartData chartData = new ChartData();
        chartData.setChartVersion("V0.1");
        chartData.setChartType("01");
        chartData.setChartId(chartId);
        return chartData;
    }

    public static ChartDataInfo createChartDataInfo(StampEvent stampEvent, String packageVersion, String packageLabel) {
        ChartDataInfo chartDataInfo = new ChartDataInfo();
        chartDataInfo.setDate(stampEvent.getDayNo());
        // Long.parseLong throws NumberFormatException when the stamp's time is null or not
        // numeric, and nothing here catches it.
        chartDataInfo.setTime(formatTime(Long.parseLong(stampEvent.getTimeStamp())));
        chartDataInfo.setSystem_version(stampEvent.getOtaVersion());
        chartDataInfo.setPackageVersion(packageVersion);
        chartDataInfo.setPackageLabel(packageLabel);
        return chartDataInfo;
    }

    /**
     * Reached only for remote diagnosis, from createRepairInfo. Ids 1701, 1703, 1704 and 1706
     * share one parent name, and other ids are only logged. Switching on a null repair number
     * throws NullPointerException.
     */
    public static void setRepairParentName(RepairInfo repairInfo) {
        Context context = ContextUtils.getContext();
        String repairNo = repairInfo.getRepairNo();
        switch (repairNo) {
            case "1701":
            case "1703":
            case "1704":
            case "1706":
                repairInfo.setParentName(context.getString(R.string.notification_reception));
                break;
            default:
                Log.i(TAG, "setRepairParentName no set getRepairNo : " + repairInfo.getRepairNo());
                break;
        }
    }

    /**
     * The config is always written. The status is only raised to "1" when enableStatus is true,
     * and passing false never clears an earlier "1".
     */
    public static void enable32App(String activeConfig, boolean enableStatus) {
        Log.d(TAG, "enable 32app.");
        SystemProperties.set(OLMS_CONFIG, activeConfig);
        if (enableStatus) {
            SystemProperties.set(OLMS_STATUS, "1");
        }
    }

    /**
     * Returns one DiagnosisData for the item. The SDK reply is expected to be a JSON array whose
     * first element is the diagnosis object, and later elements are ignored.
     */
    public static DiagnosisData startSdkDetect(String itemNo) {
        DiagnosisData diagnosisData;
        initTrackHelper();
        try {
            Gson gson = new Gson();
            String detect = ThirdkitDiagnosis.detect(ContextUtils.getContext(), itemNo);
            Log.i(TAG, "startSdkDetect result = " + detect);
            // Parsing happens in two steps, first to a JsonArray and then element 0 to
            // DiagnosisData. An empty array, a null reply or malformed JSON throws here and falls
            // into the catch.
            diagnosisData = gson.fromJson(gson.fromJson(detect, JsonArray.class).get(0).toString(), DiagnosisData.class);
        } catch (Exception e) {
            // The fallback carries only the item number and the SWITCH result, with no errors, so
            // attachRepairInfos returns early for it.
            diagnosisData = new DiagnosisData();
            Log.e(TAG, e.toString());
            diagnosisData.setDiagnosisResult(DiagnosisResult.SWITCH.getCode());
            diagnosisData.setItemNo(itemNo);
        }
        // Field diagnosis gets no RepairInfo entries. Every other type gets them before the
        // repair-list clearing below, so for 170101 and 170601 outside self diagnosis the entries
        // stay attached while the list string is emptied.
        if (DetectFilter.getCurrentDetectType() != DetectTypeEnum.FIELD_DIAGNOSIS) {
            attachRepairInfos(diagnosisData);
        }
        // Outside self diagnosis these items carry no repair list
        if (DetectFilter.getCurrentDetectType() != DetectTypeEnum.SELF_DIAGNOSIS && ("170101".equals(itemNo) || "170601".equals(itemNo))) {
            if (diagnosisData.getErrors() != null && diagnosisData.getErrors().size() != 0) {
                for (ErrorData errorData : diagnosisData.getErrors()) {
                    if (errorData != null) {
                        errorData.setRepairList("");
                    }
                }
            }
        }
        return diagnosisData;
    }

    /**
     * Returns the SDK's result string unchanged, or "FAILED" if the call throws.
     */
    public static String startSdkRepair(String repairId) {
        String result;
        initTrackHelper();
        try {
            result = ThirdkitDiagnosis.repair(ContextUtils.getContext(), repairId);
        } catch (Exception e) {
            Log.e(TAG, "startRepair Exception : " + e.toString());
            result = "FAILED";
        }
        return result;
    }

    /**
     * Only asks the SDK whether the item is supported and runs no detection; any exception yields
     * false.
     */
    public static boolean runSdkDiagnosis(Context context, String itemNo) {
        boolean supported = false;
        initTrackHelper();
        try {
            supported = ThirdkitDiagnosis.isItemSupport(context, itemNo);
            return supported;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return supported;
        }
    }

    /**
     * The binder is handed to the SDK's callback detection. Unlike the other SDK wrappers,
     * exceptions are not caught here and reach the caller.
     */
    public static void bindSdkDiagnosis(String itemNo, Binder binder) {
        initTrackHelper();
        ThirdkitDiagnosis.detectByCallback(ContextUtils.getContext(), itemNo, binder);
    }

    /**
     * Appends one label per package key to appNames and returns that same list, so callers can
     * chain calls to accumulate names. A null or empty map leaves the list unchanged, and packages
     * that cannot be found are logged and skipped.
     */
    public static ArrayList getAppNames(Map appsInfo, ArrayList appNames) {
        PackageManager packageManager = ContextUtils.getContext().getPackageManager();
        if (appsInfo != null && appsInfo.size() > 0) {
            Iterator<String> iterator = appsInfo.keySet().iterator();
            while (iterator.hasNext()) {
                String packageName = iterator.next();
                try {
                    // The lookup goes through getApplicationInfo below, so its
                    // NameNotFoundException is the one caught here.
                    appNames.add((String) packageManager.getApplicationLabel(getApplicationInfo(packageManager, packageName, 0)));
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "error getAppName: " + e);
                }
            }
        }
        return appNames;
    }

    /**
     * Guarded by the static flag, so repeated calls from the SDK wrappers only set the context the
     * first time.
     */
    public static void initTrackHelper() {
        if (isTrackInited) {
            return;
        }
        OplusTrackHelper.getInstance().setContext(ContextUtils.getContext());
        isTrackInited = true;
    }

    /**
     * True only when the status property is exactly "1"; an unset or other value gives false.
     */
    public static boolean isApp32Active() {
        String status = SystemProperties.get(OLMS_STATUS);
        Log.d(TAG, "app32 status:" + status);
        return "1".equals(status);
    }

    /**
     * Resolution goes through PackageManagerInvokeRedirect with this class's class loader, and the
     * lookup's NameNotFoundException passes to the caller.
     */
    public static ApplicationInfo getApplicationInfo(PackageManager packageManager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return PackageManagerInvokeRedirect.getApplicationInfo(ThirdPartyUtils.class.getClassLoader(), packageName, flags);
    }

    /**
     * Repair type is always 1. For remote diagnosis the parent name is set first, and
     * fillRepairInfo then adds the localized name, action label and description.
     */
    public static RepairInfo createRepairInfo(String repairId) {
        RepairInfo repairInfo = new RepairInfo();
        repairInfo.setRepairNo(repairId);
        repairInfo.setRepairType(1);
        if (DetectFilter.getCurrentDetectType() == DetectTypeEnum.REMOTE_DIAGNOSIS) {
            setRepairParentName(repairInfo);
        }
        fillRepairInfo(repairInfo, repairId);
        return repairInfo;
    }

    /**
     * Each known id sets a title, action label and description from resources. Only 1701, 1707 and
     * 1708 set auto to false; the rest leave RepairInfo's default. An unknown id is logged and
     * leaves these fields unset.
     */
    public static void fillRepairInfo(RepairInfo repairInfo, String repairId) {
        Context context = ContextUtils.getContext();
        switch (repairId) {
            case "1701":
                repairInfo.setAuto(false);
                repairInfo.setRepairName(context.getString(R.string.third_app_notification_repair_title));
                repairInfo.setActionLabel(context.getString(R.string.setting_repair_action));
                repairInfo.setRepairDes(context.getString(R.string.app_notification_repair_des));
                return;
            case "1702":
                repairInfo.setRepairName(context.getString(R.string.lock_screen_notification_repair_title));
                repairInfo.setActionLabel(context.getString(R.string.open_repair_action));
                repairInfo.setRepairDes(context.getString(R.string.lock_screen_bright_repair_des));
                return;
            case "1703":
                repairInfo.setRepairName(context.getString(R.string.notification_feedback_repair_title));
                repairInfo.setActionLabel(context.getString(R.string.close_repair_action));
                repairInfo.setRepairDes(context.getString(R.string.notification_feedback_repair_des));
                return;
            case "1704":
                repairInfo.setRepairName(context.getString(R.string.sleep_standby_repair_title));
                repairInfo.setActionLabel(context.getString(R.string.close_repair_action));
                repairInfo.setRepairDes(context.getString(R.string.sleep_standby_repair_des));
                return;
            case "1705":
                repairInfo.setRepairName(context.getString(R.string.desktop_mark_repair_title));
                repairInfo.setActionLabel(context.getString(R.string.open_repair_action));
                repairInfo.setRepairDes(context.getString(R.string.desktop_mark_repair_des));
                return;
            case "1706":
                repairInfo.setRepairName(context.getString(R.string.not_disturb_repair_title));
                repairInfo.setActionLabel(context.getString(R.string.close_repair_action));
                repairInfo.setRepairDes(context.getString(R.string.not_disturb_repair_des));
                return;
            case "1707":
                repairInfo.setAuto(false);
                repairInfo.setRepairName(context.getString(R.string.app_separation_repair_title));
                repairInfo.setActionLabel(context.getString(R.string.setting_repair_action));
                repairInfo.setRepairDes(context.getString(R.string.app_separation_repair_des));
                return;
            case "1708":
                repairInfo.setAuto(false);
                repairInfo.setRepairName(context.getString(R.string.app_separation_shortcut_repair_title));
                repairInfo.setActionLabel(context.getString(R.string.setting_repair_action));
                repairInfo.setRepairDes(context.getString(R.string.app_separation_shortcut_repair_des));
                return;
            case "1709":
                repairInfo.setRepairName(context.getString(R.string.wechat_video_call_beauty_repair_title));
                repairInfo.setActionLabel(context.getString(R.string.open_repair_action));
                repairInfo.setRepairDes(context.getString(R.string.wechat_video_call_repair_des));
                return;
            default:
                Log.i(TAG, "getRepairInfo unknown repairID : " + repairId);
                return;
        }
    }

    /**
     * A type of "App_hide" checks the hide control for the current user, and any other type checks
     * the encrypt control. The result is always SWITCH with one error. Its number is the given
     * errorNo when the control is enabled, otherwise "t8", and its params come from
     * getAccessControlParams for the same type.
     */
    public static DiagnosisData createAccessControlDiagnosis(String itemNo, String type, String errorNo) {
        DiagnosisData diagnosisData = new DiagnosisData();
        String controlType = "type_hide";
        if (!"App_hide".equals(type)) {
            controlType = "type_encrypt";
        }
        boolean accessControlEnabled = OPlusAccessControlManager.getInstance().getAccessControlEnabled(controlType, OPlusAccessControlManager.USER_CURRENT);
        String[] accessControlParams = getAccessControlParams(accessControlEnabled, type);
        diagnosisData.setItemNo(itemNo);
        ErrorData errorData = new ErrorData();
        ArrayList arrayList = new ArrayList();
        diagnosisData.setDiagnosisResult(DiagnosisResult.SWITCH.getCode());
        String resultErrorNo = "t8";
        if (accessControlEnabled) {
            resultErrorNo = errorNo;
        }
        errorData.setErrorNo(resultErrorNo);
        errorData.setParams(accessControlParams);
        arrayList.add(errorData);
        diagnosisData.setErrors(arrayList);
        return diagnosisData;
    }

    public static boolean isApp32Enabled() {
        boolean isForce = force32;
        Log.d(TAG, "is force:" + isForce);
        return "1".equals(app32Version) || "2".equals(app32Version) || isForce;
    }

    /**
     * Returns a one-element array. When the control is disabled the list stays empty and
     * StringUtils.join gives "". When enabled, labels for the current user are collected first,
     * then labels for user id 999 are appended to the same list. An app listed for both appears
     * twice, for example "A、B、A".
     */
    public static String[] getAccessControlParams(boolean enabled, String type) {
        String ignoreType;
        ArrayList arrayList = new ArrayList();
        if ("App_hide".equals(type)) {
            ignoreType = "type_hide_ignore_enable";
        } else {
            ignoreType = "type_encrypt_ignore_enable";
        }
        if (enabled) {
            Map currentUserApps = OPlusAccessControlManager.getInstance().getAccessControlAppsInfo(ignoreType, OPlusAccessControlManager.USER_CURRENT);
            // The inner getAppNames call runs first and fills arrayList, and the outer call
            // appends to that same list.
            arrayList = getAppNames(OPlusAccessControlManager.getInstance().getAccessControlAppsInfo(ignoreType, 999), getAppNames(currentUserApps, arrayList));
        }
        return new String[]{StringUtils.join(arrayList, "、")};
    }

    /**
     * Always returns exactly one element: {""} for a null or empty list, and "a、b" for ["a","b"].
     * Each element is cast to String, so a non-String element throws ClassCastException, and a
     * null element is appended as "null".
     */
    public static String[] joinToStringArray(List list) {
        String[] strArr = {""};
        StringBuffer stringBuffer = new StringBuffer();
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                String item = (String) iterator.next();
                if (stringBuffer.length() != 0) {
                    stringBuffer.append("、");
                }
                stringBuffer.append(item);
            }
        }
        if (stringBuffer.length() > 0) {
            strArr[0] = stringBuffer.toString();
        }
        return strArr;
    }

    /**
     * Builds an INTERRUPT result for the item with a single "t6" error and an empty params array.
     */
    public static DiagnosisData createInterruptDiagnosis(String itemNo) {
        DiagnosisData diagnosisData = new DiagnosisData();
        diagnosisData.setItemNo(itemNo);
        diagnosisData.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
        ErrorData errorData = new ErrorData();
        ArrayList arrayList = new ArrayList();
        errorData.setParams(new String[0]);
        errorData.setErrorNo("t6");
        arrayList.add(errorData);
        diagnosisData.setErrors(arrayList);
        return diagnosisData;
    }

    /**
     * MATCH_UNINSTALLED_PACKAGES also lists packages that were uninstalled but kept their data.
     */
    public static List getInstalledPackages() {
        PackageManager packageManager = ContextUtils.getContext().getPackageManager();
        if (packageManager != null) {
            // Callers must handle a null return.
            return packageManager.getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES);
        }
        return null;
    }

    /**
     * Error type 0 appends "01" to the prefix, so prefix "0305" gives "030501". Types 1 and 2 use
     * fixed numbers, and any other type leaves the error number unset. The value always becomes
     * the single param as its decimal string, so 42 gives {"42"}.
     */
    public static ErrorData createErrorData(String errorPrefix, int value, int errorType) {
        ErrorData errorData = new ErrorData();
        if (errorType != 0) {
            if (errorType != 1) {
                if (errorType == 2) {
                    errorData.setErrorNo("02020101");
                }
            } else {
                errorData.setErrorNo("02020144");
            }
        } else {
            errorData.setErrorNo(errorPrefix + "01");
        }
        errorData.setParams(new String[]{"" + value});
        return errorData;
    }

    /**
     * Starts CheckPrivacyPwdActivity from the shared application context rather than from an
     * activity.
     */
    public static void openPrivacyPasswordActivity() {
        Intent intent = new Intent();
        intent.setClass(ContextUtils.getContext(), CheckPrivacyPwdActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextUtils.getContext().startActivity(intent);
    }

    /**
     * True only when the query returns a cursor whose first row has a positive first column. A
     * null cursor, no rows, a zero value or any exception gives false.
     */
    public static boolean queryPrivacyState() {
        boolean isSet = false;
        Cursor cursor = null;
        // The provider URI goes through UriConverter.parse before "state_result" is appended as a
        // path segment.
        Uri withAppendedPath = Uri.withAppendedPath(UriConverter.parse("content://oplus.provider.settings.PrivacyStateProvider"), "state_result");
        try {
            cursor = ContextUtils.getContext().getContentResolver().query(withAppendedPath, null, null, null, null);
            if (cursor != null && cursor.moveToNext() && cursor.getInt(0) > 0) {
                isSet = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "error: " + e);
        } finally {
            // Closed in finally so the cursor is released even when reading the column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return isSet;
    }
}
