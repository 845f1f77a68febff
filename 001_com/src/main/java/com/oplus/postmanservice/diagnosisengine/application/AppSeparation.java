/*
 * Runs one detection item by passing a fixed diagnosis id to ThirdAppUtils.startDetect, then turns
 * the returned JSON text into a DiagnosisData. Only the first element of the returned JSON array
 * is read. Outside self-diagnosis mode, the repair list of the first error is blanked before the
 * result is returned.
 */
package com.oplus.postmanservice.diagnosisengine.application;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.constants.DetectTypeEnum;
import com.oplus.postmanservice.diagnosisengine.ISwitchDetection;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.utils.DetectFilter;
import com.oplus.postmanservice.utils.ThirdAppUtils;

public class AppSeparation implements ISwitchDetection {

    private static final String TAG = AppSeparation.class.getSimpleName();
    private static final String DIAGNOSIS_ID = "170601";

    @Override
    public DiagnosisData detect(String type) {
        String resultData = ThirdAppUtils.startDetect(PostmanApplication.getAppContext(), DIAGNOSIS_ID);
        Log.i(TAG, "AppSeparation result = " + resultData);
        Gson gson = new Gson();
        // The reply must be a JSON array whose first element is an object. That element is turned
        // back into text so Gson can bind it to DiagnosisData, and the type argument plays no
        // part.
        DiagnosisData diagnosisData = gson.fromJson(gson.fromJson(resultData, JsonArray.class).get(0).toString(),
                DiagnosisData.class);

        // Self-diagnosis keeps the repair list; every other detect type gets an empty string, and
        // only on the first non-null error.
        if (DetectFilter.getInstance().getCurrentDetectType() != DetectTypeEnum.SELF_DIAGNOSIS) {
            if (diagnosisData.getErrors() != null && diagnosisData.getErrors().size() > 0) {
                if (diagnosisData.getErrors().get(0) != null) {
                    diagnosisData.getErrors().get(0).setRepairList("");
                }
            }
        }

        return diagnosisData;
    }

}
