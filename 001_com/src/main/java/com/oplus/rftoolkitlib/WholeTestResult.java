package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.WholeTestState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The verdict of a whole PA test run: its state, the error number (null when none) and a summary,
 * e.g. the short names of the failing cases joined with ";".
 */
public class WholeTestResult {
    public WholeTestState state;
    public String errnum;
    public String summary;

    public String getStateStr() {
        return state == null ? "" : state.name();
    }

    /**
     * The result as a JSON object text: {"state", "errnum", "summary"}; null fields are left out.
     */
    public String toJs() {
        JSONObject js = new JSONObject();
        try {
            js.put("state", getStateStr());
            js.putOpt("errnum", errnum);
            js.putOpt("summary", summary);
        } catch (JSONException e) {
            return "{}";
        }
        return js.toString();
    }
}
