/*
 * Runs an external detection for a fixed diagnosis ID through ThirdAppUtils and logs the raw
 * result. It binds the first element of the returned JSON array to DiagnosisData. Outside
 * self-diagnosis mode it also blanks the repair list of the first error.
 */
package com.oplus.postmanservice.diagnosisengine.notification;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.constants.DetectTypeEnum;
import com.oplus.postmanservice.diagnosisengine.ISwitchDetection;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.utils.DetectFilter;
import com.oplus.postmanservice.utils.ThirdAppUtils;

public class AppNotification implements ISwitchDetection {
    private static final String TAG = AppNotification.class.getSimpleName();
    private static final String DIAGNOSIS_ID = "170101";

    @Override
    public DiagnosisData detect(String itemNo) {
        DiagnosisData data;
        String result = ThirdAppUtils.startDetect(PostmanApplication.getAppContext(), DIAGNOSIS_ID);
        Log.i(TAG, "AppNotification result = " + result);
        Gson gson = new Gson();
        // Only element 0 of the returned array is used; it is turned back into a JSON string so
        // Gson can bind it to DiagnosisData.
        String dataStr = gson.fromJson(result, JsonArray.class).get(0).toString();
        data = gson.fromJson(dataStr, DiagnosisData.class);

        // For any detect type other than SELF_DIAGNOSIS, the first error's repair list becomes an
        // empty string, while later errors keep theirs.
        if (DetectFilter.getInstance().getCurrentDetectType() != DetectTypeEnum.SELF_DIAGNOSIS) {
            if (data.getErrors() != null && data.getErrors().size() > 0 && data.getErrors().get(0) != null) {
                ErrorData errorData = data.getErrors().get(0);
                errorData.setRepairList("");
            }
        }
        return data;
    }
}
