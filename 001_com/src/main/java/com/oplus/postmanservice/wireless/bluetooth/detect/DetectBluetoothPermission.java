/*
 * Collects Bluetooth permission stamp events (id 060304) into a list with one record per calling
 * app and reports them. detect parses each event's log map, createLogRecordFromEvent builds a
 * BtPermissionLog whose app label is resolved while mPm is set, and later events with an already
 * seen label are dropped. buriedLogCheck gives NORMAL for an empty list and REFERENCE otherwise; a
 * non-empty list also produces a chart and the entry error code. mPm is fetched in detect before
 * any record is built.
 */
package com.oplus.postmanservice.wireless.bluetooth.detect;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.wireless.wlan.detect.StampDetectBase;
import com.tencent.shadow.core.runtime.PackageManagerInvokeRedirect;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检测蓝牙权限类异常，日志埋点eventId 060304
 */
public class DetectBluetoothPermission extends StampDetectBase {
    private static final String TAG = "DetectBluetoothPermission";
    /**
     * 埋点的StampEvent
     */
    private static final String EVENT_ID = "060304";
    /**
     * 失败错误入口：蓝牙权限异常
     */
    private static final String FAIL_ENTRY_CODE = "06030901";
    /**
     * 权限丢失
     */
    private static final String PERMISSION_LOSS_STR_ID = "06030907";
    /**
     * 权限未定义
     */
    private static final String PERMISSION_NOT_DEFINED_STR_ID = "06030908";
    /**
     * 表格id
     */
    private static final String CHART_ID = "060309";

    /**
     * Set at the start of each detect that has events; while it is null, getAPPLabelName returns
     * the package name unchanged.
     */
    private PackageManager mPm;

    /**
     * Returns null, so detect skips the event, when the map is empty or the timestamp is not a
     * whole number; a value with dashes fails.
     */
    private BtPermissionLog createLogRecordFromEvent(StampEvent event,
                                                     Map<String, String> mark) {
        if (event == null || mark == null || mark.isEmpty()) {
            Log.e(TAG, "createLogRecordFromEvent, event is null!");
            return null;
        }
        BtPermissionLog log = new BtPermissionLog();
        String timeStamp = event.getTimeStamp();
        try {
            log.timeStamp = Long.parseLong(timeStamp);
        } catch (NumberFormatException e) {
            Log.e(TAG, "parse failed:" + timeStamp + ", e: " + e);
            return null;
        }
        // 调用app
        log.appName = getAPPLabelName(mark.get("callApp"));
        // 权限
        log.permission = mark.get("permission");
        log.message = mark.get("message");
        return log;
    }

