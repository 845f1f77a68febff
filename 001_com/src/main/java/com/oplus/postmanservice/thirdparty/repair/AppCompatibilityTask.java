/*
 * Runs one repair step through the shared SDK repair entry point and logs the raw reply before
 * mapping it to SUCCESS or FAILED for the repair listener.
 */
package com.oplus.postmanservice.thirdparty.repair;

import android.content.Context;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;
import com.oplus.postmanservice.thirdparty.ThirdPartyUtils;

import java.util.HashMap;

public class AppCompatibilityTask extends RepairTask {

    public AppCompatibilityTask(Context context, String taskname, HashMap<String, String> params, IRepairListener repairListener) {
        super(context, taskname, params, repairListener);
    }

    @Override
    public void execute() {
        String result = ThirdPartyUtils.startSdkRepair("1710");
        Log.i(simpleName, "AppCompatibilityTask result = " + result);
        // The check is a substring match, so any reply containing FAILED anywhere is a failure,
        // and every other reply, including an empty one, is sent as SUCCESS.
        if (result.contains("FAILED")) {
            sendMessage("FAILED");
        } else {
            sendMessage("SUCCESS");
        }
    }

}
