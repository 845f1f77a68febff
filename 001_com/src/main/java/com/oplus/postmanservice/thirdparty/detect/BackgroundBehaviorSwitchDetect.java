/*
 * Reports which installed apps are held under background power restriction. It asks the
 * power-manager content provider for its allow list, walks every installed application, and
 * collects the labels of apps that are neither on that list nor exempted by HidePowerControlUtils.
 * diagnose turns the result into one ErrorData on the supplied DiagnosisData and marks the item as
 * a switch result, or as unsupported when the lookup yields null. Callers reach the one shared
 * instance through the SingleInstance holder, and the class keeps no mutable state.
 */
package com.oplus.postmanservice.thirdparty.detect;

import android.content.ContentProviderClient;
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
import com.oplus.postmanservice.thirdparty.HidePowerControlUtils;
import com.tencent.shadow.core.runtime.PackageManagerInvokeRedirect;
import com.tencent.shadow.core.runtime.UriConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * 探测三方应用后台行为开关
 *
 */
public class BackgroundBehaviorSwitchDetect {

    /**
     * The authority of this URI is also passed as the first argument of the provider call in
     * getRestrictedAppLabels.
     */
    public static final Uri powerManagerUri = UriConverter.parse("content://com.oplus.powermanager");

    /**
     * 获取BackgroundBehaviorSwitchDetect 单例对象
     *
     * @return BackgroundBehaviorSwitchDetect 单例对象
     */
    public static BackgroundBehaviorSwitchDetect getInstance() {
        return SingleInstance.getInstance();
    }

    /**
     * 探测开关状态
     *
     * @param itemNo 诊断项
     * @param diagnosisData 诊断结果
     */
    public void diagnose(String itemNo, DiagnosisData diagnosisData) {
        // A null list means the provider could not be reached or the query threw. An empty list
        // means the query worked but no app qualified.
        List<String> restrictedList = getRestrictedAppLabels(ContextUtils.getContext());
        boolean success = false;
        if (restrictedList != null) {
            success = true;
            Log.d("BackgroundBehavior", restrictedList.toString());
        } else {
            Log.d("BackgroundBehavior", "detect fail");
        }
        diagnosisData.setItemNo(itemNo);
        diagnosisData.setDiagnosisResult(DiagnosisResult.SWITCH.getCode());
        ErrorData errorData = new ErrorData();
        List<ErrorData> errors = new ArrayList<>();
        if (success) {
            // An empty list selects t9; otherwise t17030201 is used, with the labels joined by '、'
            // as its single parameter, e.g. labels A and B give "A、B".
            String errorNo = restrictedList.isEmpty() ? "t9" : "t17030201";
            errorData.setErrorNo(errorNo);
            errorData.setParams(new String[]{String.join("、", restrictedList)});
            errors.add(errorData);
            diagnosisData.setErrors(errors);
        } else {
            errorData.setParams(new String[]{});
            errorData.setErrorNo("t2");
            errors.add(errorData);
            diagnosisData.setErrors(errors);
            // This replaces the SWITCH result set earlier, so a failed lookup is reported as
            // UNSUPPORTED with code t2 and an empty parameter array.
            diagnosisData.setDiagnosisResult(DiagnosisResult.UNSUPPORTED.getCode());
        }
    }

    /**
     * Returns null, not an empty list, when no client can be acquired or any step throws, because
     * the only return of a list sits inside the non-null branch. The try-with-resources block
     * closes the client on every path.
     */
    public final ArrayList<String> getRestrictedAppLabels(Context context) {
        try (ContentProviderClient client =
                 context.getContentResolver().acquireUnstableContentProviderClient(powerManagerUri)) {
            if (client != null) {
                // 禁止后台耗电优化管理中应用白名单
                Bundle bs = client.call(powerManagerUri.getAuthority(),
                    "getPowerControlList", null, null);
                // A null bundle throws here and falls to the catch, giving null. A bundle without
                // allow_list skips the loop and returns an empty list, which diagnose reports as
                // nothing restricted.
                ArrayList<String> allowedApps = bs.getStringArrayList("allow_list");
                ArrayList<String> restrictedAppLabels = new ArrayList<>();

                List<ApplicationInfo> installedPackages =
                    context.getPackageManager().getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES);
                // 添加在当前不在后台耗电优化管理中的应用
                if (allowedApps != null && installedPackages != null) {
                    for (ApplicationInfo info : installedPackages) {
                        // An app counts as restricted only when HidePowerControlUtils does not
                        // exempt it and its package name is absent from the provider's allow list.
                        if (!HidePowerControlUtils.getInstance(context).isWhiteListed(info)
                                && !allowedApps.contains(info.packageName)) {
                            restrictedAppLabels.add(getAppLabel(context, info.packageName.trim()));
                        }
                    }
                }
                return restrictedAppLabels;
            }
        } catch (Exception e) {
            Log.e("BackgroundBehavior", "getState " + e);
        }

        return null;
    }

    /**
     * Resolves the display label through getApplicationInfo with MATCH_UNINSTALLED_PACKAGES and
     * returns null when the package is not found.
     */
    public static String getAppLabel(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info =
                getApplicationInfo(packageManager, packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return info.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("BackgroundBehavior", "The appName is null!");
            e.printStackTrace();
            return null;
        }
    }

    public static ApplicationInfo getApplicationInfo(PackageManager packageManager,
        String packageName, int flag) throws PackageManager.NameNotFoundException {
        // The lookup is delegated to PackageManagerInvokeRedirect, keyed by this class's class
        // loader. A missing package surfaces as NameNotFoundException to the caller.
        return PackageManagerInvokeRedirect.getApplicationInfo(BackgroundBehaviorSwitchDetect.class.getClassLoader(),
            packageName, flag);
    }

    /**
     * Holds the single eagerly created instance that getInstance returns.
     */
    public static class SingleInstance {
        public static BackgroundBehaviorSwitchDetect instance = new BackgroundBehaviorSwitchDetect();

        public static BackgroundBehaviorSwitchDetect getInstance() {
            return instance;
        }
    }
}
