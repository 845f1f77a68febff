/*
 * Receives progress, completion or exception reports for a menu type, each with a Gson JSON
 * payload.
 */
package com.oplus.postmanservice.protocol;

import com.google.gson.JsonObject;

public interface IDetectRepairCommandCallback {
    void onCommandProcess(int menuType, JsonObject data);
    void onCommandComplete(int menuType, JsonObject data);
    void onCommandException(int menuType, JsonObject data);
}
