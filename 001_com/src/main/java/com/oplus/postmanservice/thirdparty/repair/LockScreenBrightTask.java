/*
 * Hands a fixed repair code to ThirdPartyUtils.startSdkRepair and turns the returned text into a
 * SUCCESS or FAILED message for the repair listener.
 */
package com.oplus.postmanservice.thirdparty.repair;

import android.content.Context;

import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;
import com.oplus.postmanservice.thirdparty.ThirdPartyUtils;

import java.util.HashMap;

public class LockScreenBrightTask extends RepairTask {

    public LockScreenBrightTask(Context context, String taskname, HashMap<String, String> params, IRepairListener repairListener) {
        super(context, taskname, params, repairListener);
    }

    @Override
    public void execute() {
        String result = ThirdPartyUtils.startSdkRepair("1702");
        // Only the presence of the substring FAILED decides the outcome; the rest of the reply is
        // ignored.
        if (result.contains("FAILED")) {
            sendMessage("FAILED");
        } else {
            sendMessage("SUCCESS");
        }
    }
}
