/*
 * Android service started by a PC client that hosts the socket server for the whole session. On
 * create, it sends a power check-in broadcast and starts the update check service. It then starts
 * a worker HandlerThread and runs the IOServer with a CommandHandler whose connect callback runs
 * an update check, registers a USB state receiver, clears shared log data and records the
 * diagnosis start time. On destroy, it reports elapsed time, unregisters the receiver, stops the
 * server, and posts log cleanup and the detect-repair stop onto the worker before quitting its
 * looper. The static helpers let other code stop log capture and detect-repair without a service
 * instance.
 */
package com.oplus.postmanservice;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.oplus.postmanservice.common.eventreport.EventReporter;
import com.oplus.postmanservice.common.utils.ActivityUtils;
import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.DateUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager;
import com.oplus.postmanservice.logcapture.LogCaptureHelper;
import com.oplus.postmanservice.logcollection.LogChannelManager;
import com.oplus.postmanservice.logcollection.LogCollector;
import com.oplus.postmanservice.socket.IOServer;
import com.oplus.postmanservice.updater.UpdateListenerAdapter;
import com.oplus.postmanservice.updater.UpdateManager;
import com.oplus.postmanservice.utils.SelfProtectionManager;
import com.oplus.postmanservice.wirelessconnection.utils.WirelessStatus;
import com.oplus.postmanservice.wirelessconnection.view.WaitingActivity;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class ConnectionService extends BasePcService {
    public IOServer ioServer;
    public HandlerThread connectionThread;
    public Looper looper;
    public Handler workHandler;
    public CommandHandler commandHandler;
    public USBConnectorReceiver usbReceiver;
    public long startTime;

    /**
     * Static accessor used by the update listener in checkUpdate to reach the handler through the
     * outer service.
     */
    public static CommandHandler getCommandHandler(ConnectionService service) {
        return service.commandHandler;
    }

    public static void stopLogCapture() {
        LogCaptureHelper.clearFieldDiagnosisLogs();
        LogCollector.cleanUpLogs();
    }

    /**
     * stop Detect Repair
     *
     * @param clean clean
     */
    public static void stopDetectRepair(boolean clean) {
        // With clean set, self-protection is removed first. Detect-repair is then disconnected
        // only during field or idle diagnosis.
        if (clean) {
            SelfProtectionManager
                    .getInstance(ContextUtils.getContext())
                    .removeProtection();
        }
        if (DetectFilter.getCurrentDetectType() == DetectTypeEnum.FIELD_DIAGNOSIS
                || DetectFilter.getCurrentDetectType() == DetectTypeEnum.IDLE_DIAGNOSIS) {
            DetectRepairManager.getInstance().disconnect(clean);
        }
    }

    /**
     * Log capture is cleared before detect-repair is stopped.
     */
    public static void shutdownAll(boolean clean) {
        stopLogCapture();
        stopDetectRepair(clean);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // not support bind mode
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("ConnectionService", "onCreate() ");
        Reporter.reportServiceStart(this);
        initService();
    }

    @Override
    public void onDestroy() {
        // The duration is reported first, measured from startTime set in initService.
        reportDetectionTime();
        super.onDestroy();
        cleanUpReceiver();
        if (ioServer != null) {
            ioServer.stop();
        }
        postExitTask();
        // The looper is quit only after the cleanup tasks are posted. quitSafely still runs
        // messages already due, so those tasks execute before the thread ends.
        looper.quitSafely();
        connectionThread.quitSafely();
    }

    /**
     * @param intent  intent
     * @param flags   flags
     * @param startId startId
     * @return flags
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or one without extras returns START_NOT_STICKY. Only a start carrying
        // extras goes through the base class. The client version is only logged.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        BaseBundle bundle = intent.getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            // Get the version number of the calling client
            String clientVersion = bundle.getString("client_version");
            Log.d("ConnectionService", "client version = " + clientVersion);
            return super.onStartCommand(intent, flags, startId);
        } else {
            return START_NOT_STICKY;
        }
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        // dump expects a command in args[0]. Known commands print the main server port or the log
        // channel port.
        if (args == null || args.length == 0) {
            writer.println("Parameter error");
            return;
        }
        switch (args[0]) {
            case "get_port":
                writer.println("Port bound: " + ioServer.getPort());
                break;
            case "get_log_channel_port":
                writer.println("log channel Port bound: "
                        + LogChannelManager.getInstance().getPort());
                break;
            default:
                writer.println("not handled command");
        }
    }

    public final void cleanUpReceiver() {
        // Idle status is reset only when the current type is field diagnosis.
        if (DetectFilter.getCurrentDetectType() == DetectTypeEnum.FIELD_DIAGNOSIS) {
            DetectFilter.resetIdleStatus();
        }
        unregisterReceiver(usbReceiver);
        // Log cleanup runs on the worker thread, not the main thread.
        workHandler.post(ConnectionService::stopLogCapture);
    }

    public final void postExitTask() {
        workHandler.post(this::checkUserActivity);
    }

    public final void initService() {
        // The setup order is significant: workHandler, looper and connectionThread must exist
        // before onDestroy, which uses them without null checks. The server is started with the
        // command handler before the USB receiver is registered.
        sendPowerBroadcast();
        CommonUtils.startUpdateCheckService(this);
        connectionThread = new HandlerThread("connection_thread");
        connectionThread.start();
        looper = connectionThread.getLooper();
        workHandler = new Handler(looper);
        // An existing IOServer is reused, and only a missing one is created.
        if (ioServer == null) {
            ioServer = new IOServer(getApplicationContext());
        }
        // checkUpdate serves as the CommandListener and runs when PcSignatureListener reports
        // success.
        commandHandler = new CommandHandler(
                getApplicationContext(),
                this::checkUpdate);
        ioServer.start(commandHandler);
        IntentFilter usbFilter =
                new IntentFilter("android.hardware.usb.action.USB_STATE");
        usbReceiver = new USBConnectorReceiver();
        registerReceiver(usbReceiver, usbFilter);
        LogCollector.clearSharedData(this);
        reportDiagnosisStart();
    }

    public final boolean isWaitingActivityShown() {
        return ActivityUtils.getCurrentActivity() instanceof WaitingActivity;
    }

    /**
     * Stops detect repair; cleans up only when the waiting page is not shown.
     */
    public final void checkUserActivity() {
        // Example: if the waiting page is showing, clean is false, so self-protection stays and
        // detect-repair disconnects without cleanup. Otherwise it is fully cleaned.
        stopDetectRepair(!isWaitingActivityShown());
    }

    public final void checkUpdate() {
        // Update events are relayed to the PC through the command handler: start, integer percent
        // progress and completion.
        UpdateManager.getInstance().checkUpdate(new UpdateListenerAdapter() {
            @Override
            public void onStart() {
                Log.i("ConnectionService", "start update");
                getCommandHandler(ConnectionService.this).sendUpdateStart();
            }

            @Override
            public void onProgress(long current, long total) {
                // Float division keeps fractions. For example, 512 of 2048 gives 0.25 × 100 = 25.
                // When total is 0, the cast yields 0 for NaN, when current is also 0, or
                // Integer.MAX_VALUE for infinity.
                int progress = (int) ((current / (float) total) * 100);
                Log.i("ConnectionService", "update progress=" + progress);
                getCommandHandler(ConnectionService.this).sendUpdateProgress(progress);
            }

            @Override
            public void onCompleted() {
                Log.i("ConnectionService", "update onCompleted");
                getCommandHandler(ConnectionService.this).sendUpdateCompleted();
            }
        }, false, true, false);
    }

    public final void reportDetectionTime() {
        // Elapsed milliseconds since reportDiagnosisStart, formatted as a duration.
        CharSequence detectionCost = DateUtils.formatDuration(
                System.currentTimeMillis() - startTime);
        Map<String, String> logHashMap = new HashMap<String, String>();
        logHashMap.put("diagnosis_cost", detectionCost.toString());
        logHashMap.put("diagnosis_end", DateUtils.formatCurrentTime());
        EventReporter.report(this, "detection_time", logHashMap);
    }

    public final void reportDiagnosisStart() {
        // Sets the reference time later used by reportDetectionTime.
        startTime = System.currentTimeMillis();
        Map<String, String> logMap = new HashMap<>();
        logMap.put("is_wifi", "" + WirelessStatus.getInstance().isConnected());
        logMap.put("device_type", "phone");
        logMap.put("diagnosis_start", DateUtils.formatCurrentTime());
        EventReporter.report(this, "diagnosis_start_type", logMap);
    }

    public final void sendPowerBroadcast() {
        Log.i("ConnectionService", "sendPowerBoardCast()");
        // FLAG_RECEIVER_INCLUDE_BACKGROUND lets background receivers in the target package get the
        // broadcast. The explicit package limits delivery to that app.
        int flags = com.oplus.wrapper.content.Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND;
        Intent powerIntent = new Intent();
        powerIntent.setFlags(flags);
        powerIntent.setAction("oplus.intent.action.ACTION_OPLUS_POWER_CHECKIN_SAVED");
        powerIntent.setPackage("com.oplus.powermonitor");
        sendBroadcast(powerIntent);
    }

    /**
     * Reports the service start as triggered by the PC, with device type phone.
     */
    public static class Reporter {
        /**
         * reportServiceStart
         *
         * @param context context
         */
        public static void reportServiceStart(Context context) {
            new EventReporter.Builder("start_type", "start_service")
                    .setContext(context)
                    .setLogMap("start_type", "by_pc")
                    .setLogMap("device_type", "phone")
                    .report();
        }
    }
}
