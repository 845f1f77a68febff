/*
 * Background check item that confirms the device is charging, using ACTION_BATTERY_CHANGED
 * broadcasts. startCheck registers the receiver. A charging or full status reports NORMAL after a
 * delay. Any other status reports INTERRUPT and shows an unplugged toast. performCheck unregisters
 * and reports NORMAL if nothing has been reported yet. tryMarkChecked allows one report per run,
 * runCheck resets the run state and marks it stopped, and start clears the stopped flag so
 * broadcasts are acted on again.
 */
package com.oplus.postmanservice.charge.battery.detect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.Toast;

import com.oplus.postmanservice.charge.R;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeBackgroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.tencent.shadow.core.runtime.PluginPartInfoManager;
import com.tencent.shadow.core.runtime.ShadowApplication;

public class ItemBatteryCurrent extends RealtimeBackgroundDetection {
    /**
     * Holds -1 until a charging or full status arrives, and runCheck sets it back to -1.
     */
    public int batteryStatus = -1;
    public boolean checkMarked;
    public String currentValue;
    /**
     * Set by the constructor, then overwritten with EXTRA_PLUGGED on each broadcast.
     * prepareStatusWrapper reads it.
     */
    public int mode = 0;
    public boolean receiverRegistered;
    public boolean statusReceived;
    public boolean stopped;
    public StringWrapper statusWrapper;
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        // These holders keep the context and intent only for the length of one onReceive call.
        public ThreadLocal contextHolder = new ThreadLocal();
        public ThreadLocal intentHolder = new ThreadLocal();

        public final void handleBatteryChanged(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                Log.d("BatteryCurrentCheckItem","ACTION_BATTERY_CHANGED, plugType=" + plugged);
                ItemBatteryCurrent.this.mode = plugged;
                if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                    ItemBatteryCurrent.this.statusReceived = true;
                    ItemBatteryCurrent.this.batteryStatus = status;
                    ItemBatteryCurrent batteryCurrent = ItemBatteryCurrent.this;
                    batteryCurrent.currentValue = String.valueOf(batteryCurrent.batteryStatus);
                    // A stopped item, or one that has already reported in this run, ignores the
                    // broadcast.
                    if (ItemBatteryCurrent.this.isStopped() || ItemBatteryCurrent.this.tryMarkChecked()) {
                        return;
                    }
                    reportResultWithDelay(DiagnosisResult.NORMAL.getCodeInt());
                    return;
                }
                // Reaching here means the status is neither charging nor full, so the charger
                // counts as unplugged.
                if (ItemBatteryCurrent.this.isStopped() || ItemBatteryCurrent.this.tryMarkChecked()) {
                    return;
                }
                reportDiagnosisResult(DiagnosisResult.INTERRUPT);
                Toast.makeText(getContext(), R.string.cable_unplugged_toast_tip, Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                this.contextHolder.set(context);
                this.intentHolder.set(intent);
                // Dispatch with the plugin's application and class loader
                ClassLoader loader = this.getClass().getClassLoader();
                // The handler gets the plugin's ShadowApplication as its context. The copied
                // intent gets the plugin class loader, so its extras unparcel with plugin classes.
                ShadowApplication application = PluginPartInfoManager.getPluginInfo(loader).application;
                Intent shadowToShadowIntent = new Intent(intent);
                shadowToShadowIntent.setExtrasClassLoader(loader);
                handleBatteryChanged(application, shadowToShadowIntent);

            } finally {
                // Clearing in finally keeps a thread's holders empty even when the handler throws.
                this.contextHolder.remove();
                this.intentHolder.remove();
            }

        }

    };

    public ItemBatteryCurrent(int mode) {
        this.mode = mode;
    }

   /**
    * Check-and-set under the instance lock. It returns true if a result was already claimed, and
    * otherwise claims it and returns false. The receiver and performCheck both go through it, so
    * only one of them reports.
    */
   private boolean tryMarkChecked() {
        synchronized (this) {
            if (this.checkMarked) {
                return true;
            }
            this.checkMarked = true;
            return false;
        }
    }

    private void prepareStatusWrapper() {
        int i = this.mode;
        if (i == 1 || i == 2) {
            this.statusWrapper = new StringWrapper.Builder(getContext(), R.string.item_charge_status).build();
        }
    }

    private void registerStatusReceiver() {
        if (!this.receiverRegistered) {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering normally delivers the
            // current battery state at once.
            getContext().registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            this.receiverRegistered = true;
        }
    }

    private synchronized void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    private void unregisterStatusReceiver() {
        if (this.receiverRegistered) {
            getContext().unregisterReceiver(this.batteryReceiver);
            this.receiverRegistered = false;
        }
    }

    public final synchronized boolean isStopped() {
        return this.stopped;
    }

    @Override
    public void performCheck() {
        // The receiver is removed before the fallback report, so a later broadcast cannot report
        // again.
        unregisterStatusReceiver();
        if (tryMarkChecked()) {
            return;
        }
        reportDiagnosisResult(DiagnosisResult.NORMAL);
    }

    @Override
    public void startCheck() {
        registerStatusReceiver();
    }

    @Override
    public String getKey() {
        return "item_battery_electric_current";
    }

    @Override
    public void start() {
        setStopped(false);
        super.start();
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.item_charge_status).build();
    }

    @Override
    public void onResult(int result, DiagnosisData data) {
        unregisterStatusReceiver();
        data.setDiagnosisResult(String.valueOf(result));
        if (this.statusReceived) {
            // statusReceived is only set for charging (2) or full, so any other non-reset value
            // here means full.
            int i = this.batteryStatus;
            if (i == -1) {
                setResultMessage(R.string.result_negative_label1);
            } else if (i == 2) {
                setResultMessage(R.string.battery_status_charging);
            } else {
                setResultMessage(R.string.battery_status_full);
            }
        }
    }

    @Override
    public boolean isCheckable() {
        // Always returns true. Its work is the side effect of building statusWrapper when the mode
        // is 1 or 2.
        prepareStatusWrapper();
        return true;
    }


    @Override
    public void runCheck() {
        // Marks the item stopped and clears the run state, so broadcasts are ignored until start
        // clears the flag.
        setStopped(true);
        this.batteryStatus = -1;
        this.currentValue = null;
        synchronized (this) {
            this.checkMarked = false;
        }
    }

}
