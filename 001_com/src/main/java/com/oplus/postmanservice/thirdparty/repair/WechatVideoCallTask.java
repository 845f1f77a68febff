/*
 * Requests the SDK repair under its fixed code through ThirdPartyUtils and passes SUCCESS or
 * FAILED on to the repair listener, depending on the reply text.
 */
package com.oplus.postmanservice.thirdparty.repair;

import android.content.Context;

import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;
import com.oplus.postmanservice.thirdparty.ThirdPartyUtils;

import java.util.HashMap;

public class WechatVideoCallTask extends RepairTask {

    public WechatVideoCallTask(Context context, String taskname, HashMap<String, String> params, IRepairListener repairListener) {
        super(context, taskname, params, repairListener);
    }

    @Override
    public void execute() {
        String result = ThirdPartyUtils.startSdkRepair("1709");
        // The outcome rests solely on whether the reply contains FAILED; any other content is
        // treated as success.
        if (result.contains("FAILED")) {
            sendMessage("FAILED");
        } else {
            sendMessage("SUCCESS");
        }
    }
}
