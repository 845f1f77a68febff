/*
 * Lists the user-installed and updated system apps that the startup provider reports as allowed to
 * start on their own, as one diagnosis record. detect calls getDisabledThirdPartyApps to gather
 * package names and to query the provider's global startup-state method through getStates.
 * Packages whose reply flag is false are kept and mapped to labels by getAppName. detect then sets
 * the error number from whether any label came back, or a failure code when an exception was
 * thrown. Provider choice depends on the running SDK level.
 */
package com.oplus.postmanservice.diagnosisengine.powerconsumption;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.ISwitchDetection;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;

import java.util.ArrayList;
import java.util.List;

public class AllowSelfStarting implements ISwitchDetection {
    private static final String TAG = "AllowSelfStarting";
    /**
     * Replaces the default result code only when scanning or querying throws.
     */
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL
            = DiagnosisResult.ABNORMAL.getCode();
    /**
     * Error number used when the query succeeds but no app is kept.
     */
    private static final String SUGGESTION_ON_CODE = "t9";
    private static final String SWITCH_DETECTION_ERROR_ON_FAIL = "t6";
    /**
     * 允许自启
     */
    private static final String SUGGESTION_OFF_CODE = "t17030301";
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT = "5";
    public static final String BOOT_ALLOW_FILE = "/startup/bootallow.txt";
    private static final Uri URI_STARTUP = Uri.parse("content://com.oplus.startup.provider");
    private static final Uri URI_STARTUP_OLD = Uri.parse("content://com.oplus.safecenter.security.InterfaceProvider");
    private static final String METHOD_GET_STARTUP_STATE = "getStartupState";
    private static final String METHOD_GET_ASSOCIATE_START_STATE = "getAssociateStartState";

    /**
     * Bundle key that carries the package list to the provider.
     */
    private static final String KEY_PKG_LIST = "packageList";
    public static final int STATE_NO = 1 << 0;
    public static final int STATE_OFF = 1 << 1;
    public static final int STATE_ON = 1 << 2;
    public static final int STATE_DISABLE = 1 << 3;

    /**
     * On any exception detectEffect stays false, giving error t6, no parameters and the ABNORMAL
     * code. Otherwise one ErrorData holds t9 for an empty list or t17030301 for a non-empty one,
     * with the labels joined by "、" into one parameter, e.g. ["A","B"] gives "A、B".
     */
    @Override
    public DiagnosisData detect(String itemNo) {
        boolean detectEffect = false;
        ArrayList<String> appNames = new ArrayList<>();
        try {
            appNames = getDisabledThirdPartyApps(PostmanApplication.getAppContext());
            Log.d(TAG, appNames.toString());
            detectEffect = true;
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        // 打包诊断数据和诊断结果
        DiagnosisData diagnosisData = new DiagnosisData();
        diagnosisData.setItemNo(itemNo);
        // Default result code; only the failure branch replaces it.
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
            errorData.setErrorNo(SWITCH_DETECTION_ERROR_ON_FAIL);
            errorDataList.add(errorData);
            diagnosisData.setErrors(errorDataList);
            diagnosisData.setDiagnosisResult(SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL);
        }

        return diagnosisData;
    }

    /**
     * 返回允许自启的三方应用名称列表。
     *
     * @param context context
     * @return 允许自启的三方应用名称列表
     */

    public static ArrayList<String> getDisabledThirdPartyApps(Context context) {
        // Candidates are apps without FLAG_SYSTEM plus updated system apps, in installed-list
        // order.
        final ArrayList<String> pkgList = new ArrayList<>();
        final ArrayList<String> result = new ArrayList<>();

        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> appList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        if (appList != null) {
            final int size = appList.size();
            for (int i = 0; i < size; i++) {
                ApplicationInfo app = appList.get(i);

                // The masked FLAG_SYSTEM bit is 0 or positive, so "<= 0" selects non-system apps.
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) <= 0
                        || (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    pkgList.add(app.packageName.trim());
                }
            }
        }
        // isGlobal true selects the startup-state method; whitelistFirst false keeps packages
        // whose reply value is false.
        ArrayList<String> bootAllowList = getStates(context, pkgList, true, false);
        for (String pkgName : bootAllowList) {
            // An unresolvable package contributes null to the result.
            result.add(getAppName(context, pkgName));
        }
        return result;
    }

    /**
     * Keeps each package from pkgList whose reply boolean equals whitelistFirst, in pkgList order;
     * packages absent from the reply are dropped. A null pkgList, no provider or a null reply give
     * an empty list; a RemoteException is rethrown as IllegalStateException. Example with
     * whitelistFirst false: reply {a:false, b:true, c missing} gives [a].
     */
    @SuppressWarnings ({"SameParameterValue"})
    public static ArrayList<String> getStates(Context context, ArrayList<String> pkgList, boolean isGlobal, boolean whitelistFirst) {
        ArrayList<String> foundList = new ArrayList<>();

        if (pkgList == null) {
            Log.e(TAG, "getStates: failed for null pkgList");
            return foundList;
        }
        ContentResolver resolver = context.getContentResolver();
        Log.d(TAG, "Version:" + Build.VERSION.SDK_INT);
        ContentProviderClient providerClient;
        // S and earlier query the older authority; newer releases query the startup provider.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            Log.d(TAG, "Version: S-");
            providerClient = resolver.acquireUnstableContentProviderClient(URI_STARTUP_OLD);
        } else {
            Log.d(TAG, "Version: T+");
            providerClient = resolver.acquireUnstableContentProviderClient(URI_STARTUP);
        }
        try {
            if (providerClient != null) {
                String method = isGlobal ? METHOD_GET_STARTUP_STATE : METHOD_GET_ASSOCIATE_START_STATE;
                Bundle bundle = new Bundle();
                bundle.putStringArrayList(KEY_PKG_LIST, pkgList);
                Bundle result = providerClient.call(method, null, bundle);

                for (String pkgName : pkgList) {
                    // !(x ^ w) is true only when x equals w, so false ^ false keeps the package
                    // and true ^ false drops it.
                    if (result != null && result.containsKey(pkgName) && !(result.getBoolean(pkgName) ^ whitelistFirst)) {
                        foundList.add(pkgName);
                    }
                }
            } else {
                Log.d(TAG, "getStates: cannot get providerClient");
            }
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            // Released in finally on both the normal and the RemoteException path.
            if (providerClient != null) {
                providerClient.close();
            }
        }


        return foundList;
    }

    /**
     * 根据包名获取appName
     */
    public static String getAppName(Context context, String packageName) {
        // Uses GET_UNINSTALLED_PACKAGES for the lookup; returns null when the package is not
        // found.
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
