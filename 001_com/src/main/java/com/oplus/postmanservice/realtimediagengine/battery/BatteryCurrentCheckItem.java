/*
 * Checks that the device is charging or fully charged by listening for battery-changed broadcasts
 * from startDetect until stopDetect or completion. The first broadcast with charging or full
 * status passes NORMAL to delayResultCallback. Any other status ends the check at once as TIMEOUT
 * and shows a cable-unplugged toast. A synchronized resultSent flag lets only one result be
 * reported per run, and pausing clears it along with the recorded status so that a resumed check
 * can report again. onDetectComplete maps the result code to a diagnosis code and, when a status
 * was seen, fills in the presenter text.
 */
package com.oplus.postmanservice.realtimediagengine.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.Toast;

import com.oplus.postmanservice.protocol.result.DiagnosisData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.protocol.result.ResultPresenter;
import com.oplus.postmanservice.realtimediagengine.ResourceIds;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeBackgroundDetection;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItemResult;
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper;
import com.oplus.postmanservice.common.utils.Log;

/**
 * 充电电流检测项
 *
 */

public class BatteryCurrentCheckItem extends RealtimeBackgroundDetection {

    private BatteryCheckCategory category;
    private TitleWrapper titleWrapper;
    private boolean receiverRegistered;
    /**
     * -1 means no charging or full status is recorded; onPauseCheck resets it to -1.
     */
    private int batteryStatus = -1;
    /**
     * Set once a charging or full status arrives and never cleared, so onDetectComplete fills the
     * presenter even after a pause has reset batteryStatus.
     */
    private boolean statusReceived;
    private boolean resultSent;
    private String lastStatusStr;
    private boolean paused;
    private BroadcastReceiver batteryReceiver =
            new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                        int plugType = intent.getIntExtra("plugged", -1);
                        int status = intent.getIntExtra("status", -1);
                        Log.d("BatteryCurrentCheckItem", "ACTION_BATTERY_CHANGED, plugType=" + plugType);
                        // Every broadcast updates the category's shared plug type, even after the
                        // result has been sent.
                        category.plugType = plugType;
                        // 充电中 or 电池充满
                        if (status == BatteryManager.BATTERY_STATUS_CHARGING
                                || status == BatteryManager.BATTERY_STATUS_FULL) {
                            statusReceived = true;
                            batteryStatus = status;
                            lastStatusStr = String.valueOf(batteryStatus);
                            // While paused, the status is recorded but nothing is reported; the
                            // first broadcast after resume competes for the resultSent flag.
                            if (!isPaused() && !checkAndMarkResultSent()) {
                                delayResultCallback(CheckItemResult.NORMAL);
                            }
                            return;
                        }
                        // Any status other than charging or full, such as discharging, means the
                        // cable is gone, so the check ends as TIMEOUT, which onDetectComplete maps
                        // to INTERRUPT.
                        if (!isPaused() && !checkAndMarkResultSent()) {
                            setSkipCheckResult();
                            getResultCallback()
                                    .onResult(CheckItemResult.TIMEOUT);
                            Toast.makeText(mContext,
                                ResourceIds.StringResources.cable_unplugged_toast_tip,
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
            };

    public BatteryCurrentCheckItem(Context context, BatteryCheckCategory category) {
        super(context, "190102");
        this.category = category;
        if (category.plugType == BatteryManager.BATTERY_PLUGGED_AC
                || this.category.plugType == BatteryManager.BATTERY_PLUGGED_USB) {
            this.titleWrapper =
                    new TitleWrapper.Builder(mContext, ResourceIds.StringResources.item_charge_status).build();
        }
    }

    @Override
    public String getKey() {
        return "item_battery_electric_current";
    }

    @Override
    public boolean isSupportByDevice() {
        return true;
    }

    @Override
    public TitleWrapper getTitleWrapper() {
        return new TitleWrapper.Builder(mContext, ResourceIds.StringResources.item_charge_status)
                .build();
    }

    @Override
    protected void startDetect(String key) {

        registerBatteryReceiver();
    }

    @Override
    protected void stopDetect(String key) {
        unregisterBatteryReceiver();
        // If the receiver has already reported, stopping only unregisters; otherwise the run
        // reports NORMAL so that it still ends with exactly one result.
        if (checkAndMarkResultSent()) {
            return;
        }
        setSkipCheckResult();
        getResultCallback().onResult(CheckItemResult.NORMAL);
    }

    @Override
    protected void onPauseCheck() {
        setPaused(true);
        batteryStatus = -1;
        lastStatusStr = null;
        // Clearing the flag lets the next charging broadcast after resume report again.
        synchronized (this) {
            resultSent = false;
        }
    }

    @Override
    protected void onResumeCheck() {
        setPaused(false);
        super.onResumeCheck();
    }

    @Override
    protected DiagnosisData onDetectComplete(int result) {
        // The receiverRegistered guard turns this second unregister, after stopDetect, into a
        // no-op.
        unregisterBatteryReceiver();
        if (result == CheckItemResult.NORMAL) {
            mResult.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        } else if (result == CheckItemResult.TIMEOUT) {
            mResult.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
        } else {
            mResult.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        }
        // Example: a charging broadcast (status 2) gives NORMAL with the charging label. If a
        // pause then reset batteryStatus to -1 and no new status arrived, the presenter shows
        // ABNORMAL with the negative label, while the diagnosis code still follows result.
        if (statusReceived) {
            ResultPresenter presenter = mResult.getResultPresenter();
            if (batteryStatus == -1) {
                presenter.setPresenterResult(DiagnosisResult.ABNORMAL.getCode());
                presenter.setPresenterResultStr(mContext.getString(ResourceIds.StringResources.result_negative_label1));
            } else {
                presenter.setPresenterResult(DiagnosisResult.NORMAL.getCode());
                if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {

                    presenter.setPresenterResultStr(mContext.getString(ResourceIds.StringResources.battery_status_charging));

                } else {

                    presenter.setPresenterResultStr(mContext.getString(ResourceIds.StringResources.battery_status_full));
                }
            }
        }
        return mResult;
    }

    /**
     * Atomic test-and-set: it returns false to exactly one caller until onPauseCheck clears the
     * flag, and that caller is the one allowed to report.
     */
    private synchronized boolean checkAndMarkResultSent() {
        if (resultSent) {
            return true;
        }
        resultSent = true;
        return false;
    }

    private synchronized boolean isPaused() {
        return paused;
    }

    private synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * The flag keeps registration single, so unregisterReceiver is only called for a registered
     * receiver and cannot throw IllegalArgumentException.
     */
    private void registerBatteryReceiver() {
        if (!receiverRegistered) {
            mContext.registerReceiver(batteryReceiver,
                    new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            receiverRegistered = true;
        }
    }

    private void unregisterBatteryReceiver() {
        if (receiverRegistered) {
            mContext.unregisterReceiver(batteryReceiver);
            receiverRegistered = false;
        }
    }
}
