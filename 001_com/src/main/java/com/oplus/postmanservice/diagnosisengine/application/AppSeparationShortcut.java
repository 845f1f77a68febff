/*
 * Runs one detection item by sending its fixed diagnosis id through ThirdAppUtils.startDetect, and
 * maps the first element of the returned JSON array to a DiagnosisData. The steps match
 * AppSeparation, with only the id and log text differing. When the current detect type is not
 * self-diagnosis, the first error's repair list is replaced with an empty string.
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

public class AppSeparationShortcut implements ISwitchDetection {

    private static final String TAG = AppSeparationShortcut.class.getSimpleName();
    private static final String DIAGNOSIS_ID = "170602";

    @Override
    public DiagnosisData detect(String type) {
        String resultData = ThirdAppUtils.startDetect(PostmanApplication.getAppContext(), DIAGNOSIS_ID);
        Log.i(TAG, "AppSeparationShortcut result = " + resultData);
        Gson gson = new Gson();
        // The raw reply is parsed as a JsonArray, and element 0 is reserialized and bound to
        // DiagnosisData. An empty array or a non-array reply fails here, before any filtering.
        DiagnosisData diagnosisData = gson.fromJson(gson.fromJson(resultData, JsonArray.class).get(0).toString(),
                DiagnosisData.class);

        // The repair list is cleared only on errors.get(0) and only when the error list is
        // non-empty; later errors are left as they are.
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
