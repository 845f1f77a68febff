/*
 * Forwards a real-time detect command string and its callback straight to
 * CheckResultReporter.detect, adding no checks or state of its own.
 */
package com.oplus.postmanservice.protocol;

import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckResultReporter;

public class MobileDetectRealtime implements IDetectRepairCommandHandler {

    @Override
    public void detectRepairCommand(String command, IDetectRepairCommandCallback iDetectRepairCommandCallback) {
        CheckResultReporter.detect(command,iDetectRepairCommandCallback);
    }
}
