/*
 * Runs a batch of repair items on a background handler thread and reports the outcome.
 * onStartCommand reads the TransmitData and detect type from the intent, resets the completion
 * counter and posts a start message; DetectRepairManager then calls back here for each finished
 * item and for uninstall confirmations. Once completions reach the item count, the result is
 * logged as an event and dispatched by detect type. Starting, the uninstall dialog and dispatch
 * all run as messages on one handler thread, one at a time.
 */
package com.oplus.postmanservice.detectrepair;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.Window;

import com.oplus.postmanservice.connector.TransmitData;
import com.oplus.postmanservice.constants.DetectTypeEnum;
import com.oplus.postmanservice.detectrepair.callback.DetectRepairCallback;
import com.oplus.postmanservice.detectrepair.callback.UninstallConfirmListener;
import com.oplus.postmanservice.eventreport.EventReporter;
import com.oplus.postmanservice.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class RepairService extends Service implements DetectRepairCallback {
    /**
     * Guards completedCount, which onStartCommand resets and onRepairComplete increments from
     * whichever thread delivers the callbacks.
     */
    private static final Object LOCK = new Object();

    private int completedCount;
    private int detectItemCount;
    private Handler handler;
    private DetectTypeEnum detectType;
    private TransmitData transmitData;
    /**
     * Replaced on each onAppUninstallConfirmed call; the dialog buttons report the user's choice
     * to the latest one.
     */
    private UninstallConfirmListener uninstallConfirmer;

    @Override
    public void onCreate() {
        super.onCreate();
        startHandlerThread();
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.getLooper().quitSafely();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        transmitData = (TransmitData) intent.getSerializableExtra("detect_data");
        if (transmitData != null) {
            // Cleared before the item count is set and the start message is posted, so this run's
            // callbacks count from zero.
            synchronized (LOCK) {
                completedCount = 0;
            }
            detectItemCount = transmitData.getDetectItems().length;
            detectType = (DetectTypeEnum) intent.getSerializableExtra("detect_type");
            // Handled by ServiceHandler, which calls startDetect on the handler thread.
            handler.sendEmptyMessage(101);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRepairComplete(String repairId, String repairResult) {
        boolean shouldFinish;
        // Example with 3 items: the first two calls leave shouldFinish false, and the third gives
        // 3 >= 3 and finishes. With 0 items the first call finishes, and since the test is >=,
        // each call past the count finishes again. finishRepair runs outside the lock.
        synchronized (LOCK) {
            completedCount++;
            if (completedCount >= detectItemCount) {
                shouldFinish = true;
            } else {
                shouldFinish = false;
            }
        }
        if (shouldFinish) {
            finishRepair();
        }
    }

    public void finishRepair() {
        Log.d("RepairService", "onFinished() repair finished");
        // Reported on the callback's thread; message 102 then moves result dispatch onto the
        // handler thread.
        ResultReporter.reportRepairResult(this, RepairResultManager.getInstance().getRepairResult());
        handler.sendEmptyMessage(102);
    }

    @Override
    public void onAppUninstallConfirmed(List<String> deleteAppList, UninstallConfirmListener confirmer) {
        uninstallConfirmer = confirmer;
        // The listener is stored before the message is posted, so the dialog's buttons can reach
        // it.
        handler.obtainMessage(100, deleteAppList).sendToTarget();
    }

    private void startHandlerThread() {
        HandlerThread handlerThread = new HandlerThread("RepairService");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        // getLooper waits for the started thread to create its looper; if it returns null, handler
        // stays null.
        if (looper != null) {
            handler = new ServiceHandler(looper);
        }
    }

    private void startDetect() {
        DetectRepairManager.getInstance().startRepair(transmitData, detectType, this);
    }

    private void showUninstallDialog(List<String> uninstallAppList) {
        List<Object> appLabelList = new ArrayList<>();
        for (String appName : uninstallAppList) {
            // Package names become display labels; the list's toString, such as [A, B], fills the
            // message text.
            appLabelList.add(CommonUtils.getAppLabel(appName));
        }
        // Not cancelable, so the dialog closes only through a button, and each button reports to
        // uninstallConfirmer.
        AlertDialog alertDialog = new AlertDialog
                .Builder(getApplicationContext())
                .setTitle(getString(RepairStrings.Strings.warning_title))
                .setMessage(getString(RepairStrings.Strings.uninstall_app_msg, appLabelList.toString()))
                .setCancelable(false)
                .setPositiveButton(getString(RepairStrings.Strings.button_positive),
                        this::confirmUninstall)
                .setNegativeButton(getString(RepairStrings.Strings.button_negative),
                        this::cancelUninstall)
                .create();
        Window window = alertDialog.getWindow();
        // The dialog is built from the application context, which has no activity window, so a
        // window type is set before show.
        window.setType(2039);
        alertDialog.show();
    }

    private void confirmUninstall(DialogInterface dialog, int which) {
        uninstallConfirmer.onConfirmed(true);
    }

    private void cancelUninstall(DialogInterface dialog, int which) {
        uninstallConfirmer.onConfirmed(false);
    }

    private void dispatchResult() {
        // Any type other than FIELD_DIAGNOSIS or REMOTE_DIAGNOSIS dispatches nothing.
        switch (detectType) {
            case FIELD_DIAGNOSIS:
                RepairResultManager.getInstance().sendResult();
                break;
            case REMOTE_DIAGNOSIS:
                Intent intent = new Intent("oplus.intent.action.DETECT_REPAIR_RESULT");
                intent.setPackage(getString(RepairStrings.Strings.package_healthcheck));
                intent.putExtra("repair_result_info", RepairResultManager.getInstance().getRepairResult());
                // Sent only to the package named by package_healthcheck, and only receivers
                // holding the given permission get it.
                sendBroadcast(intent, "oplus.permission.POSTMAN_SAFE");
                break;
            default:
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    showUninstallDialog((List) msg.obj);
                    break;
                case 101:
                    startDetect();
                    break;
                case 102:
                    dispatchResult();
                    break;
                default:
                    break;
            }
        }
    }

    private static class ResultReporter {
        static void reportRepairResult(Context context, String result) {
            new EventReporter.Builder("repair_type", "response_repair")
                    .setContext(context)
                    .setLogMap("repair_result", result)
                    .report();
        }
    }
}
