/*
 * Turns location on for the current user through a wrapped LocationManager, then records SUCCESS
 * in the repair history and sends SUCCESS to the listener.
 */
package com.oplus.postmanservice.wireless.gps.repair;

import android.content.Context;
import android.location.LocationManager;

import com.oplus.postmanservice.common.repair.RepairHistory;
import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;
import com.oplus.wrapper.os.UserHandle;

import java.util.HashMap;

public class GpsOpenSwitchTask extends RepairTask {
    public GpsOpenSwitchTask(Context context, String sTask, HashMap<String, String> mParams,
                             IRepairListener listener) {
        super(context, sTask, mParams, listener);
    }

    @Override
    public void execute() {
        LocationManager locationManager = context.getSystemService(LocationManager.class);
        com.oplus.wrapper.location.LocationManager wrappedLocationManager =
                new com.oplus.wrapper.location.LocationManager(locationManager);
        // UserHandle.CURRENT makes the switch apply to the current user; the wrapper is needed
        // because the plain LocationManager is only used to build it here.
        wrappedLocationManager.setLocationEnabledForUser(true, UserHandle.CURRENT);
        // SUCCESS is recorded under this task's fixed code no matter what the call above did,
        // since no result from it is read.
        RepairHistory.saveRepairInfo("0207", "SUCCESS");
        sendMessage("SUCCESS");
    }
}
