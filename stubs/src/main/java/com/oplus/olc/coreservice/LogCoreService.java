package com.oplus.olc.coreservice;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the vendor log service (package com.oplus.olc, action
 * com.oplus.olc.action.LOG_CORE_SERVICE), a plain stand-in of the device's log capture. Actions:
 * start_catch_log (JSON params: log_category, log_path, timeout ms, package_name, service),
 * stop_catch_log, give_up_catch_log and get_log_state (answers {"status", "duration", "requester"};
 * status 0 none, 1 logging, 2 packing). Result code 1 is success, 0 refusal.
 * Stopping (or the timeout) packs the capture into log_path/&lt;stop marker&gt;/, the marker being
 * the properties sys.oplus.log.stoptime "@" persist.sys.debuglog.config that the service sets and
 * the app reads: a capture record, the device's log when a logcat binary exists, and snapshots of
 * /proc. The timeout then starts the requester's service.
 */
public class LogCoreService extends Service {
    private static final String TAG = "LogCoreService";
    private static final int STATUS_NONE = 0;
    private static final int STATUS_LOGGING = 1;
    private static final int STATUS_PACKING = 2;
    private static final int RESULT_OK = 1;
    private static final int RESULT_REFUSED = 0;
    private static final String[] PROC_SNAPSHOTS = {"/proc/self/status", "/proc/meminfo", "/proc/self/maps"};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutTask = this::onTimeout;
    private int status = STATUS_NONE;
    private long startTime;
    private JSONObject params = new JSONObject();

    private final ILogCoreService.Stub binder = new ILogCoreService.Stub() {
        @Override
        public void execute(String action, String params, int requestCode, ILogCallBack callback)
                throws RemoteException {
            String[] result = LogCoreService.this.execute(action, params);
            if (callback != null) {
                callback.onResult(requestCode, Integer.parseInt(result[0]), result[1]);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Returns {result code, message}. */
    synchronized String[] execute(String action, String json) {
        Log.d(TAG, "execute " + action + " " + json);
        switch (String.valueOf(action)) {
            case "start_catch_log":
                return start(json);
            case "stop_catch_log":
                if (status != STATUS_LOGGING) {
                    return result(RESULT_REFUSED, "not logging");
                }
                handler.removeCallbacks(timeoutTask);
                return pack() ? result(RESULT_OK, "") : result(RESULT_REFUSED, "pack failed");
            case "give_up_catch_log":
                if (status != STATUS_LOGGING) {
                    return result(RESULT_REFUSED, "not logging");
                }
                handler.removeCallbacks(timeoutTask);
                status = STATUS_NONE;
                return result(RESULT_OK, "");
            case "get_log_state":
                try {
                    JSONObject state = new JSONObject()
                            .put("status", status)
                            .put("duration", status == STATUS_LOGGING ? System.currentTimeMillis() - startTime : 0)
                            .put("requester", params.optString("package_name"));
                    return result(RESULT_OK, state.toString());
                } catch (JSONException e) {
                    return result(RESULT_REFUSED, e.getMessage());
                }
            default:
                return result(RESULT_REFUSED, "unsupported action " + action);
        }
    }

    private String[] start(String json) {
        if (status != STATUS_NONE) {
            return result(RESULT_REFUSED, "busy");
        }
        try {
            JSONObject request = new JSONObject(json);
            long timeout = Long.parseLong(request.getString("timeout"));
            if (timeout <= 0 || TextUtils.isEmpty(request.optString("log_path"))) {
                return result(RESULT_REFUSED, "bad params");
            }
            params = request;
            startTime = System.currentTimeMillis();
            status = STATUS_LOGGING;
            handler.postDelayed(timeoutTask, timeout);
            return result(RESULT_OK, "");
        } catch (JSONException | NumberFormatException e) {
            return result(RESULT_REFUSED, "bad params: " + e.getMessage());
        }
    }

    private synchronized void onTimeout() {
        if (status != STATUS_LOGGING || !pack()) {
            return;
        }
        String pkg = params.optString("package_name");
        String service = params.optString("service");
        if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(service)) {
            startForegroundService(new Intent().setComponent(new ComponentName(pkg, service)));
        }
    }

    private boolean pack() {
        status = STATUS_PACKING;
        long stopTime = System.currentTimeMillis();
        SystemProperties.set("sys.oplus.log.stoptime",
                new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date(stopTime)));
        String marker = SystemProperties.get("sys.oplus.log.stoptime") + "@"
                + SystemProperties.get("persist.sys.debuglog.config");
        File dir = new File(params.optString("log_path"), marker);
        boolean packed = dir.mkdirs() || dir.isDirectory();
        if (packed) {
            try {
                String record = "category=" + params.optString("log_category")
                        + "\nbusiness=" + params.optString("business_type")
                        + "\nrequester=" + params.optString("package_name")
                        + "\nstart=" + startTime + "\nstop=" + stopTime + "\n";
                Files.write(new File(dir, "capture.txt").toPath(), record.getBytes(StandardCharsets.UTF_8));
                writeLogcat(new File(dir, "logcat.txt"));
                for (String proc : PROC_SNAPSHOTS) {
                    File source = new File(proc);
                    if (source.canRead()) {
                        Files.write(new File(dir, source.getParentFile().getName() + "_" + source.getName() + ".txt").toPath(),
                                Files.readAllBytes(source.toPath()));
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "pack failed: " + e);
                packed = false;
            }
        }
        status = STATUS_NONE;
        return packed;
    }

    private static void writeLogcat(File target) {
        try {
            Process process = new ProcessBuilder("logcat", "-d").redirectErrorStream(true).start();
            try (InputStream in = process.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                in.transferTo(out);
            }
        } catch (IOException e) {
            // no logcat on this machine: the snapshots stand for the device's log
        }
    }

    private static String[] result(int code, String message) {
        return new String[] {String.valueOf(code), message};
    }
}
