/*
 * Opens the signing exchange. It reports a start event, then replies under "<command>_result" with
 * the chip serial and a random value from SignatureVerifyHelper, plus a fixed kversion tag.
 */
package com.oplus.postmanservice.protocol;

import com.oplus.postmanservice.protocol.utils.SignatureVerifyHelper;
import com.oplus.postmanservice.eventreport.EventReporter;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileSignStart implements IBaseCmdHandler {

    private static final String TAG = "MobileSignStart";

    @Override
    public void handleCommand(JSONObject jsonObject) {
        Reporter.reportSignStarted();
        startSign(jsonObject);
    }

    private void startSign(JSONObject cmd) {
        JSONObject responseToClient = new JSONObject();
        try {
            responseToClient.put("command", cmd.optString("command") + "_result");
            responseToClient.put("chip_sn", SignatureVerifyHelper.getSerialno());
            responseToClient.put("random", SignatureVerifyHelper.getRandomNumStr());
            SignatureVerifyHelper.isIntraNetType(cmd.optString("intranet"));
            responseToClient.put("kversion", "zzl1");
        } catch (JSONException e) {
            Log.e(TAG, "startSign() " + e.toString());
        }
        // The ack is sent even if a put threw, carrying only the fields set before the failure. No
        // result code is given, because null is passed.
        Utils.ackToClient(responseToClient, null);
    }

    private static class Reporter {

        static void reportSignStarted() {
            new EventReporter.Builder("start_type", "start_sign")
                    .report();
        }

    }
}
