/*
 * Verifies a client-supplied signature and passes the outcome to both the client and local
 * observers. The check uses the "signature" and "intranet" fields, and its result is reported as
 * an event. It is then sent back as "mobile_sign_result", with "1" or "0" plus the repair-mode
 * flag, and finally broadcast through ObserverCenter as connection_passed or connection_fail.
 * Observers are notified only after the ack has been handed off.
 */
package com.oplus.postmanservice.protocol;

import com.oplus.postmanservice.protocol.utils.SignatureVerifyHelper;
import com.oplus.postmanservice.eventreport.EventReporter;
import com.oplus.postmanservice.observer.Observable;
import com.oplus.postmanservice.observer.ObserverCenter;
import com.oplus.postmanservice.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileSignSignature implements Observable, IBaseCmdHandler {

    private static final String TAG = "MobileSignSignature";

    /**
     * Values written to sign_result: RESULT_1 when verification passed, RESULT_0 when it failed.
     */
    private static final String RESULT_1 = "1";
    private static final String RESULT_0 = "0";

    @Override
    public void handleCommand(JSONObject jsonObject) {
        Reporter.reportRequestForVerifySign();
        verifySignature(jsonObject);
    }

    private void verifySignature(JSONObject cmd) {
        boolean result = SignatureVerifyHelper.verifySignature(cmd.optString("signature"),
                SignatureVerifyHelper.isIntraNetType(cmd.optString("intranet")));
        Log.d(TAG, "verifySignature result = " + result);
        Reporter.reportResultForVerifySign(result);
        JSONObject responseToClient = new JSONObject();
        try {
            responseToClient.put("command", "mobile_sign_result");
            responseToClient.put("sign_result", result ? RESULT_1 : RESULT_0);
            responseToClient.put("is_repair_mode", CommonUtils.isRepairMode());
        } catch (JSONException e) {
            Log.e(TAG, "verifySignature() " + e.toString());
        }
        // The ack goes out even when a put threw, carrying only the fields set before it. The
        // result argument is null here, unlike the mobile-info reply.
        Utils.ackToClient(responseToClient, null);

        ObserverCenter.getInstance().notifyObservers(this,
                result ? "connection_passed" : "connection_fail");
    }

    private static class Reporter {

        static void reportRequestForVerifySign() {
            new EventReporter.Builder("start_type", "request_sign")
                    .report();
        }

        static void reportResultForVerifySign(boolean result) {
            new EventReporter.Builder("start_type", "sign_device")
                    .setLogMap("sign_status", result ? "success" : "error")
                    .report();
        }

    }
}
