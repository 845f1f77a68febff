/*
 * Forwards a real-time support-item query and its callback to
 * CheckResultReporter.detectSupportItem after a debug log. The method returns nothing, so any
 * result reaches the caller through the callback.
 */
package com.oplus.postmanservice.protocol;

import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckResultReporter;
import com.oplus.postmanservice.common.utils.Log;

public class MobileDetectRealtimeSupportItem implements IDetectRepairCommandHandler {

    @Override
    public void detectRepairCommand(String command, IDetectRepairCommandCallback iDetectRepairCommandCallback) {
        Log.d("MobileDetectSelfSupportItem:", "detectRepairCommand()");
        CheckResultReporter.detectSupportItem(command,iDetectRepairCommandCallback);
    }
}
