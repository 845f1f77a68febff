/*
 * Foreground check item that asks the user to plug in a charger and tells AC from USB. startCheck
 * posts message 1 to a main-looper handler, which registers the battery receiver and schedules
 * timeout message 2 after 15000 ms. A charging or full broadcast over AC or USB dismisses the
 * dialog and reports NORMAL. Any other status shows the plug-in dialog. runCheck pauses the run by
 * adding up elapsed time and dropping the timeout, and start resumes with what remains. lock
 * guards the receiver state shared by the broadcast thread, the handler and the callbacks.
 */
package com.oplus.postmanservice.charge.battery.detect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import com.oplus.postmanservice.charge.R;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.common.view.AlertDialogWrapper;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.tencent.shadow.core.runtime.PluginPartInfoManager;
import com.tencent.shadow.core.runtime.ShadowApplication;

public class ItemBatteryPlugType extends RealtimeForegroundDetection {
    /**
     * acConnected and usbConnected are never both true, because each broadcast sets them as a
     * pair.
     */
    public boolean acConnected;
    public boolean checking;
    public AlertDialogWrapper dialogWrapper;
    public boolean dialogShown;
    public final BatteryHandler handler;
    /**
     * Guards receiver registration, the connection flags and the dialog calls made from different
     * threads.
     */
    public final Object lock = new Object();
    public OnCheckResultListener resultListener;
    public boolean receiverRegistered;
    public boolean usbConnected;

    public final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public ThreadLocal contextHolder = new ThreadLocal();
        public ThreadLocal intentHolder = new ThreadLocal();

