/*
 * Finds which user apps are forbidden from running in the background. getProhibitedAppLabels asks
 * the power manager content provider for its prohibit list. It keeps the installed apps that are
 * non-system or updated system apps and whose package is on that list, and maps each one to its
 * display label through getAppLabel. diagnose then reports one ErrorData, and a null from
 * getProhibitedAppLabels means the provider could not be reached or the call failed, which is
 * reported as unsupported rather than as a pass.
 */
package com.oplus.postmanservice.thirdparty.detect;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.tencent.shadow.core.runtime.PackageManagerInvokeRedirect;
import com.tencent.shadow.core.runtime.UriConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台运行
 */
public class WakeUpFrontSwitchDetect {

    /**
     * Holder class whose static field is created when the holder is first initialised, which
     * happens on the first getInstance call.
     */
    public static class SingleInstance {
        public static WakeUpFrontSwitchDetect instance = new WakeUpFrontSwitchDetect();

        public static WakeUpFrontSwitchDetect getInstance() {
            return instance;
        }
    }

    public static WakeUpFrontSwitchDetect getInstance() {
        return WakeUpFrontSwitchDetect.SingleInstance.getInstance();
    }

    private static String TAG = "WakeUpFront";


    public void diagnose(String diagnosisID, DiagnosisData diagnosisData) {
        // The list is null on failure, empty when no user app is prohibited, and filled with
        // labels otherwise.
        List<String> prohibitApps = getProhibitedAppLabels(ContextUtils.getContext());
        boolean success = false;
        if (prohibitApps != null) {
            Log.d(TAG, prohibitApps.toString());
            success = true;
        } else {
            Log.d(TAG, "detect fail");
        }
        diagnosisData.setItemNo(diagnosisID);
        diagnosisData.setDiagnosisResult(DiagnosisResult.SWITCH.getCode());
        ErrorData errorData = new ErrorData();
        List<ErrorData> errorDataList = new ArrayList<>();
        if (success){
            // An empty list passes as t9, and a non-empty one gives t17030101.
            errorData.setErrorNo(prohibitApps.isEmpty() ? "t9" : "t17030101");
            // All labels go into a single parameter, so labels A and B become the one string
            // "A、B".
            String[] idString = {String.join("、", prohibitApps)};
            errorData.setParams(idString);
            errorDataList.add(errorData);
            diagnosisData.setErrors(errorDataList);
        }else{
            // The failure path reports t2 with no parameters.
            errorData.setParams(new String[]{});
            errorData.setErrorNo("t2");
            errorDataList.add(errorData);
            diagnosisData.setErrors(errorDataList);
            // This overrides the SWITCH code set above, so a failed lookup is reported as
            // UNSUPPORTED.
            diagnosisData.setDiagnosisResult(DiagnosisResult.UNSUPPORTED.getCode());
        }
    }

    /**
     * 获取后台运行ContentProvider的uri
     */
    public static final Uri powerManagerUri = UriConverter.parse("content://com.oplus.powermanager");

    /**
     * 获取被禁止后台运行的app名称
     */
    public final ArrayList getProhibitedAppLabels(Context context) {
        // The outer catch takes any failure, including a failing provider call or a null reply
        // that throws on the next read, logs it, and falls through to return null.
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // try-with-resources releases the provider client on both normal and exceptional exit.
            // An unstable client means a crash in the provider's process does not take this
            // process down.
            try (ContentProviderClient provider
                         = contentResolver.acquireUnstableContentProviderClient(powerManagerUri)) {
                // With no provider for the authority, control skips to the final return null.
                if (provider != null) {
                    String methodStr = "getPowerControlList";
                    String apk_list_name = "prohibit_list";
                    // Invokes getPowerControlList on the provider's authority with no argument and
                    // no extras.
                    Bundle reply = provider.call(powerManagerUri.getAuthority(),
                            methodStr, null, null);
                    List<String> apks = reply.getStringArrayList(apk_list_name);
                    ArrayList<String> prohibitAppLabels = new ArrayList<>();
                    PackageManager packageManager = context.getPackageManager();
                    List<ApplicationInfo> installedApplicationInfos = packageManager.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES);
                    // If the reply has no prohibit_list, or no apps are returned, the empty list
                    // comes back and diagnose treats it as a pass.
                    if (apks != null && installedApplicationInfos != null) {
                        for (ApplicationInfo applicationInfo : installedApplicationInfos) {
                            // Pure system apps are skipped, but updated system apps are still
                            // checked. For example, flags with FLAG_SYSTEM alone skip the app,
                            // while FLAG_SYSTEM together with FLAG_UPDATED_SYSTEM_APP keeps it.
                            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0
                                    && !((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0)) {
                                continue;
                            }
                            if (apks.contains(applicationInfo.packageName)) {
                                // getAppLabel returns null when the package cannot be found, so
                                // the list may hold null entries.
                                prohibitAppLabels.add(getAppLabel(context, applicationInfo.packageName.trim()));
                            }
                        }
                    }
                    return prohibitAppLabels;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "getState " + e);
        }
        return null;
    }

    /**
     * Loads the display label, also for packages that were uninstalled but kept their data, and
     * returns null when the lookup throws NameNotFoundException.
     */
    public static String getAppLabel(Context context, String packageName) {
        String appName;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = getApplicationInfo(pm,
                    packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            appName = applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "The appName is null!");
            e.printStackTrace();
            return null;
        }
        return appName;
    }

    /**
     * Goes through the plugin runtime's redirect with this class's loader instead of calling the
     * package manager directly.
     */
    public static ApplicationInfo getApplicationInfo(PackageManager pm, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return PackageManagerInvokeRedirect.getApplicationInfo(WakeUpFrontSwitchDetect.class.getClassLoader(), packageName, flags);
    }
}