    /**
     * Formats epoch milliseconds as a day in the default time zone; the time of day is dropped.
     */
    private String formatDateTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(time);
    }

    /**
     * 获取Apk label
     *
     * @param packageName 包名
     */
    private String getAPPLabelName(String packageName) {
        // Falls back to the package name when the lookup throws NameNotFoundException or returns
        // no info; the lookup goes through the Shadow redirect with this class's loader.
        String label = packageName;
        if (mPm == null) {
            Log.e(TAG, "get label failed, pm is null");
            return packageName;
        }
        try {
            ApplicationInfo info = PackageManagerInvokeRedirect.getApplicationInfo(
                    DetectBluetoothPermission.class.getClassLoader(),
                    packageName, 0);
            if (info != null) {
                label = mPm.getApplicationLabel(info).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "get app label failed: " + e);
        }
        return label;
    }

    /**
     * 一次能够检测出来表明异常，给出异常原因
     *
     * @param data 战报数据
     */
    public DiagnosisResult buriedLogCheck(List<BtPermissionLog> data) {
        // A single record is enough for REFERENCE; the size is only logged.
        if (data == null || data.isEmpty()) {
            Log.e(TAG, "bury data is invalid");
            return DiagnosisResult.NORMAL;
        }
        int size = data.size();
        Log.d(TAG, "log size " + size);
        return DiagnosisResult.REFERENCE;
    }

    /**
     * Returns null for no data, which detect treats as no chart.
     */
    private String getChartData(List<BtPermissionLog> data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        JsonArray array = new JsonArray();
        for (BtPermissionLog log : data) {
            JsonObject object = new JsonObject();
            object.addProperty("time", formatDateTime(log.timeStamp));
            object.addProperty("appName", log.appName);
            // The permission column carries a code rather than the permission name.
            object.addProperty("permission", getPermissionExceptionId(log.permission));
            object.addProperty("message", log.message);
            array.add(object);
        }

        return array.toString();
    }

    /**
     * The three runtime Bluetooth permissions map to the loss code; any other value, null
     * included, gives the not-defined code, a comma and that value.
     */
    private String getPermissionExceptionId(String permission) {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
        permissionList.add(Manifest.permission.BLUETOOTH_SCAN);
        permissionList.add(Manifest.permission.BLUETOOTH_ADVERTISE);

        if (permissionList.contains(permission)) {
            return PERMISSION_LOSS_STR_ID;
        } else {
            return PERMISSION_NOT_DEFINED_STR_ID + "," + permission;
        }
    }

    /**
     * 检测蓝牙权限问题
     */
    public void detect(List<StampEvent> events, DiagnosisData result) {
        Log.d(TAG, "start bluetooth permission exception detect");
        Gson gson = new Gson();
        List<BtPermissionLog> brokenRelationLog = new ArrayList<>();
        // 没找到事件id标志，默认正常
        if (events.isEmpty()) {
            Log.e(TAG, "No record event! ");
            setDiagnosisResult(result, DiagnosisResult.NORMAL);
            return;
        }

        // Fetched before the loop so each record built below can have its app label resolved.
        mPm = ContextUtils.getContext().getPackageManager();
        if (mPm == null) {
            Log.e(TAG, "get pm failed");
        }
        // Label lets the duplicate check skip straight to the next event.
        eventLoop:
        for (StampEvent event : events) {
            Map<String, String> logMap = gson.fromJson(event.getLogMap(),
                    new TypeToken<HashMap<String, Object>>() {
                    }.getType());
            if (logMap == null) {
                Log.e(TAG, "logMap is null!");
                continue;
            }
            // 精确分析数据字段
            if (!event.getEventId().equals(EVENT_ID)) {
                continue;
            }
            BtPermissionLog log = createLogRecordFromEvent(event, logMap);
            // 过滤相同app
            if (log != null) {
                // Linear scan by label: the first record per app is kept, and later events from
                // the same app are dropped even when the permission differs.
                for (BtPermissionLog logRecord : brokenRelationLog) {
                    if (logRecord.appName.equals(log.appName)) {
                        continue eventLoop;
                    }
                }
                brokenRelationLog.add(log);
            }
        }
        // Computed from the deduplicated list, so repeated events from one app do not change the
        // outcome.
        DiagnosisResult checkResult = buriedLogCheck(brokenRelationLog);
        Log.d(TAG, "set diag result " + checkResult);
        setDiagnosisResult(result, checkResult);
        String chartData = getChartData(brokenRelationLog);
        if (!TextUtils.isEmpty(chartData)) {
            addChartData(result.getCharts(), CHART_ID, chartData);
        }
        // 添加错误信息
        if (checkResult != DiagnosisResult.NORMAL) {
            // REFERENCE is the only non-NORMAL value buriedLogCheck returns, so any collected
            // record adds this code.
            addErrorData(result.getErrors(), FAIL_ENTRY_CODE);
        }
    }

    /**
     * Inner record per app; timeStamp holds the milliseconds that formatDateTime turns into a day.
     */
    public class BtPermissionLog {
        /**
         * 事件的timestamp
         */
        public long timeStamp;
        /**
         * 调用了权限的调用方
         */
        public String appName;

        /**
         * 丢失的权限
         */
        public String permission;

        /**
         * 异常信息
         */
        public String message;
    }

}
