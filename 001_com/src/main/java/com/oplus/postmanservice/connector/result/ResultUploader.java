package com.oplus.postmanservice.connector.result;

import com.oplus.postmanservice.utils.UnifyResultStructure;
import com.oplus.postmanservice.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Delivers the results of the old detection modules ({"command":"mobile_detect_result",
 * "diag_data":[...]}) to the PC.
 */
public final class ResultUploader {

    private ResultUploader() {
    }

    /**
     * Records the result in the run's total and writes it to the PC with the given status.
     */
    public static void upload(JSONObject result, String status) {
        UnifyResultStructure.addToTotalResult(result);
        Utils.ackToClient(result, status);
    }

    /**
     * A module's result: uploads it, marks its items as received and sends the finish flag once
     * no requested item is left.
     */
    public static void send(JSONObject result, String status) {
        upload(result, status);
        JSONArray diagData = result.optJSONArray("diag_data");
        List<String> itemNos = new ArrayList<>();
        for (int i = 0; diagData != null && i < diagData.length(); i++) {
            JSONObject item = diagData.optJSONObject(i);
            if (item != null) {
                itemNos.add(item.optString("item_no"));
            }
        }
        UnifyResultStructure.removeReceiveItem(itemNos);
        UnifyResultStructure.sendFinishFlag();
    }
}
