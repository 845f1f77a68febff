/*
 * Reports which installed apps have metered background data rejected by their UID policy. detect
 * checks each package from Utils.getInstalledPackages for the reject bit and collects the labels
 * of matching apps. It returns result "5" with t9 when no app matches, or t17020301 with the
 * joined labels when some do. If the package list, policy manager or package manager is missing,
 * it returns the ABNORMAL code with "t6".
 */
package com.oplus.postmanservice.diagnosisengine.datamanagement;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkPolicyManager;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.ISwitchDetection;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.common.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class DataUsedBackground implements ISwitchDetection {

    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT = "5";
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL = DiagnosisResult.ABNORMAL.getCode();
    private static final String SWITCH_DETECTION_ERROR_NO_FAIL = "t6";
    private static final String TAG = "DataUsedBackground";

    private static final String SUGGESTION_ON_CODE = "t9";
    private static final String SUGGESTION_OFF_CODE = "t17020301";

    /**
     * Tested as a bit mask, so a policy such as 0x5 still matches because its 0x1 bit is set.
     */
    private static final int POLICY_REJECT_METERED_BACKGROUND = 0x1; // NetworkPolicyManager.POLICY_REJECT_METERED_BACKGROUND

    @Override
    public DiagnosisData detect(String diagnosisIds) {
        Log.d(TAG, "diagnosisIds:" + diagnosisIds);
        boolean noAnyApp = true;
        boolean isDetectionSuccess;
        List<String> apps = new ArrayList<>();
        List<PackageInfo> packages = Utils.getInstalledPackages();
        NetworkPolicyManager networkPolicyManager = NetworkPolicyManager.from(PostmanApplication.getAppContext());
        PackageManager packageManager = PostmanApplication.getAppContext().getPackageManager();

        // Any missing source marks the check as failed instead of reporting that no app matched.
        if (packages != null && networkPolicyManager != null && packageManager != null) {
            isDetectionSuccess = true;
            for (PackageInfo packageInfo : packages) {
                if ((networkPolicyManager.getUidPolicy(packageInfo.applicationInfo.uid) &
                        POLICY_REJECT_METERED_BACKGROUND) != 0){
                    // Labels are kept in package-list order and later joined into a single
                    // parameter.
                    apps.add(packageInfo.applicationInfo.loadLabel(packageManager).toString());
                    noAnyApp = false;
                }
            }
        } else {
            isDetectionSuccess = false;
        }

        DiagnosisData result = new DiagnosisData();
        result.setItemNo(diagnosisIds);
        result.setDiagnosisResult(SWITCH_DETECTION_DIAGNOSIS_RESULT);

        ErrorData error = new ErrorData();
        List<ErrorData> errors = new ArrayList<>();

        if (isDetectionSuccess) {
            if (noAnyApp) {
                error.setErrorNo(SUGGESTION_ON_CODE);
            } else {
                error.setErrorNo(SUGGESTION_OFF_CODE);
                // The parameter is a one-element array holding all labels joined by
                // covertListToParam.
                error.setParams(Utils.covertListToParam(apps));
            }
        } else {
            result.setDiagnosisResult(SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL);
            error.setErrorNo(SWITCH_DETECTION_ERROR_NO_FAIL);
        }

        errors.add(error);
        result.setErrors(errors);
        return result;
    }
}
