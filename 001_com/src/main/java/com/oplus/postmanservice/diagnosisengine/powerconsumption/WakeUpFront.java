/*
 * Builds a power-consumption diagnosis entry naming the installed non-system apps whose packages
 * appear in the "prohibit_list" returned by the power manager content provider. detect asks
 * getProhibitThirdPartyApps for display names. That method queries the provider, filters installed
 * applications, and resolves each match to a label through getAppName. A null list means the query
 * could not run, and the entry becomes not-supported with UNSUPPORTED_ERROR_NO. Otherwise a single
 * ErrorData carries all names joined into one parameter.
 */
package com.oplus.postmanservice.diagnosisengine.powerconsumption;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.ISwitchDetection;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;

import java.util.ArrayList;
import java.util.List;

public class WakeUpFront implements ISwitchDetection {
    private static final String TAG = "WakeUpFront";
    public static final String DIAG_RESULT_NOT_SUPPORT = String.valueOf(2);
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT = String.valueOf(5); // 状态检测
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL = DiagnosisResult.ABNORMAL.getCode();
    private static final String SWITCH_DETECTION_ERROR_ON_FAIL = "t6";
    private static final String SUGGESTION_ON_CODE = "t9";
    private static final String SUGGESTION_OFF_CODE = "t17030101";
    private static final String UNSUPPORTED_ERROR_NO = "t2";
    private static final Uri URI_POWER_CONTROL = Uri.parse("content://com.oplus.powermanager");

    @Override
    public DiagnosisData detect(String serial) {
        List<String> prohibitList = getProhibitThirdPartyApps(PostmanApplication.getAppContext());
        boolean result = true;
        // Null is the only failure signal from getProhibitThirdPartyApps; an empty list still
        // counts as a successful read.
        if (prohibitList != null) {
            Log.d(TAG, prohibitList.toString());
        } else {
            result = false;
            Log.d(TAG, "detect fail");
        }

        DiagnosisData diagnosisData = new DiagnosisData();
        diagnosisData.setItemNo(serial);
        diagnosisData.setDiagnosisResult(SWITCH_DETECTION_DIAGNOSIS_RESULT);
        ErrorData errorData = new ErrorData();
        List<ErrorData> errorDataList = new ArrayList<>();
        if (result) {
            // Names are joined with the Chinese enumeration comma into one parameter, so ["Maps",
            // "Notes"] becomes "Maps、Notes". prohibitList cannot be null here because result stays
            // true only for a non-null list.
            String appNames = String.join("、", prohibitList);
            String[] params = new String[] {appNames};
            // Any matching app selects SUGGESTION_OFF_CODE; an empty list selects
            // SUGGESTION_ON_CODE.
            errorData.setErrorNo(!prohibitList.isEmpty() ? WakeUpFront.SUGGESTION_OFF_CODE : WakeUpFront.SUGGESTION_ON_CODE);
            errorData.setParams(params);
            errorDataList.add(errorData);
            diagnosisData.setErrors(errorDataList);
        } else {
            errorData.setParams(new String[] {});
            errorData.setErrorNo(UNSUPPORTED_ERROR_NO);
            errorDataList.add(errorData);
            diagnosisData.setErrors(errorDataList);
            // Replaces the state-detection result set above, so a failed query is reported as
            // DIAG_RESULT_NOT_SUPPORT.
            diagnosisData.setDiagnosisResult(DIAG_RESULT_NOT_SUPPORT);
        }
        return diagnosisData;
    }

    /**
     * Returns the labels of matching apps, or an empty list when none match. It returns null when
     * no provider client can be acquired or any step throws.
     */
    private ArrayList<String> getProhibitThirdPartyApps(Context context) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = URI_POWER_CONTROL;
            // The unstable client keeps this process alive if the provider process dies.
            // Try-with-resources releases the client on every exit, including the early null
            // return.
            try (ContentProviderClient contentProviderClient = contentResolver.acquireUnstableContentProviderClient(uri)) {
                if (contentProviderClient == null) {
                    return null;
                }
                // Any exception from this call or from reading the returned bundle is caught
                // below, and the method then returns null.
                List<String> prohibitedPackageList = contentProviderClient.call(
                        uri.getAuthority(), "getPowerControlList", null, null)
                        .getStringArrayList("prohibit_list");
                ArrayList<String> prohibitList = new ArrayList<String>();
                List<ApplicationInfo> appInfos = context.getPackageManager()
                        .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

                if (prohibitedPackageList != null && appInfos != null) {
                    for (ApplicationInfo appInfo : appInfos) {
                        // skip preinstalled system apps that have not been updated
                        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 && (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                            continue;
                        }
                        // Matching is exact package-name membership. Output order follows the
                        // installed-app list, not the provider list. An updated system app carries
                        // both flags, so it passes the filter above and reaches this check.
                        if (prohibitedPackageList.contains(appInfo.packageName)) {
                            prohibitList.add(getAppName(context, appInfo.packageName.trim()));
                        }
                    }
                }
                return prohibitList;
            }
        } catch (Exception e) {
            Log.e(WakeUpFront.TAG, "getState " + e);
        }
        return null;
    }

    public static String getAppName(Context context, String packageName) {
        String appName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            appName = packageManager.getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES).loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(WakeUpFront.TAG,"The appName is null!");
            e.printStackTrace();
        }
        return appName;
    }

}
