/*
 * Reads three display-panel values through OplusDisplayPanelFeature and records one verdict on the
 * DiagnosisData passed in. The values are the BTBSN info list, the DMR state and the DMR feature
 * flag. A feature flag other than DE_MURA_SUPPORT gives UNSUPPORTED. Otherwise a state equal to
 * DE_MURA_STATE_OK gives NORMAL. Any other state gives ABNORMAL with exactly one ErrorData, which
 * carries the repair code, the error number and the first BTBSN entry.
 */
package com.oplus.postmanservice.display.detect;

import com.oplus.postmanservice.android.api.OplusDisplayPanelFeature;
import com.oplus.postmanservice.android.api.constant.DisplayPanelFeatureID;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeMuraDetectManager {

    private static final String TAG = "DeMuraDetectManager";

    private static final String DE_MURA_REPAIR = "0901";
    private static final String DE_MURA_ERROR_NO = "t09030101";

    private static final int DE_MURA_STATE_OK = 1;
    private static final int DE_MURA_SUPPORT = 1;

    public void startDetect(DiagnosisData data) {
        Log.d(TAG, "startDetect...");
        List<String> msgList = OplusDisplayPanelFeature.getDisplayPanelInfo(DisplayPanelFeatureID.OMMDP_PANEL_BTBSN.getId());
        // The state is read before the feature check, but only the supported branch uses it.
        int deMuraState = OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(DisplayPanelFeatureID.OMMDP_DMR_STATE.getId());
        Log.d(TAG, "dmrState is " + deMuraState);
        if (msgList != null && !msgList.isEmpty()) {
            Log.i(TAG, "BTBSN = " + Arrays.toString(msgList.toArray()));
        }

        int deMuraFeature = OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(DisplayPanelFeatureID.OMMDP_DMR_FEATURE.getId());

        // Any flag value other than 1 yields UNSUPPORTED, and the state read above is then
        // ignored.
        if(deMuraFeature != DE_MURA_SUPPORT) {
            data.setDiagnosisResult(DiagnosisResult.UNSUPPORTED.getCode());
        } else {
            if(deMuraState == DE_MURA_STATE_OK) {
                data.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
            } else {
                ErrorData errorData = new ErrorData();
                errorData.setRepairList(DE_MURA_REPAIR);
                errorData.setErrorNo(DE_MURA_ERROR_NO);
                // The params array always has exactly one element: the first BTBSN entry, or an
                // empty string when the list is null or empty. Consumers can therefore index 0
                // without checking.
                errorData.setParams(new String[]{msgList != null && !msgList.isEmpty() ? msgList.get(0) : ""});

                List<ErrorData> errorDataList = new ArrayList<>();
                errorDataList.add(errorData);
                data.setErrors(errorDataList);
                data.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
            }
        }
    }
}
