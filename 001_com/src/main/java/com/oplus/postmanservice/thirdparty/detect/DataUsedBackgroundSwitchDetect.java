/*
 * Finds installed packages whose UID policy blocks background data on metered networks and reports
 * them through one ErrorData on the supplied DiagnosisData. It needs the installed package list, a
 * NetworkPolicyManager and a PackageManager. If any of them is null, nothing is scanned and the
 * item is reported as an interrupt with code t6.
 */
package com.oplus.postmanservice.thirdparty.detect;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.thirdparty.ThirdPartyUtils;
import com.oplus.wrapper.net.NetworkPolicyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 探测使用移动网络的后台数据开关
 *
 */
public class DataUsedBackgroundSwitchDetect {

    /**
     * 获取DataUsedBackgroundSwitch 单例对象
     *
     * @return 使用移动网络的后台数据开关 单例对象
     */
    public static DataUsedBackgroundSwitchDetect getInstance() {
        return SingleInstance.getInstance();
    }

    /**
     * 探测开关状态
     *
     * @param itemNo 诊断项
     * @param diagnosisData 诊断结果
     */
    public void diagnose(String itemNo, DiagnosisData diagnosisData) {
        Log.d("DataUsedBackground", "diagnosisIds:" + itemNo);
        // Starts true and flips to false at the first flagged package, so it stays true only when
        // no package carries the flag.
        boolean switchstate = true;
        boolean success = false;
        List<String> restrictedAppNames = new ArrayList<>();
        List<PackageInfo> installedPackages = ThirdPartyUtils.getInstalledPackages();
        NetworkPolicyManager policyManager = NetworkPolicyManager.from(ContextUtils.getContext());
        PackageManager pm = ContextUtils.getContext().getPackageManager();
        if (installedPackages != null && policyManager != null && pm != null) {
            success = true;
            for (PackageInfo pkg : installedPackages) {
                // The policy is read per UID, so packages sharing a UID get the same policy. The
                // bit test below ignores every other policy bit set for that UID.
                int policies = policyManager.getUidPolicy(pkg.applicationInfo.uid);
                // 第一位：禁止在计费网络上使用后台数据
                if ((policies & android.net.NetworkPolicyManager.POLICY_REJECT_METERED_BACKGROUND) != 0) {
                    // Labels are collected in install-list order. For example, two flagged apps
                    // give a two-element list that becomes the error's parameters.
                    switchstate = false;
                    restrictedAppNames.add(pkg.applicationInfo.loadLabel(pm).toString());
                }
            }
        }
        diagnosisData.setItemNo(itemNo);
        diagnosisData.setDiagnosisResult(DiagnosisResult.SWITCH.getCode());
        ErrorData errorData = new ErrorData();
        List<ErrorData> errors = new ArrayList<>();
        if (success) {
            String errorNo = switchstate ? "t9" : "t17020301";
            errorData.setErrorNo(errorNo);
            if (!switchstate) {
                // Parameters are attached only in the restricted case; the t9 case leaves them
                // unset.
                errorData.setParams(ThirdPartyUtils.joinToStringArray(restrictedAppNames));
            }
        } else {
            diagnosisData.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
            errorData.setErrorNo("t6");
        }
        errors.add(errorData);
        diagnosisData.setErrors(errors);
    }

    public static class SingleInstance {
        public static DataUsedBackgroundSwitchDetect instance = new DataUsedBackgroundSwitchDetect();

        public static DataUsedBackgroundSwitchDetect getInstance() {
            return instance;
        }
    }
}
