/*
 * Static helpers around log capture. They query the log service's state by parsing OlcHelper's
 * JSON reply, resolve and clear the capture and field-diagnosis directories, keep capture flags
 * and timings in the log_capture_shared_data preferences, cancel notifications and report events.
 * Status, requester and elapsed time each call OlcHelper.sendGetLogParams afresh and read one key,
 * so the values can come from different replies. syncOlcTime, recordCatchStartTime and
 * resetLogState maintain log_catch_start_time and remote_log_duration together.
 * LogCollectionStateUtils relies on getOlcLogStatus and isPostmanCalled to decide which commands
 * may run.
 */
package com.oplus.postmanservice.logcapture;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.oplus.postmanservice.common.eventreport.EventReporter;
import com.oplus.postmanservice.common.rus.RusUtils;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.FileUtils;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.SharedPrefsUtils;
import com.oplus.postmanservice.logcapture.service.LogCatchStopService;
import com.oplus.wrapper.os.SystemProperties;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LogCaptureHelper {

    private static final String TAG = "LogCaptureHelper";

    /**
     * Returns the reply's status field, or -1 when the reply is empty or the field is missing or
     * not convertible to an int. olcStatusToString names the values 0, 1, 2 and 4.
     */
    public static int getOlcLogStatus() {
        String logState = OlcHelper.sendGetLogParams();
        if (TextUtils.isEmpty(logState)) {
            Log.e(TAG, "logState is empty");
            return -1;
        } else {
            try {
                JSONObject object = new JSONObject(logState);
                return object.getInt("status");
            } catch (JSONException e) {
                Log.e(TAG, "getLogState JSONException");
                return -1;
            }
        }
    }

    /**
     * The local zip and log directories are deleted first, so they are cleared even when the
     * service is not connected. Only when it is connected and the give-up check passes is the
     * running capture cancelled.
     */
    public static void clearFieldDiagnosisLogs() {
        Log.d(TAG, "Filed diagnosis: clear log files captured by olc");
        FileUtils.deleteFiles(getFieldDiagnosisZipDir());
        FileUtils.deleteFiles(getFieldDiagnosisLogDir());
        if (!OlcManager.INSTANCE.isConnected()) {
            return;
        }
        // This status is used only for logging; canExecuteCommand queries the state again itself.
        int status = getOlcLogStatus();
        Log.d(TAG, "clearLogPathFieldDiagnosis: clear log files, and olc's state is " + olcStatusToString(status));
        if (LogCollectionStateUtils.getInstance().canExecuteCommand("give_up_catch_log")) {
            Log.d(TAG, "clearLogPathFieldDiagnosis: olc is logging. and olc is called by postman, need give up catch");
            OlcHelper.sendCancelLog();
        }
    }

    public static void clearOlcLogFiles() {
        FileUtils.deleteFiles(getOlcLogDir());
        // recreate the emptied directory
        getOlcLogDir();
    }

    /**
     * Builds "<app external files dir>/logs/" with a trailing separator and creates it if absent.
     * A failed mkdirs is only logged; the path is still returned.
     */
    public static String getOlcLogDir() {
        String logPath = ContextUtils.getContext().getExternalFilesDir(null).getPath() + File.separator + "logs" + File.separator;
        File logDir = new File(logPath);
        if (!logDir.exists() && !logDir.mkdirs()) {
            Log.e(TAG, "logFile dir create fail");
        }
        return logPath;
    }

    public static String getFieldDiagnosisLogDir() {
        // For a non-system user, the fixed persist_log path is returned without being created.
        // Only the system user's own directory is created.
        if (!JudgeUtils.isSystemUser(ContextUtils.getContext())) {
            Log.i(TAG, "getLogPathFieldDiagnosis: not under the main user at the moment!");
            return "/data/persist_log/com.oplus.olc/files/Log";
        }
        String logPath = ContextUtils.getContext().getApplicationContext().getExternalFilesDir(null).getPath() +
                File.separator + "log_field_diagnosis";
        File logDir = new File(logPath);
        if (!logDir.exists() && !logDir.mkdirs()) {
            Log.e(TAG, "logFile dir create fail, logPath= " + logPath);
        }
        return logPath;
    }

    /**
     * Unlike the other directory getters, this one never creates the directory.
     */
    public static String getFieldDiagnosisZipDir() {
        String logPath = ContextUtils.getContext().getApplicationContext().getExternalFilesDir(null).getPath() +
                File.separator + "field_diagnosis_log_zip" + File.separator;
        return logPath;
    }

    /**
     * Returns everything before the first "RemoteLog_". For example, "/sdcard/x/RemoteLog_1.zip"
     * gives "/sdcard/x/". Returns "" for null, empty, or paths without the marker.
     */
    public static String extractPathPrefix(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String fileName = "RemoteLog_";
        if (path.contains(fileName)) {
            return path.substring(0, path.indexOf(fileName));
        }
        return "";
    }

    public static String getFieldDiagnosisUploadZipPath() {
        // The file name embeds the log stop-time system property. Because the directory already
        // ends in a separator, the joined path carries two separators in a row.
        return getFieldDiagnosisZipDir() + File.separator + "Field_Diagnosis_Upload_Log" + "_" + getLogStopTime() + ".zip";
    }

    public static String getLogStopTime() {
        return SystemProperties.get("sys.oplus.log.stoptime");
    }

    // remote log duration
    public static boolean isLogCatchContinue() {
        // Defaults to false when the flag was never stored.
        return SharedPrefsUtils.getBoolean(ContextUtils.getContext(), "log_capture_shared_data", "log_catch_continue", false);
    }

    public static void setCatchContinue(boolean isContinue) {
        SharedPrefsUtils.put(ContextUtils.getContext(), "log_capture_shared_data", "log_catch_continue", isContinue);
    }

    /**
     * Reads the stored total duration in milliseconds, which syncOlcTime writes from
     * getRemoteLogDurationMs. It is 0 when unset or after resetLogState.
     */
    public static long getRemoteLogDuration() {
        return SharedPrefsUtils.getLong(ContextUtils.getContext(), "log_capture_shared_data", "remote_log_duration", 0);
    }

    public static long getRemoteLogDurationMs() {
        // The number of hours comes from the remote_log_duration config, 72 by default. Casting to
        // long before multiplying keeps the product exact: 72 h gives 72*3600*1000 = 259200000 ms,
        // while an int product would overflow above 596 hours.
        int duration = RusUtils.getIntConfig(ContextUtils.getContext(), "remote_log_duration", 72);
        return (long) duration * 3600 * 1000;
    }

    public static long getLogCatchStartTime() {
        return SharedPrefsUtils.getLong(ContextUtils.getContext(), "log_capture_shared_data", "log_catch_start_time", 0);
    }

    public static void recordCatchStartTime() {
        // Stores wall-clock milliseconds. syncOlcTime may later overwrite this with a start time
        // derived from the service.
        SharedPrefsUtils.put(ContextUtils.getContext(), "log_capture_shared_data", "log_catch_start_time", System.currentTimeMillis());
    }

    public static void resetLogState() {
        Log.i(TAG, "resetLogState");
        // Sets duration and start time to 0 but leaves the continue, waiting-Wi-Fi and category
        // entries untouched.
        SharedPrefsUtils.put(ContextUtils.getContext(), "log_capture_shared_data", "remote_log_duration", (long) 0);
        SharedPrefsUtils.put(ContextUtils.getContext(), "log_capture_shared_data", "log_catch_start_time", (long) 0);
    }

    /**
     * Works back from the elapsed duration the service reports, treated as milliseconds, to find
     * the start time. For example, now 1000000 minus duration 60000 gives a start of 940000. It
     * then stores the configured total duration alongside that start.
     */
    public static void syncOlcTime() {
        long captureTime = 0;
        String logState = OlcHelper.sendGetLogParams();
        if (TextUtils.isEmpty(logState)) {
            Log.e(TAG, "syncOlcTime logState is empty");
            return;
        }
        try {
            JSONObject object = new JSONObject(logState);
            captureTime = object.getLong("duration");
        } catch (JSONException e) {
            Log.e(TAG, "syncOlcTime JSONException");
        }
        if (captureTime == 0) {
            Log.e(TAG, "syncOlcTime duration is empty");
            return;
        }
        long startCatchTime = System.currentTimeMillis() - captureTime;
        SharedPrefsUtils.put(ContextUtils.getContext(), "log_capture_shared_data", "log_catch_start_time", startCatchTime);
        SharedPrefsUtils.put(ContextUtils.getContext(), "log_capture_shared_data", "remote_log_duration", getRemoteLogDurationMs());
    }

    // category

    public static boolean isWaitingWifi() {
        return SharedPrefsUtils.getBoolean(ContextUtils.getContext(), "log_capture_shared_data", "is_waiting_wifi", false);
    }

    public static void setWaitingWifi(boolean isWaiting) {
        SharedPrefsUtils.put(ContextUtils.getContext(), "log_capture_shared_data", "is_waiting_wifi", isWaiting);
    }

    public static String getLogCategory() {
        // Returns null when no category was stored.
        return SharedPrefsUtils.getString(ContextUtils.getContext(), "log_capture_shared_data", "log_category", null);
    }
    public static String getLogStopMarker() {
        // Joins the stop-time and debug-log config properties with "@", so a change in either
        // gives a different marker.
        return SystemProperties.get("sys.oplus.log.stoptime") + "@"
                + SystemProperties.get("persist.sys.debuglog.config");
    }


    // notifications


    public static void stopLogCaptureService() {
        Context context = ContextUtils.getContext();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(204);
        Intent intent = new Intent(context, LogCatchStopService.class);
        context.stopService(intent);
    }

    public static void cancelWifiNotification() {
        NotificationManager notificationManager = (NotificationManager) ContextUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(202);
    }

    // utility methods
    public static String olcStatusToString(int status) {
        String res;
        // Status 3 and any other unlisted value, including -1 from a failed read, map to UNKNOWN.
        switch (status) {
            case 0:
                res = "NONE";
                break;
            case 1:
                res = "LOGGING";
                break;
            case 2:
                res = "PACKING";
                break;
            case 4:
                res = "LOGGED";
                break;
            default:
                res = "UNKNOWN";
        }

        Log.d(TAG, "olcStatusTrans: status=" + status + " res=" + res);
        return res;
    }

    /**
     * Returns "" when the reply is empty or has no requester field.
     */
    public static String getOlcRequester() {
        String logState = OlcHelper.sendGetLogParams();
        Log.d(TAG, "getRequester: logState=" + logState);
        if (TextUtils.isEmpty(logState)) {
            Log.e(TAG, "getRequester: logState is empty");
            return "";
        } else {
            try {
                JSONObject object = new JSONObject(logState);
                return object.getString("requester");
            } catch (JSONException e) {
                Log.e(TAG, "getRequester JSONException");
                return "";
            }
        }
    }

    /**
     * True if the target-path property contains this app's package name; otherwise true if the
     * service's requester equals that name. Either check alone is enough, though the requester is
     * always queried first.
     */
    public static boolean isPostmanCalled() {
        String requester = getOlcRequester();
        Log.i(TAG, "isPostmanCalled: olc is called by " + requester);
        String olcLogFilePath = SystemProperties.get("persist.sys.olc.target_path");
        String pkg = ContextUtils.getContext().getPackageName();
        Log.d(TAG, "isPostmanCalled: olcLogFilePath=" + olcLogFilePath);
        Log.d(TAG, "isPostmanCalled: pkg=" + pkg);
        if (!TextUtils.isEmpty(olcLogFilePath) &&
                olcLogFilePath.contains(ContextUtils.getContext().getPackageName())) {
            return true;
        }
        if (pkg.equals(requester)) {
            return true;
        }
        Log.e(TAG, "isPostmanCalled: olc is not called by postman, cannot be executed!!!");
        return false;
    }


    // event tracking

    public static void reportSyncLog(Context context,String sycStatus) {
        new EventReporter.Builder("log_type", "sync_log")
                .setContext(context)
                .setLogMap("sync_status", sycStatus)
                .report();
    }

    public static void reportUploadFinished(Context context, String uploadStatus, String errorInfo) {
        new EventReporter.Builder("log_type", "finish_upload_log")
                .setContext(context)
                .setLogMap("upload_status", uploadStatus)
                .setLogMap("upload_status", uploadStatus)
                .setLogMap("error_info", errorInfo)
                .report();
    }

    /**
     * Reports a cancelled upload with empty error info, then a sync_log event with status "error".
     */
    public static void reportLogCaptureCancelled(Context context) {
        reportUploadFinished(context,"cancel","");
        reportSyncLog(context, "error");
    }
}
