/*
 * Handles a detect-repair command given as a string, reporting back through the callback.
 */
package com.oplus.postmanservice.protocol;

public interface IDetectRepairCommandHandler {
    void detectRepairCommand(String data, IDetectRepairCommandCallback callback);
}
