/*
 * Runs game-related diagnoses synchronously. Each requested id is matched to one Utils sampler,
 * the collected DiagnosisData are delivered through onDetectComplete, and the JSON is logged.
 */
package com.oplus.postmanservice.diagnosisengine;

import com.google.gson.Gson;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.utils.Utils;
import com.oplus.postmanservice.common.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GameDetection extends BaseDetection {

    @Override
    public void run(List<String> diagnosisIds) throws IOException {
        List<DiagnosisData> results = new ArrayList<>();

        for (String id : diagnosisIds) {
            // Ids other than the three listed are ignored, so a list with no matching id still
            // leads to onDetectComplete with an empty list.
            switch (id) {
                case "160101":
                    results.add(Utils.getThermalStamps());
                    break;
                case "160201":
                    results.add(Utils.getFpsStamps());
                    break;
                case "160301":
                    results.add(Utils.getNetWorkStamps());
                    break;
            }
        }
        onDetectComplete(results);
        // The replacements only tidy the log line by stripping escapes and unquoting nested JSON
        // objects; the results delivered above are unchanged.
        Log.d("GameDetection", new Gson().toJson(results).replace("\\","").replace("\"{","{").replace("}\"","}"));
    }

    @Override
    public String getVersionName() {
        return "1.0.0";
    }
}
