/*
 * Reports, as a diagnosis item, the user-installed or updated system apps whose
 * getAssociateStartState value from the startup content provider is false. detect calls
 * getAppNames. getAppNames lists installed apps, drops system apps that were never updated, sends
 * the remaining packages to the provider in one call through queryStates, and maps each match to
 * its label. detect then fills DiagnosisData. Matches produce SWITCH with t17030401 and the labels
 * joined by "、"; no matches produce t9. If an exception escapes the query, the result is INTERRUPT
 * with t6. The single instance is held in a nested holder class, and the class keeps no mutable
 * state.
 */
package com.oplus.postmanservice.thirdparty.detect;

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

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.tencent.shadow.core.runtime.PackageManagerInvokeRedirect;
import com.tencent.shadow.core.runtime.UriConverter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 允许关联启动开关
 *
 */
public class AllowAssociationStartSwitchDetect {
    private final static String TAG = "AllowAssociationStart";

    //检测参数
    private static final String PACKAGE_LIST = "packageList";
    /**
     * Acquired by queryStates as an unstable client for each query and closed afterwards.
     */
    private static final Uri startupProviderUri = UriConverter.parse("content://com.oplus.startup.provider");
    private static final Uri interfaceProviderUri = UriConverter.parse("content://com.oplus.safecenter.security.InterfaceProvider");

    private AllowAssociationStartSwitchDetect(){}

    private static class SingleInstance{
        /**
         * Created once, when the holder class is first loaded on the first getInstance call.
         */
        private static AllowAssociationStartSwitchDetect instance = new AllowAssociationStartSwitchDetect();
        private static AllowAssociationStartSwitchDetect getInstance() {
            return instance;
        }
    }

    public static AllowAssociationStartSwitchDetect getInstance(){
        return SingleInstance.getInstance();
    }

    /**
     * 检测关联启动
     */
    public void detect(String itemNo, DiagnosisData diagnosisData) {
        List<String> appNames = new ArrayList<>();
        // Becomes false only when getAppNames throws, including the wrapped RemoteException from
        // queryStates.
        boolean iQueryResult = true;
        try {
            appNames = getAppNames(ContextUtils.getContext());
            Log.d(TAG, appNames.toString());
        } catch (Exception e) {
            Log.e(TAG,e.toString());
            iQueryResult = false;
        }
        // 填充数据
        diagnosisData.setItemNo(itemNo);
        // SWITCH is the result for both the match and no-match cases; only the failure branch
        // overrides it with INTERRUPT.
        diagnosisData.setDiagnosisResult(DiagnosisResult.SWITCH.getCode());
        ErrorData errorData = new ErrorData();
        List<ErrorData> errors = new ArrayList<>();
        if (iQueryResult) {
            // Example: matches labelled A and B give t17030401 with the single param "A、B"; no
            // matches give t9, still with one joined param.
            errorData.setErrorNo(appNames.isEmpty() ? "t9" : "t17030401");
            errorData.setParams(new String[]{String.join("、", appNames)});
            errors.add(errorData);
            diagnosisData.setErrors(errors);
        } else {
            // A failed query carries no params at all, unlike both success codes.
            errorData.setParams(new String[]{});
            errorData.setErrorNo("t6");
            errors.add(errorData);
            diagnosisData.setErrors(errors);
            diagnosisData.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
        }
    }

    private static ArrayList<String> getAppNames(Context context) {
        ArrayList<String> temNames = new ArrayList<>();
        ArrayList<String> result = new ArrayList<>();
        // 获取所有应用信息
        List<ApplicationInfo> applicationInfoList = context.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        if (applicationInfoList != null) {
            int size = applicationInfoList.size();
            for (int i = 0; i < size; ++i) {
                ApplicationInfo info = applicationInfoList.get(i);
                // 过滤未更新的系统应用
                if (((info.flags & ApplicationInfo.FLAG_SYSTEM) > 0) && ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) {
                    continue;
                }
                // The trimmed name is sent to the provider and is also the key looked up in its
                // reply.
                temNames.add(info.packageName.trim());
            }
        }
        // 查询每个应用关联启动开关状态
        ArrayList<String> startUpPackages = queryStates(context, temNames, false, false);
        // 获取应用名称
        for (String pkg : startUpPackages) {
            // Labels follow the order of the installed list. A package that has vanished since
            // listing makes getAppLabel return null, and that null is added as it is.
            String appName = getAppLabel(context, pkg);
            result.add(appName);
        }
        return result;
    }


    private static String getAppLabel(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            // A NameNotFoundException from this lookup becomes a null return instead of
            // propagating to detect.
            ApplicationInfo applicationInfo = getApplicationInfo(pm, pkg, PackageManager.GET_UNINSTALLED_PACKAGES);
            return applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "The appName is null!");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取应用信息
     */
    private static ApplicationInfo getApplicationInfo(PackageManager pm, String packageName, int flags) throws PackageManager.NameNotFoundException {
        // The lookup goes through PackageManagerInvokeRedirect with this class's class loader.
        return PackageManagerInvokeRedirect.getApplicationInfo(AllowAssociationStartSwitchDetect.class.getClassLoader(), packageName, flags);
    }

    /**
     * Sends every package in one call and returns, in pkgList order, those whose reported boolean
     * equals queryClosedApps. withReasons false calls getAssociateStartState. Packages missing
     * from the reply, a null reply or a missing client all leave them out, so detect then reports
     * t9; a RemoteException is thrown on, so detect reports t6.
     */
    private static ArrayList<String> queryStates(Context context, ArrayList<String> pkgList, boolean withReasons, boolean queryClosedApps) {
        ArrayList<String> result = new ArrayList<String>();
        // A null list gives an empty result, which detect reports as t9.
        if (pkgList == null) {
            Log.e(TAG, "getStates: failed for null pkgList");
            return result;
        }
        // 扫描应用列表
        String methodName;
        ContentResolver contentResolver = context.getContentResolver();
        android.util.Log.d(TAG, "Version:" + Build.VERSION.SDK_INT);
        Log.d(TAG, "Version: T+");
        methodName = withReasons ? "getStartupState" : "getAssociateStartState";

        // Unstable client: the death of the provider's process does not take this process down;
        // the call returns null when no provider matches the URI.
        ContentProviderClient contentProviderClient = contentResolver.acquireUnstableContentProviderClient(startupProviderUri);
        String pkgName;
        try {
            if (contentProviderClient != null) {
                Bundle args = new Bundle();

                // The whole list travels under the "packageList" key in a single Bundle, so there
                // is one IPC call per detection.
                args.putStringArrayList(PACKAGE_LIST, pkgList);

                Bundle states = contentProviderClient.call(methodName, null, args);
                // Iterating the input list, not the reply, keeps the input order and ignores any
                // extra keys in the reply.
                Iterator<String> it = pkgList.iterator();
                while (it.hasNext()) {
                    pkgName = it.next();
                    if ((states != null) && (states.containsKey(pkgName)) //
                            && ((states.getBoolean(pkgName) ^ queryClosedApps) == false)) {
                        result.add(pkgName);
                    }
                }
            } else {
                Log.d(TAG, "getStates: cannot get providerClient");
            }
        } catch (RemoteException e) {
            // Wrapped in an unchecked exception because getAppNames declares no checked
            // exceptions.
            throw new IllegalStateException(e);
        } finally {
            // Runs on every path, including the rethrow, so the client is always released.
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
        }
        return result;
    }

}
