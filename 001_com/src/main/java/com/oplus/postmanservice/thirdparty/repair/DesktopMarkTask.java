/*
 * Asks the shared SDK repair entry point to run the repair under a fixed code and relays the
 * outcome to the listener as SUCCESS or FAILED.
 */
package com.oplus.postmanservice.thirdparty.repair;

import android.content.Context;

import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;
import com.oplus.postmanservice.thirdparty.ThirdPartyUtils;

import java.util.HashMap;

public class DesktopMarkTask extends RepairTask {

    public DesktopMarkTask(Context context, String taskname, HashMap<String, String> params, IRepairListener repairListener) {
        super(context, taskname, params, repairListener);
    }

    @Override
    public void execute() {
        String result = ThirdPartyUtils.startSdkRepair("1705");
        // FAILED anywhere in the reply counts as failure; any other reply counts as success.
        if (result.contains("FAILED")) {
            sendMessage("FAILED");
        } else {
            sendMessage("SUCCESS");
        }
    }
}
