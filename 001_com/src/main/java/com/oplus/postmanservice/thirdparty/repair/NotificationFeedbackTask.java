/*
 * Runs the SDK repair registered under its fixed code and forwards the result to the repair
 * listener as either SUCCESS or FAILED.
 */
package com.oplus.postmanservice.thirdparty.repair;

import android.content.Context;

import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;
import com.oplus.postmanservice.thirdparty.ThirdPartyUtils;

import java.util.HashMap;

public class NotificationFeedbackTask extends RepairTask {

    public NotificationFeedbackTask(Context context, String taskname, HashMap<String, String> params, IRepairListener repairListener) {
        super(context, taskname, params, repairListener);
    }

    @Override
    public void execute() {
        String result = ThirdPartyUtils.startSdkRepair("1703");
        // The reply is not parsed further; containing FAILED is the only failure condition.
        if (result.contains("FAILED")) {
            sendMessage("FAILED");
        } else {
            sendMessage("SUCCESS");
        }
    }
}
