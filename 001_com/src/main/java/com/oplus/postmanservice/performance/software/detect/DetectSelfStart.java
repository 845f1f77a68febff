/*
 * Reports whether any apps are allowed to auto-start, by asking the startup content provider for
 * its list through getAutoStartList. runCheck turns a non-empty list into an ABNORMAL result with
 * error "t02010701" and the list as its only parameter. An empty or failed query gives NORMAL with
 * the pass code. One shared instance is served through the SingleInstance holder.
 */
package com.oplus.postmanservice.performance.software.detect;

import android.content.ContentProviderClient;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.tencent.shadow.core.runtime.UriConverter;

import java.util.ArrayList;
import java.util.List;

public class DetectSelfStart {
    public static final String TAG = "DetectSelfStart";
    public static final Uri STARTUP_PROVIDER_URI = UriConverter.parse("content://com.oplus.startup.provider");

    public static DetectSelfStart getInstance() {
        return SingleInstance.getInstance();
    }

    public static class SingleInstance {
        public static final DetectSelfStart INSTANCE = new DetectSelfStart();

        public static DetectSelfStart getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Overwrites the item number, result code and error list on diagnosisData; the error list
     * holds exactly one entry in either case, e.g. packages [a, b] give params {"[a, b]"}.
     */
    public void runCheck(String queryContent, DiagnosisData diagnosisData) {
        String diagnosisResult = DiagnosisResult.NORMAL.getCode();
        diagnosisData.setItemNo(queryContent);
        ErrorData errorData = new ErrorData();
        String errorNo;
        List<String> autoStartPackages = getAutoStartList();
        if (!autoStartPackages.isEmpty()) {
            diagnosisResult = DiagnosisResult.ABNORMAL.getCode();
            errorNo = "t02010701";
            String[] params = {autoStartPackages.toString()};
            errorData.setParams(params);
        } else {
            errorNo = ErrorData.ERROR_NO_DETECT_PASS_CODE;
        }
        diagnosisData.setDiagnosisResult(diagnosisResult);
        List<ErrorData> errors = new ArrayList<>();
        errorData.setErrorNo(errorNo);
        errors.add(errorData);
        diagnosisData.setErrors(errors);
    }


    /**
     * No provider client, a null bundle, a missing "packageList" or any exception from the call
     * each end in an empty list, which runCheck reads as normal. The client is closed by
     * try-with-resources.
     */
    public static List<String> getAutoStartList(){
        List<String> packageNames = new ArrayList<>();
        try(ContentProviderClient client = ContextUtils.getContext()
                .getContentResolver().acquireUnstableContentProviderClient(STARTUP_PROVIDER_URI)){
            if (client == null){
                Log.i(TAG, "achieve powerOptimizationGetAutoStartList failed");
                return packageNames;
            }
            Bundle result = client.call("powerOptimizationGetAutoStartList", null,new Bundle());
            if (result != null){
                List<String> stringArrayList = result.getStringArrayList("packageList");
                if (stringArrayList != null) {
                    Log.i(TAG, " getAutoStartList achieve list success !");
                    packageNames.addAll(stringArrayList);
                }
            }else {
                Log.i(TAG, " getAutoStartList achieve list failed !");
            }
        } catch (Exception e) {
            Log.w(TAG, "getAutoStartList error " + e);
        }

        return packageNames;

    }
}
