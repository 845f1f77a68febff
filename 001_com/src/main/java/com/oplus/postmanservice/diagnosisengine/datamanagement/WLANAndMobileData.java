/*
 * Reports which data apps have every network blocked by their UID policy. detect gets the
 * networking control manager through Utils and returns the ABNORMAL code with "t6" if there is
 * none. Otherwise it checks each installed application against the policy, the data-app rule and a
 * single package exclusion. It always answers "5", with t9 when no app matches or t17020201 and
 * the joined labels when some do.
 */
package com.oplus.postmanservice.diagnosisengine.datamanagement;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.OplusNetworkingControlManager;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.ISwitchDetection;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.common.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class WLANAndMobileData implements ISwitchDetection {

    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT = "5";
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL = DiagnosisResult.ABNORMAL.getCode();
    private static final String SWITCH_DETECTION_ERROR_NO_FAIL = "t6";
    private static final String TAG = "WLANAndMobileData";

    private static final String SUGGESTION_ON_CODE = "t9";
    private static final String SUGGESTION_OFF_CODE = "t17020201";

    /**
     * Compared with == rather than as a mask, so a uid whose policy combines 0x4 with other bits
     * does not match.
     */
    public static final int POLICY_REJECT_ALL = 0x4;

    @Override
    public DiagnosisData detect(String diagnosisIds) {
        Log.d(TAG, "diagnosisIds:" + diagnosisIds);
        // A one-element array lets the forEach lambda change the flag, because a plain local it
        // captures must be effectively final.
        boolean [] noAnyApp = new boolean[1];
        noAnyApp[0] = true;
        List<String> apps = new ArrayList<>();

        PackageManager pm = PostmanApplication.getAppContext().getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        OplusNetworkingControlManager manager = Utils.getOplusNetworkingControlManager();
        if (manager == null) {
            DiagnosisData failResult = new DiagnosisData();
            failResult.setItemNo(diagnosisIds);
            failResult.setDiagnosisResult(SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL);
            ErrorData failError = new ErrorData();
            failError.setErrorNo(SWITCH_DETECTION_ERROR_NO_FAIL);
            List<ErrorData> failErrors = new ArrayList<>();
            failErrors.add(failError);
            failResult.setErrors(failErrors);
            return failResult;
        }
        // The config list is read once here and passed to isDataApp for every application, so the
        // asset is not parsed again for each one.
        List<String> confInfoList = Utils.getDataAppConfInfo(PostmanApplication.getAppContext());
        packages.forEach((ApplicationInfo appInfo) -> {
            // All three must hold: the policy equals POLICY_REJECT_ALL, the uid belongs to a data
            // app, and the package is not "com.oplus.games".
            if (POLICY_REJECT_ALL == manager.getUidPolicy(appInfo.uid)
                    && Utils.isDataApp(PostmanApplication.getAppContext(), confInfoList, appInfo.uid)
                    && !"com.oplus.games".equals(appInfo.packageName)) {
                noAnyApp[0] = false;
                apps.add(appInfo.loadLabel(pm).toString());
                Log.d(TAG, "pkg:" + appInfo.loadLabel(pm).toString() + ";policy:" + manager.getUidPolicy(appInfo.uid));
            }
        });

        DiagnosisData result = new DiagnosisData();
        result.setItemNo(diagnosisIds);
        result.setDiagnosisResult(SWITCH_DETECTION_DIAGNOSIS_RESULT);

        ErrorData error = new ErrorData();
        List<ErrorData> errors = new ArrayList<>();

        // Once the manager is available, this check always returns result "5".
        if (noAnyApp[0]) {
            error.setErrorNo(SUGGESTION_ON_CODE);
        } else {
            error.setErrorNo(SUGGESTION_OFF_CODE);
            error.setParams(Utils.covertListToParam(apps));
        }

        errors.add(error);
        result.setErrors(errors);
        return result;
    }
}
