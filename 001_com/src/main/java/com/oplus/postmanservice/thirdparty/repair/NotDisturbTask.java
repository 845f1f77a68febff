/*
 * Triggers the SDK repair for its fixed code through ThirdPartyUtils and reports SUCCESS or FAILED
 * to the repair listener.
 */
package com.oplus.postmanservice.thirdparty.repair;

import android.content.Context;

import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;
import com.oplus.postmanservice.thirdparty.ThirdPartyUtils;

import java.util.HashMap;

public class NotDisturbTask extends RepairTask {

    public NotDisturbTask(Context context, String taskname, HashMap<String, String> params, IRepairListener repairListener) {
        super(context, taskname, params, repairListener);
    }

    @Override
    public void execute() {
        String result = ThirdPartyUtils.startSdkRepair("1706");
        // A substring test: any reply holding FAILED is a failure, and all others are sent as
        // SUCCESS.
        if (result.contains("FAILED")) {
            sendMessage("FAILED");
        } else {
            sendMessage("SUCCESS");
        }
    }
}
