/*
 * Starts the SDK repair for a fixed code via ThirdPartyUtils and converts its text reply into a
 * SUCCESS or FAILED message for the listener.
 */
package com.oplus.postmanservice.thirdparty.repair;

import android.content.Context;

import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;
import com.oplus.postmanservice.thirdparty.ThirdPartyUtils;

import java.util.HashMap;

public class SleepStandbyTask extends RepairTask {

    public SleepStandbyTask(Context context, String taskname, HashMap<String, String> params, IRepairListener repairListener) {
        super(context, taskname, params, repairListener);
    }

    @Override
    public void execute() {
        String result = ThirdPartyUtils.startSdkRepair("1704");
        // Any reply that contains FAILED is reported as failure; every other reply, empty
        // included, becomes SUCCESS.
        if (result.contains("FAILED")) {
            sendMessage("FAILED");
        } else {
            sendMessage("SUCCESS");
        }
    }
}
