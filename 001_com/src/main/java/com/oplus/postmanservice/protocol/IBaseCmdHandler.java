/*
 * Contract for handlers that act on one parsed JSON command request.
 */
package com.oplus.postmanservice.protocol;

import java.io.IOException;

import org.json.JSONObject;

public interface IBaseCmdHandler {
    void handleCommand(JSONObject dataJson) throws IOException;
}
