/*
 * Builds a diagnosis record naming installed apps whose background behaviour is restricted.
 * getProhibitThirdPartyApps reads an allow list from the power-control provider, walks every
 * installed app, skips those HidePowerControlUtils hides or the list allows, and maps the rest to
 * labels. detect turns the outcome into error and result codes: a null list means the provider was
 * unavailable or failed, and is reported as not supported rather than abnormal.
 */
package com.oplus.postmanservice.diagnosisengine.powerconsumption;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.ISwitchDetection;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;

import java.util.ArrayList;
import java.util.List;

public class BackgroundBehavior implements ISwitchDetection {
    private static final String TAG = "BackgroundBehavior";
    /**
     * Result code used when the allow list cannot be obtained.
     */
    public static final String DIAG_RESULT_NOT_SUPPORT = "2";
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL
            = DiagnosisResult.ABNORMAL.getCode();
    private static final String SUGGESTION_ON_CODE = "t9";
    private static final String SWITCH_DETECTION_ERROR_ON_FAIL = "t6";
    /**
     * 后台行为受限:只允许第三方未在后台受限名单中的应用后台行为
     */
    private static final String SUGGESTION_OFF_CODE = "t17030201";
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT = "5";
    /**
     * Error number paired with the not-supported result.
     */
    private static final String UNSUPPORTED_ERROR_NO = "t2";
    private static final Uri URI_POWER_CONTROL = Uri.parse("content://com.oplus.powermanager");

    /**
     * A null list gives t2 with result "2"; otherwise t9 for no restricted apps or t17030201 for
     * some, with labels joined by "、" as the single parameter, e.g. ["A","B"] gives "A、B".
     */
    @Override
    public DiagnosisData detect(String itemNo) {
        boolean detectEffect = true;
        List<String> appNames = getProhibitThirdPartyApps(PostmanApplication.getAppContext());
        if (appNames != null) {
            Log.d(TAG, appNames.toString());
        } else {
            Log.d(TAG, "detect fail");
            detectEffect = false;
        }
        // 打包诊断数据和诊断结果
        DiagnosisData diagnosisData = new DiagnosisData();
        diagnosisData.setItemNo(itemNo);
        diagnosisData.setDiagnosisResult(SWITCH_DETECTION_DIAGNOSIS_RESULT);
        ErrorData errorData = new ErrorData();
        List<ErrorData> errorDataList = new ArrayList<>();

        if (detectEffect) {
            errorData.setErrorNo(appNames.isEmpty() ? SUGGESTION_ON_CODE : SUGGESTION_OFF_CODE);
            errorData.setParams(new String[]{String.join("、", appNames)});
            errorDataList.add(errorData);
            diagnosisData.setErrors(errorDataList);
        } else {
            errorData.setParams(new String[]{});
            errorData.setErrorNo(UNSUPPORTED_ERROR_NO);
            errorDataList.add(errorData);
            diagnosisData.setErrors(errorDataList);
            diagnosisData.setDiagnosisResult(DIAG_RESULT_NOT_SUPPORT);
        }

        return diagnosisData;
    }

    /**
     * Returns null when the provider is missing or anything throws, including a null reply Bundle;
     * the try-with-resources closes the client on every path. Returns an empty list when the reply
     * has no allow_list or the installed list is null.
     */
    private ArrayList<String> getProhibitThirdPartyApps(Context context) {
        try (ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(URI_POWER_CONTROL)) {
            if (providerClient == null) {
                return null;
            }
            // Uses the authority-taking call overload with no argument or extras; the reply's
            // allow_list holds the allowed package names.
            Bundle result = providerClient.call(URI_POWER_CONTROL.getAuthority(), "getPowerControlList", null, null);
            ArrayList<String> pkgList = result.getStringArrayList("allow_list");

            ArrayList<String> diabledPkgList = new ArrayList<>();
            // All installed apps are walked, system ones included; system apps are filtered out by
            // the hide check below.
            List<ApplicationInfo> packageList = context.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            if (pkgList != null && packageList != null) {
                for (ApplicationInfo applicationInfo : packageList) {
                    // The hide check runs first, for every app; getInstance keeps the context from
                    // its first call, not necessarily this one.
                    if (HidePowerControlUtils.getInstance(context).isHidePowerControlForPkg(applicationInfo) || pkgList.contains(applicationInfo.packageName)) {
                        continue;
                    }
                    // An app not found by label lookup adds null to the list.
                    diabledPkgList.add(getAppName(context, applicationInfo.packageName.trim()));
                }
            }
            return diabledPkgList;
        } catch (Exception e) {
            Log.e(TAG, "getState " + e);
        }

        return null;
    }


    /**
     * 根据包名获取appName
     */
    public static String getAppName(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();

            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "The appName is null!");
            e.printStackTrace();
        }
        return null;
    }


}