        public final void handleBatteryChanged(Context context, Intent intent) {
            if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                return;
            }
            synchronized (ItemBatteryPlugType.this.lock) {
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                Log.d("BatteryPlugTypeCheckItem","ACTION_BATTERY_CHANGED, plugType=" + plugged + ", status=" + status);
                if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                    // A charging source other than AC or USB clears both flags and reports
                    // nothing, and no dialog is shown either.
                    if (plugged != BatteryManager.BATTERY_PLUGGED_AC) {
                        if (plugged != BatteryManager.BATTERY_PLUGGED_USB) {
                            ItemBatteryPlugType.this.acConnected = false;
                            ItemBatteryPlugType.this.usbConnected = false;
                        } else {
                            ItemBatteryPlugType.this.usbConnected = true;
                            ItemBatteryPlugType.this.acConnected = false;
                        }
                    } else {
                        ItemBatteryPlugType.this.acConnected = true;
                        ItemBatteryPlugType.this.usbConnected = false;
                    }
                    if (ItemBatteryPlugType.this.acConnected || ItemBatteryPlugType.this.usbConnected) {
                        ItemBatteryPlugType.this.dismissDialog();
                        ItemBatteryPlugType.this.reportResultWithDelay(DiagnosisResult.NORMAL.getCodeInt());
                    }
                    return;
                }
                // A status other than charging or full shows the dialog. dialogShown is never
                // reset, so this happens at most once per instance.
                ItemBatteryPlugType.this.showDialog();
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                this.contextHolder.set(context);
                this.intentHolder.set(intent);
                // Dispatch with the plugin's application and class loader
                ClassLoader loader = this.getClass().getClassLoader();
                ShadowApplication application = PluginPartInfoManager.getPluginInfo(loader).application;
                Intent shadowToShadowIntent = new Intent(intent);
                shadowToShadowIntent.setExtrasClassLoader(loader);
                handleBatteryChanged(application, shadowToShadowIntent);

            } finally {
                this.contextHolder.remove();
                this.intentHolder.remove();
            }

        }


    };
    /**
     * Milliseconds of timeout already used across pauses. startTime holds the elapsedRealtime of
     * the latest start, and 0 means the timer has never started.
     */
    public long elapsedTime = 0;
    public long startTime = 0;

    /**
     * Message 1 starts the receiver and timer, message 2 is the timeout, and other codes are
     * ignored.
     */
    public static class BatteryHandler extends StaticHandler<ItemBatteryPlugType> {
        public BatteryHandler(ItemBatteryPlugType item, Looper looper) {
            super(item, looper);
        }

        @Override
        public void handleMessage(Message msg, ItemBatteryPlugType item) {
            int what = msg.what;
            if (what != 1) {
                if (what != 2) {
                    return;
                }
                item.handleTimeout();
                return;
            }
            item.startTimer();
        }
    }

    public interface OnCheckResultListener {
        void onCheckResult(int status);
    }

    public ItemBatteryPlugType(OnCheckResultListener resultListener) {
        this.resultListener = resultListener;
        // Using the main looper runs the timer start and the timeout on the main thread.
        this.handler = new BatteryHandler(this, Looper.getMainLooper());
    }

    public final void dismissDialog() {
        AlertDialogWrapper alertDialogWrapper = this.dialogWrapper;
        if (alertDialogWrapper != null) {
            alertDialogWrapper.dismissDialog();
        }
    }

    private void registerBatteryReceiver() {
        synchronized (this.lock) {
            if (!this.receiverRegistered) {
                getContext().registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                this.receiverRegistered = true;
            }
        }
    }

    private void unregisterBatteryReceiver() {
        synchronized (this.lock) {
            if (this.receiverRegistered) {
                getContext().unregisterReceiver(this.batteryReceiver);
                this.receiverRegistered = false;
            }
        }
    }

   public final void startTimer() {
        registerBatteryReceiver();
        // Timeout message 2 fires after 15000 ms unless performCheck, runCheck or onResult removes
        // it.
        this.handler.sendEmptyMessageDelayed(2, 15000);
        this.elapsedTime = 0L;
        this.startTime = SystemClock.elapsedRealtime();
    }

   public final void handleTimeout() {
        synchronized (this.lock) {
            dismissDialog();
            unregisterBatteryReceiver();
            Toast.makeText(getContext(), R.string.check_timeout_toast_tip, Toast.LENGTH_SHORT).show();
            // The timeout goes out as INTERRUPT through the CheckResultDispatcher singleton, not
            // through reportResultWithDelay.
            CheckResultDispatcher.getInstance().dispatchResult(DiagnosisResult.INTERRUPT.getCodeInt(), getContext().getString(R.string.check_timeout_toast_tip));
        }
    }

   public final void showDialog() {
        if (!this.dialogShown) {
            this.dialogWrapper = new AlertDialogWrapper.Builder().setTitle(R.string.battery_plug_dialog_title).setPositiveButton(R.string.battery_plug_dialog_button).setCancelable(false).build();
            this.dialogWrapper.showDialog();
            this.dialogShown = true;
        }
    }

    @Override
    public void performCheck() {
        // Ends the check completely: it cancels a pending start and timeout, clears checking so
        // startCheck can run again, hides the dialog and drops the receiver.
        synchronized (this.lock) {
            BatteryHandler batteryHandler = this.handler;
            if (batteryHandler != null) {
                if (batteryHandler.hasMessages(1)) {
                    this.handler.removeMessages(1);
                }
                if (this.handler.hasMessages(2)) {
                    this.handler.removeMessages(2);
                }
            }
            this.checking = false;
            dismissDialog();
            unregisterBatteryReceiver();
        }
    }

    @Override
    public void startCheck() {
        // Keeps a repeated startCheck from posting a second timer while one run is active.
        if (this.checking) {
            Log.d("BatteryPlugTypeCheckItem", "mIsChecking");
        } else {
            this.checking = true;
            this.handler.sendEmptyMessage(1);
        }
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    @Override
    public String getKey() {
        return "item_battery_plug_type";
    }

    @Override
    public void start() {
        // The engine starts the item through start too: before the first start, it starts the
        // check and its timer.
        if (this.startTime == 0) {
            startCheck();
            return;
        }
        registerBatteryReceiver();
        // Resumes with the time left. After a pause at 6000 ms the timeout is set for 9000 ms, and
        // startTime is reset so the next pause adds only the new time. Once 15000 ms is used up,
        // only the receiver comes back.
        if (this.startTime > 0 && this.elapsedTime < 15000) {
            this.handler.removeMessages(2);
            this.handler.sendEmptyMessageDelayed(2, 15000 - this.elapsedTime);
            this.startTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.item_plug_type).build();
    }

    @Override
    public void onResult(int status, DiagnosisData results) {
        synchronized (this.lock) {
            // The listener gets 1 for AC, 2 for USB and -1 when neither is connected.
            int plugType = -1;
            if (this.resultListener != null) {
                OnCheckResultListener onCheckResultListener = this.resultListener;
                if (this.acConnected) {
                    plugType = 1;
                } else if (this.usbConnected) {
                    plugType = 2;
                }
                onCheckResultListener.onCheckResult(plugType);
                // The listener is cleared so it hears one result at most.
                this.resultListener = null;
            }
            unregisterBatteryReceiver();
            this.handler.removeMessages(2);
            results.setDiagnosisResult(String.valueOf(status));
            if (status == DiagnosisResult.NORMAL.getCodeInt()) {
                // The flags are exclusive, so at most one of the two messages applies.
                if (this.usbConnected) {
                    setResultMessage(R.string.battery_charger_usb);
                } else if (this.acConnected) {
                    setResultMessage(R.string.battery_charger_ac);
                }
            } else if (status == DiagnosisResult.ABNORMAL.getCodeInt()) {
                setResultMessage(R.string.result_negative_label1);
            }
        }
    }

    @Override
    public boolean isCheckable() {
        return true;
    }

    @Override
    public void runCheck() {
        // A reset or stop ends this start, so the next startCheck runs again.
        this.checking = false;
        unregisterBatteryReceiver();
        if (this.startTime > 0) {
            // Adds the time since the last start, so a later start can reschedule the timeout for
            // the remainder.
            this.elapsedTime += SystemClock.elapsedRealtime() - this.startTime;
            if (this.elapsedTime < 15000 && this.handler.hasMessages(2)) {
                this.handler.removeMessages(2);
            }
        }
    }

}
