/*
 * Reports which user-installed or updated system apps the startup provider marks as allowed to
 * associate-start, packed as one diagnosis record. detect calls getDisabledThirdPartyApps, which
 * collects package names from PackageManager and passes them to getStates. getStates sends them in
 * one provider call on the associate-start method and keeps those whose reply flag is false. Each
 * kept package is then turned into its label with getAppName, and detect chooses an error number
 * from whether that label list is empty. Nothing is cached, so every detect call scans packages
 * and queries the provider again.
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

public class AllowAssociationStart implements ISwitchDetection {
    private static final String TAG = "AllowAssociationStart";
    /**
     * Replaces the default result code only when the package scan or provider query throws.
     */
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL
            = DiagnosisResult.ABNORMAL.getCode();
    /**
     * Error number used when the query succeeds but no package is kept.
     */
    private static final String SUGGESTION_ON_CODE = "t9";
    private static final String SWITCH_DETECTION_ERROR_ON_FAIL = "t6";
    /**
     * 允许异常:建议关闭允许异常关联启动开关
     */
    private static final String SUGGESTION_OFF_CODE = "t17030401";
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT = "5";
    public static final String ASSOCIATE_STARTUP_WHITE_FILE = "/startup/associate_startup_whitelist.txt";
    private static final Uri URI_STARTUP = Uri.parse("content://com.oplus.startup.provider");
    private static final Uri URI_STARTUP_OLD = Uri.parse("content://com.oplus.safecenter.security.InterfaceProvider");
    private static final String METHOD_GET_STARTUP_STATE = "getStartupState";
    private static final String METHOD_GET_ASSOCIATE_START_STATE = "getAssociateStartState";

    /**
     * Bundle key under which the whole package list is handed to the provider.
     */
    private static final String KEY_PKG_LIST = "packageList";
    public static final int STATE_NO = 1 << 0;
    public static final int STATE_OFF = 1 << 1;
    public static final int STATE_ON = 1 << 2;
    public static final int STATE_DISABLE = 1 << 3;

    /**
     * Any exception, including the IllegalStateException that getStates raises for a
     * RemoteException, leaves detectEffect false and yields error t6, an empty parameter array and
     * the ABNORMAL code. On success the single ErrorData carries t9 for an empty list, else
     * t17030401, plus one parameter joining the labels with "、": ["A","B"] gives "A、B" and []
     * gives "".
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
            Log.e(TAG, e.toString());
        }
        // 打包诊断数据和诊断结果
        DiagnosisData diagnosisData = new DiagnosisData();
        diagnosisData.setItemNo(itemNo);
        // Default result code, overwritten only on the failure branch below.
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

    public static ArrayList<String> getDisabledThirdPartyApps(Context context) {
        // Package names are kept in installed-app list order, and the returned labels follow that
        // order.
        final ArrayList<String> pkgList = new ArrayList<>();
        final ArrayList<String> result = new ArrayList<>();

        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> appList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        if (appList != null) {
            final int size = appList.size();
            for (int i = 0; i < size; i++) {
                ApplicationInfo app = appList.get(i);

                // FLAG_SYSTEM is one bit, so the masked value is 0 or positive and "<= 0" means
                // not a system app; updated system apps are added even though they carry
                // FLAG_SYSTEM.
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) <= 0
                        || (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    // Names are trimmed before sending, so the reply is looked up by the trimmed
                    // name.
                    pkgList.add(app.packageName.trim());
                }
            }
        }
        // isGlobal false selects the associate-start method; whitelistFirst false keeps packages
        // whose reply value is false.
        ArrayList<String> bootAllowList = getStates(context, pkgList, false, false);

        for (String pkgName : bootAllowList) {
            // A package that can no longer be resolved adds null here.
            result.add(getAppName(context, pkgName));
        }
        return result;
    }


    /**
     * Returns the packages whose boolean in the reply equals whitelistFirst, in pkgList order.
     * With whitelistFirst false, {a:false, b:true} gives [a]. Packages missing from the reply are
     * never kept. A null list, a missing provider or a null reply each give an empty list; a
     * RemoteException is thrown on as an IllegalStateException.
     */
    public static ArrayList<String> getStates(Context context, ArrayList<String> pkgList, boolean isGlobal, boolean whitelistFirst) {
        ArrayList<String> foundList = new ArrayList<>();

        if (pkgList == null) {
            Log.e(TAG, "getStates: failed for null pkgList");
            return foundList;
        }
        ContentResolver resolver = context.getContentResolver();
        Log.d(TAG, "Version:" + Build.VERSION.SDK_INT);
        ContentProviderClient providerClient = null;
        // Android S and earlier expose the method on the older authority; later releases use the
        // startup provider.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            Log.d(TAG, "Version: S-");
            providerClient = resolver.acquireUnstableContentProviderClient(URI_STARTUP_OLD);
        } else {
            Log.d(TAG, "Version: T+");
            providerClient = resolver.acquireUnstableContentProviderClient(URI_STARTUP);
        }
        try {
            // A missing provider is only logged and yields the empty list, which detect reports as
            // success with t9.
            if (providerClient != null) {
                String method = isGlobal ? METHOD_GET_STARTUP_STATE : METHOD_GET_ASSOCIATE_START_STATE;
                Bundle bundle = new Bundle();
                bundle.putStringArrayList(KEY_PKG_LIST, pkgList);
                // One call carries every package; the reply Bundle is keyed by package name with a
                // boolean per package.
                Bundle result = providerClient.call(method, null, bundle);

                for (String pkgName : pkgList) {
                    if (result != null && result.containsKey(pkgName) && !(result.getBoolean(pkgName) ^ whitelistFirst)) {
                        foundList.add(pkgName);
                    }
                }
            } else {
                Log.d(TAG, "getStates: cannot get providerClient");
            }
        } catch (RemoteException e) {
            // Rethrown unchecked so detect's catch turns it into the failure result.
            throw new IllegalStateException(e);
        } finally {
            // Closed in finally so the unstable client is released on success and on a
            // RemoteException alike.
            if (providerClient != null) {
                providerClient.close();
            }
        }


        return foundList;
    }

    public static String getAppName(Context context, String packageName) {
        // Loads the display label, with GET_UNINSTALLED_PACKAGES so packages flagged that way
        // still resolve; returns null when the package is not found.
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
