/*
 * Detects whether the charger is AC or USB within a 15-second window and asks the user with a
 * dialog to plug in when no charging is seen. startDetect posts message 1 to a main-looper
 * handler, which registers a battery-changed receiver and schedules timeout message 2 for 15
 * seconds later. A charging or full broadcast with an AC or USB plug records the type, closes the
 * dialog and passes 0 to delayResultCallback, while a non-charging status shows the dialog.
 * Pausing banks the elapsed time and removes the pending timeout, and resuming reschedules it for
 * the time left. On completion the detected type is handed once to PlugTypeCallback, and the flags
 * held under lock choose the presenter text.
 */
package com.oplus.postmanservice.realtimediagengine.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import com.oplus.postmanservice.protocol.result.DiagnosisData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.protocol.result.ResultPresenter;
import com.oplus.postmanservice.realtimediagengine.ResourceIds;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItemResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper;
import com.oplus.postmanservice.realtimediagengine.view.dialog.RelaunchAlertDialogWapper;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.utils.StaticHandler;

/**
 * 充电类型检测项
 *
 */

public class BatteryPlugTypeCheckItem extends RealtimeForegroundDetection {

    private boolean receiverRegistered;
    /**
     * At most one of acConnected and usbConnected is true; both false means no AC or USB plug has
     * been seen.
     */
    private boolean acConnected;
    private boolean usbConnected;
    /**
     * Guards the plug flags and the receiver registration across the receiver, the handler and the
     * lifecycle callbacks.
     */
    private Object lock = new Object();
    private boolean checking;
    private RelaunchAlertDialogWapper plugDialog;
    /**
     * Set when the dialog is first built and never cleared here, so showPlugDialog builds at most
     * one dialog per item instance.
     */
    private boolean dialogShown;
    /**
     * Milliseconds of the 15-second window already used before the latest pause.
     */
    private long elapsedBeforePause = 0L;
    /**
     * elapsedRealtime of the latest start or resume; 0 means the timer never started, so pause and
     * resume leave the timeout alone.
     */
    private long resumeTimestamp = 0L;
    private PlugTypeCallback callback;
    private BroadcastReceiver batteryReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                        synchronized (lock) {
                            int plugType = intent.getIntExtra("plugged", -1);
                            int status = intent.getIntExtra("status", -1);
                            Log.d("BatteryPlugTypeCheckItem", "ACTION_BATTERY_CHANGED, plugType=" + plugType + ", status=" + status);
                            if (status == BatteryManager.BATTERY_STATUS_CHARGING
                                    || status == BatteryManager.BATTERY_STATUS_FULL) {
                                switch (plugType) {
                                    case BatteryManager.BATTERY_PLUGGED_AC:
                                        acConnected = true;
                                        usbConnected = false;
                                        break;

                                    case BatteryManager.BATTERY_PLUGGED_USB:
                                        usbConnected = true;
                                        acConnected = false;
                                        break;
                                    default:
                                        // Charging through any other plug type counts as neither
                                        // AC nor USB, so no result is sent and the timer keeps
                                        // running.
                                        acConnected = false;
                                        usbConnected = false;
                                        break;
                                }
                                if (acConnected || usbConnected) {
                                    dismissPlugDialog();
                                    // 0 is the value that onDetectComplete treats as success.
                                    delayResultCallback(0);
                                }
                            } else {
                                // Not charging means no cable is attached; the dialog asks the
                                // user to plug in while the timeout keeps counting.
                                showPlugDialog();
                            }
                        }
                    }
                }
            };
    private CheckHandler handler;

    public BatteryPlugTypeCheckItem(Context context, PlugTypeCallback callback) {
        super(context, "190103");
        this.callback = callback;
        // The main looper runs both messages on the UI thread, where the dialog and toast are
        // shown.
        handler = new CheckHandler(this, Looper.getMainLooper());
    }

    @Override
    public String getKey() {
        return "item_battery_plug_type";
    }

    @Override
    public boolean isSupportByDevice() {
        return true;
    }

    @Override
    public TitleWrapper getTitleWrapper() {
        return new TitleWrapper.Builder(mContext, ResourceIds.StringResources.item_plug_type)
                .build();
    }

    @Override
    protected boolean onAutoCheckInBackground() {
        return super.onAutoCheckInBackground();
    }


    @Override
    protected void startDetect(String key) {
        if (checking) {
            Log.d("BatteryPlugTypeCheckItem", "mIsChecking=" + checking);
            return;
        }
        // Message 1 runs startCheckTimer on the main looper.
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void stopDetect(String key) {
        synchronized (lock) {
            if (handler != null) {
                // Removing both messages stops a pending start and a pending timeout from firing
                // after the item has stopped.
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                }
                if (handler.hasMessages(2)) {
                    handler.removeMessages(2);
                }
            }
            checking = false;
            dismissPlugDialog();
            unregisterBatteryReceiver();
        }
    }

    @Override
    protected void onResumeCheck() {
        registerBatteryReceiver();
        // Example: paused after 6000 ms, resume schedules message 2 in 9000 ms and restarts
        // resumeTimestamp; once 15000 ms have been used, nothing is rescheduled.
        if (resumeTimestamp > 0 && elapsedBeforePause < 15000L) {
            handler.removeMessages(2);
            handler
                    .sendEmptyMessageDelayed(2,
                            15000L - elapsedBeforePause);
            resumeTimestamp = SystemClock.elapsedRealtime();
        }
    }

    @Override
    protected void onPauseCheck() {
        unregisterBatteryReceiver();
        if (resumeTimestamp > 0) {
            // Accumulates across several pause and resume cycles; for example, 6000 ms and then
            // 4000 ms leaves 5000 ms to be scheduled on the next resume.
            elapsedBeforePause += SystemClock.elapsedRealtime() - resumeTimestamp;
            // The timeout is removed only while time is left in the window; once 15000 ms have
            // run, the pending message is left to fire.
            if (elapsedBeforePause < 15000L) {
                if (handler.hasMessages(2)) {
                    handler.removeMessages(2);
                }

            }
        }
    }

    @Override
    protected DiagnosisData onDetectComplete(int result) {
        synchronized (lock) {
            // The callback runs once and is then cleared; -1 reports that neither AC nor USB was
            // seen, so the category adds no current item.
            if (callback != null) {
                callback.onPlugTypeChanged(acConnected ? BatteryManager.BATTERY_PLUGGED_AC
                        : (usbConnected ? BatteryManager.BATTERY_PLUGGED_USB : -1));
                callback = null;
            }
            unregisterBatteryReceiver();
            handler.removeMessages(2);
            ResultPresenter presenter = mResult.getResultPresenter();
            if (result == 0) {
                mResult.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
                presenter.setPresenterResult(DiagnosisResult.NORMAL.getCode());
                // At most one flag is set, so the order of these tests only matters when neither
                // is set, which leaves the text unchanged.
                if (usbConnected) {
                    presenter.setPresenterResultStr(mContext.getString(ResourceIds.StringResources.battery_charger_usb));
                } else if (acConnected) {
                    presenter.setPresenterResultStr(mContext.getString(ResourceIds.StringResources.battery_charger_ac));
                }
            } else if (result == CheckItemResult.TIMEOUT) {
                mResult.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
            } else {
                mResult.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
                presenter.setPresenterResultStr(mContext.getString(ResourceIds.StringResources.result_negative_label1));
                presenter.setPresenterResult(DiagnosisResult.ABNORMAL.getCode());
            }
            return mResult;
        }
    }

    private void showPlugDialog() {
        if (!dialogShown) {
            plugDialog =
                    new RelaunchAlertDialogWapper.Builder()
                            .setTitle(ResourceIds.StringResources.battery_plug_dialog_title)
                            .setPositiveButton(ResourceIds.StringResources.battery_plug_dialog_button)
                            .setCancelable(false).build();
            plugDialog.showDialog();
            dialogShown = true;
        }
    }

    private void dismissPlugDialog() {
        if (plugDialog != null) {
            plugDialog.dismissDialog();
        }
    }

    private void registerBatteryReceiver() {
        synchronized (lock) {
            if (!receiverRegistered) {
                mContext.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                receiverRegistered = true;
            }
        }
    }

    private void unregisterBatteryReceiver() {
        synchronized (lock) {
            if (receiverRegistered) {
                mContext.unregisterReceiver(batteryReceiver);
                receiverRegistered = false;
            }
        }
    }

    private void startCheckTimer() {
        registerBatteryReceiver();
        // Starts the 15000 ms window, and resetting elapsedBeforePause gives a fresh run the full
        // time.
        handler.sendEmptyMessageDelayed(2, 15000L);
        elapsedBeforePause = 0L;
        resumeTimestamp = SystemClock.elapsedRealtime();
    }

    /**
     * Timeout path: closes the dialog, stops listening, shows a toast and reports TIMEOUT, which
     * onDetectComplete turns into INTERRUPT.
     */
    private void handleTimeout() {
        synchronized (lock) {
            dismissPlugDialog();
            unregisterBatteryReceiver();
            Toast.makeText(mContext, ResourceIds.StringResources.check_timeout_toast_tip, Toast.LENGTH_SHORT).show();
            setSkipCheckResult();
            getResultCallback().onResult(CheckItemResult.TIMEOUT);
        }
    }

    /**
     * Implemented by the category to learn the final plug type: AC, USB or -1.
     */
    interface PlugTypeCallback {

        void onPlugTypeChanged(int plugType);

    }

    /**
     * Sends message 1 to startCheckTimer and message 2 to handleTimeout; other codes are ignored.
     */
    private static class CheckHandler extends StaticHandler {

        public CheckHandler(BatteryPlugTypeCheckItem target, Looper looper) {
            super(target, looper);
        }

        protected void dispatchMessage(Message msg, BatteryPlugTypeCheckItem target) {
            switch (msg.what) {
                case 1:
                    target.startCheckTimer();
                    break;
                case 2:
                    target.handleTimeout();
                    break;
                default:
            }
        }

        @Override
        protected void handleMessage(Message message, Object host) {
            dispatchMessage(message, (BatteryPlugTypeCheckItem) host);
        }
    }
}
