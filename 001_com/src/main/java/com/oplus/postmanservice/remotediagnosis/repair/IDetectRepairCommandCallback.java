/*
 * Callbacks that report a command's progress, completion or exception, each with an int method id
 * and JSON parameters.
 */
package com.oplus.postmanservice.remotediagnosis.repair;

import com.google.gson.JsonObject;

public interface IDetectRepairCommandCallback {
    void onCommandComplete(int methodId, JsonObject methodParams);

    void onCommandException(int methodId, JsonObject methodParams);

    void onCommandProcess(int methodId, JsonObject methodParams);
}
